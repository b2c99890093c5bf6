/*
 * Robolectric tests that drive MActivity's detail screen against the AdServer rule. They cover
 * rendering the sample ad with its recommended apps, hiding the rows when the list cannot be
 * fetched, expanding and collapsing the description, switching apps from a row, and the .ad file
 * filter. The rule is an instance field, so each test gets its own server on its own port.
 */
package com.weltevex.adpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
    @Rule
    public final AdServer server = new AdServer();

    @Test
    public void showsTheAdFromItsLocalFileWithItsRecommendedApps() throws Exception {
        MActivity activity = server.startDetail(server.sample());
        // Both the 12 children of contentLayout and the real icon come from background fetches, so
        // the test waits for both before asserting.
        AdServer.waitFor(() -> activity.contentLayout.getChildCount() == 12
                && activity.iconView.getDrawable() != activity.placeholderDrawable);

        // the icon downloaded from the server, 48 pixels wide, in place of the placeholder
        assertEquals(48, ((BitmapDrawable) activity.iconView.getDrawable()).getBitmap().getWidth());
        assertEquals("随手记事本", activity.titleView.getText().toString());
        assertEquals("轻巧好用的记事本", activity.summaryView.getText().toString());
        assertEquals("版本 2.3.1", activity.versionView.getText().toString());
        assertEquals("示例工作室官方出品", activity.vendorView.getText().toString());
        assertEquals("大小 1.2M", activity.sizeView.getText().toString());
        assertEquals("记下每一件小事", activity.introView.getText().toString());
        assertTrue(activity.descriptionView.getText().toString().startsWith("随手记事本是一款轻巧的记事工具。"));
        // The collapsed description is capped at four lines.
        assertEquals(4, activity.descriptionView.getMaxLines());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.contentLayout.getVisibility());
        // The first child of contentLayout includes the title of one recommended app from the
        // served list.
        assertTrue(AdServer.texts(activity.contentLayout.getChildAt(0)).contains("天气预报"));

        // the ad click goes to the SDK's service, which records it
        Application app = RuntimeEnvironment.getApplication();
        // The next started service is the click report sent while the screen loaded.
        Intent click = shadowOf(app).getNextStartedService();
        assertEquals(AdService.class.getName(), click.getComponent().getClassName());
        assertEquals("adclick", click.getStringExtra("type"));
        // Robolectric only records started services, so the service is run by hand here. startId 1
        // matches the only request, letting stopSelf stop it.
        Robolectric.buildService(AdService.class, click).create().startCommand(0, 1);
        // The record is keyed by the ad URL, because AdService falls back to the url extra when
        // pkg is blank.
        assertTrue(app.getSharedPreferences(AdRecord.PREFS, 0).getString(server.base + "/click/notes", "")
                .contains("\"event\":\"adclick\""));
    }

    @Test
    public void aListThatCannotBeHadHidesBothRows() throws Exception {
        // The renamed list path does not exist, so the server answers 404 and fetchText returns
        // null.
        MActivity activity = server.startDetail(server.sample().replace("list.json", "missing.json"));
        // loadingLayout turning GONE marks the end of loading in either outcome.
        AdServer.waitFor(() -> activity.loadingLayout.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.contentLayout.getVisibility());
        assertEquals(0, activity.contentLayout.getChildCount());
    }

    @Test
    public void moreOpensTheDescriptionWholeAndCloseShutsIt() throws Exception {
        MActivity activity = server.startDetail(server.sample());
        // Each click on expandLayout toggles the description. Integer.MAX_VALUE as the line limit
        // means no cap.
        activity.expandLayout.performClick();
        assertEquals("收起", activity.expandView.getText().toString());
        assertEquals(Integer.MAX_VALUE, activity.descriptionView.getMaxLines());
        activity.expandLayout.performClick();
        assertEquals("更多", activity.expandView.getText().toString());
        assertEquals(4, activity.descriptionView.getMaxLines());
    }

    @Test
    public void aRowClickShowsThatAppFromTheTop() throws Exception {
        MActivity activity = server.startDetail(server.sample());
        AdServer.waitFor(() -> activity.contentLayout.getChildCount() == 12);
        activity.expandLayout.performClick();
        // The row clicked is the second child of contentLayout's third child. In the sample list
        // it holds com.example.app03.
        View row = ((LinearLayout) activity.contentLayout.getChildAt(2)).getChildAt(1);
        row.performClick();
        assertEquals("手电筒", activity.titleView.getText().toString());
        assertEquals("com.example.app03", activity.currentApp.getPackageName());
        // Binding another app resets the description to its collapsed state.
        assertEquals("更多", activity.expandView.getText().toString());
        // Waits for the new app's rows to finish loading before the test ends.
        AdServer.waitFor(() -> activity.contentLayout.getChildCount() == 12);
    }

    @Test
    public void adFileFilterTakesAdFilesInAnyCase() {
        // Files are accepted by a ".ad" suffix in any letter case. A bare "ad", a longer extension
        // and ".ad" in the middle of a name are all refused.
        AdFileFilter filter = new AdFileFilter();
        assertTrue(filter.accept(new File("a.ad")));
        assertTrue(filter.accept(new File("b.Ad")));
        assertFalse(filter.accept(new File("c.adx")));
        assertFalse(filter.accept(new File("ad")));
        assertFalse(filter.accept(new File("d.ad.txt")));
    }
}
