package com.weltevex.adpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    @Rule
    public final AdServer server = new AdServer();
    private Application app;
    private MActivity activity;
    private Js js;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppDownloader.tasks.clear();
        Intent intent = new Intent("ShowWebApp").setClass(app, MActivity.class).putExtra("localfile", false)
                .putExtra("adurl", server.base + "/page.html").putExtra("title", "广告页").putExtra("pkg", "com.example.page");
        activity = Robolectric.buildActivity(MActivity.class, intent).setup().get();
        // Calling this object directly plays the part of the page's script calls.
        js = (Js) web().getJavascriptInterface("adview");
    }

    private ShadowWebView web() {
        return shadowOf(activity.webView);
    }

    @Test
    public void loadsThePageAndShowsItOnceFinished() {
        assertEquals(server.base + "/page.html", web().getLastLoadedUrl());
        // Until the page finishes, the WebView stays invisible and the progress bar shows.
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // The page finish is fired by hand through the registered client; the test does not wait
        // for a real load.
        web().getWebViewClient().onPageFinished(activity.webView, server.base + "/page.html");
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        js.showTip("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // Two history entries give the view a page to go back to, so back is consumed as a step
        // back in the page rather than closing the screen.
        web().pushEntryToHistory(server.base + "/other.html");
        web().pushEntryToHistory(server.base + "/page.html");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web().getGoBackInvocations());
    }

    @Test
    public void theBridgeCallsReachTheirScreensAndServices() throws Exception {
        js.openURL("http://example.com/a");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://example.com/a", started.getDataString());
        js.callNumber("10086");
        assertEquals(Uri.parse("tel:10086"), shadowOf(app).getNextStartedActivity().getData());
        js.sendSms("10086", "hello");
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("smsto:10086", started.getDataString());
        assertEquals("hello", started.getStringExtra("sms_body"));

        // addBookmark first deletes any bookmark matching both the title and the URL, then inserts
        // the new one.
        js.addBookmark("首页", "http://example.com/");
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        assertEquals("[首页, http://example.com/]", java.util.Arrays.toString(resolver.getDeleteStatements().get(0).getSelectionArgs()));
        assertEquals("首页", resolver.getInsertStatements().get(0).getContentValues().getAsString("title"));
        assertEquals("http://example.com/", resolver.getInsertStatements().get(0).getContentValues().getAsString("url"));

        // The shortcut is a launcher broadcast carrying the name and an icon fetched from the
        // server URL.
        js.addShortcut("首页", "http://example.com/", server.base + "/img/icon.png");
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("首页", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) != null);

        // The answer reaches the page as a javascript: URL posted to the main thread, so the
        // looper must run before it can be read; an unknown package gives false.
        js.hasInstall("com.example.none");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:hasInstall('com.example.none',false)", web().getLastLoadedUrl());
        // The app's own permission check answers true for INTERNET.
        js.hasPermission("android.permission.INTERNET");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:hasPermission('android.permission.INTERNET',true)", web().getLastLoadedUrl());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the URL's hashCode. With the last two arguments 1, 1 it has a
        // ticker and opens MActivity with the URL as "adurl"; with 0, 0 it has no ticker and opens
        // the URL through ACTION_VIEW.
        js.deliverNotification("新消息", "内容", "http://example.com/n1", "", 1, 1);
        Notification inApp = shadowOf(nm).getNotification("http://example.com/n1".hashCode());
        assertEquals("新消息", inApp.tickerText);
        assertEquals("内容", inApp.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(inApp.contentIntent).getSavedIntent();
        assertEquals(MActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://example.com/n1", open.getStringExtra("adurl"));
        js.deliverNotification("新消息", "内容", "http://example.com/n2", "", 0, 0);
        Notification browser = shadowOf(nm).getNotification("http://example.com/n2".hashCode());
        assertEquals(null, browser.tickerText);
        assertEquals(Intent.ACTION_VIEW, shadowOf(browser.contentIntent).getSavedIntent().getAction());

        js.closeWindow();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadLinksSetTitleAppIdAndRecordTheirToken() {
        assertEquals("http://example.com/x", activity.parseLoadUrl("http://example.com/x"));
        assertEquals("http://a/1.apk", activity.parseLoadUrl("load://app.one;http://a/1.apk"));
        assertEquals("app.one", activity.appId);
        assertEquals("http://a/2.apk", activity.parseLoadUrl("load://%E6%B8%B8%E6%88%8F;app.two;http://a/2.apk"));
        assertEquals("游戏", activity.title);
        assertEquals("app.two", activity.appId);

        WebView view = activity.webView;
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(view, "load://t;app.three;http://a/3.apk;tok"));
        assertEquals("http://a/3.apk", web().getLastLoadedUrl());
        assertEquals("app.three", activity.appId);
        String record = app.getSharedPreferences(AdRecord.PREFS, 0).getString("app.three", "");
        assertTrue(record.contains("\"token\":\"tok\"") && record.contains("appdown"));
    }

    @Test
    public void aNewIntentAfterAPageWithoutAPackageShowsTheAdDetail() throws Exception {
        // A page intent with no "pkg"; a later detail intent must switch the same activity to the
        // ad detail view.
        Intent page = new Intent("ShowWebApp").setClass(app, MActivity.class).putExtra("adurl", server.base + "/page.html");
        ActivityController<MActivity> controller = Robolectric.buildActivity(MActivity.class, page).setup();
        controller.newIntent(server.detailIntent(server.sample()));
        assertEquals("随手记事本", controller.get().titleView.getText().toString());
        assertTrue(controller.get().detailView.isShown());
    }

    @Test
    public void aPageDownloadGoesToTheDownloaderUnderItsApp() {
        web().getDownloadListener().onDownloadStart(server.base + "/apk/com.example.app01.apk", "", "", "", 0);
        assertTrue(AppDownloader.tasks.containsKey("com.example.page"));
        activity.parseLoadUrl("load://app.one;http://a/1.apk");
        web().getDownloadListener().onDownloadStart(server.base + "/apk/com.example.app02.apk", "", "", "", 0);
        assertTrue(AppDownloader.tasks.containsKey("app.one"));
        assertEquals("开始下载,请稍候...", ShadowToast.getTextOfLatestToast());
    }
}
