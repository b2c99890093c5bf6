/*
 * Opens the detail screen for the sample ad, waits until its loading layout hides, then prints the
 * filled-in fields and each recommendation row as text; it asserts nothing, so it passes whatever
 * the screen shows.
 */
package com.weltevex.adpush;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: MActivity as a host app starts it, with the sample ad, against stubs/ad-server;
 * prints what the screen shows. mvn -q test -Dtest=ShowAd
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAd {
    @Rule
    public final AdServer server = new AdServer();

    @Test
    public void show() throws Exception {
        MActivity a = server.startDetail(server.sample());
        // Printing before the loading layout hides could show fields that are not yet filled.
        AdServer.waitFor(() -> a.loadingLayout.getVisibility() == View.GONE);
        System.out.println("[" + a.titleView.getText() + "]\n" + a.summaryView.getText() + "\n"
                + a.versionView.getText() + "   " + a.sizeView.getText() + "   " + a.vendorView.getText()
                + "\n" + a.introView.getText() + "\n" + a.descriptionView.getText().toString().trim() + "\n"
                + a.installButton.getText() + " / " + a.cancelButton.getText() + " " + a.bottomInstallButton.getText()
                + "\n更多精彩推荐:");
        // Each child of contentLayout is one recommendation row, printed on its own indented line
        // through AdServer.texts.
        for (int i = 0; i < a.contentLayout.getChildCount(); i++) {
            System.out.println("  " + AdServer.texts(a.contentLayout.getChildAt(i)));
        }
    }
}
