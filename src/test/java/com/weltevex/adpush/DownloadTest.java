/*
 * Exercises the download path end to end under Robolectric, starting either from a click on the
 * detail screen's install button or from a direct AppDownloader.startDownload call against the
 * AdServer rule's local server. Bytes land in the cache "download" folder, first as a .apk.tmp
 * file and then as the .apk. The finish shows up as a notification, an installer intent, an ad
 * record and a started service. AppDownloader.tasks is a static map shared by every test, so setUp
 * clears it and forces a connected Wi-Fi network before each one. insertDownload writes rows
 * straight into the downloads database so a test can start from a paused or partial state.
 */
package com.weltevex.adpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Package name used by the tests that call the downloader directly instead of going through
     * the detail screen.
     */
    private static final String PKG = "com.example.app01";
    /**
     * Serves the sample ad, the APK bodies and the list JSON; its request counter backs the
     * missing-APK test.
     */
    @Rule
    public final AdServer server = new AdServer();
    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The folder the tests expect downloads in; every file path asserted below is built from
        // it.
        dir = new File(app.getCacheDir(), "download");
        // Without clearing, a task left in the static map by an earlier test would make
        // startDownload treat the package as already downloading.
        AppDownloader.tasks.clear();
        // Reports the active network as connected Wi-Fi, so the network state is the same in every
        // test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void theInstallButtonDownloadsTheApkAndOpensTheInstaller() throws Exception {
        MActivity activity = server.startDetail(server.sample());
        String pkg = AdServer.SAMPLE;
        File apk = new File(dir, pkg + ".apk");
        // Drops services started while the detail screen opened, so the next started service read
        // below is the one sent after the download.
        shadowOf(app).clearStartedServices();
        activity.installButton.performClick();
        assertEquals("开始下载,请稍候...", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download runs off the test thread, so this polls until the file, the notification
        // keyed by the package name's hashCode and the installer activity all exist.
        AdServer.waitFor(() -> apk.exists() && shadowOf(nm).getNotification(pkg.hashCode()) != null
                && shadowOf(app).peekNextStartedActivity() != null);

        assertEquals("stand-in APK of " + pkg + "\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // The finished .apk must not sit beside a leftover .tmp file.
        assertFalse(new File(dir, pkg + ".apk.tmp").exists());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file", install.getData().getScheme());
        assertEquals(apk, new File(install.getData().getPath()));

        Notification done = shadowOf(nm).getNotification(pkg.hashCode());
        assertEquals("下载已完成\t点击安装", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's tap goes to AdReceiver with only the file name, not the full path,
        // under "downfile".
        Intent click = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(AdReceiver.class.getName(), click.getComponent().getClassName());
        assertEquals(pkg + ".apk", click.getStringExtra("downfile"));
        // The ad record kept in shared preferences under the package name must mention the
        // "appdown" event.
        assertTrue(app.getSharedPreferences(AdRecord.PREFS, 0).getString(pkg, "").contains("appdown"));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("pkgdown", service.getStringExtra("type"));
        assertEquals(pkg, service.getStringExtra("pkg"));
        // A finished task is gone from the static map, so a later click is not taken for a running
        // download.
        assertFalse(AppDownloader.tasks.containsKey(pkg));

        // the notification's click: the receiver opens the installer on that file
        new AdReceiver().onReceive(app, click);
        // Given only the bare file name, the receiver opens the installer on the same path inside
        // the download folder.
        assertEquals(apk, new File(shadowOf(app).getNextStartedActivity().getData().getPath()));
    }

    @Test
    public void aPausedDownloadThatTheServerSendsWholeIsWrittenFromTheStart() throws Exception {
        MActivity activity = server.startDetail(server.sample());
        String pkg = AdServer.SAMPLE;
        String whole = "stand-in APK of " + pkg + "\n";
        // The row marks 5 of whole.length() bytes done with status 1, and the .tmp file holds
        // exactly those 5 bytes, so the download starts from a partial state at byte 5.
        insertDownload(pkg, activity.currentApp.getDownloadUrl(), 1, 5, whole.length());
        dir.mkdirs();
        Files.write(new File(dir, pkg + ".apk.tmp").toPath(), "stand".getBytes("UTF-8"));
        // The button is clicked twice, yet the finished file must hold the body exactly once, with
        // no leftover "stand" prefix.
        activity.installButton.performClick();
        activity.installButton.performClick();
        File apk = new File(dir, pkg + ".apk");
        AdServer.waitFor(apk::exists);
        assertEquals(whole, new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void aMissingApkIsNotAskedForOverAndOver() throws Exception {
        // The constructor is given null as its first argument, and the URL names an APK the server
        // does not have.
        new AppDownloader(null, app).startDownload(PKG, "天气预报", server.base + "/apk/missing.apk");
        // A fixed half-second wait; any repeated request in that window would push the counter
        // past 1.
        Thread.sleep(500);
        assertEquals(1, server.requests.get());
    }

    @Test
    public void installedAppsAreLaunchedAndPresentApksInstalled() throws Exception {
        AppDownloader downloader = new AppDownloader(null, app);
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        // Registering the package along with a launcher activity makes the package manager report
        // it as installed and resolvable.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        // For an installed package startDownload starts its launcher activity instead of
        // downloading.
        downloader.startDownload(PKG, "天气预报", server.base + "/apk/" + PKG + ".apk");
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());

        dir.mkdirs();
        // An empty file already at the expected .apk path is enough for startDownload to open the
        // installer with the package-archive type.
        new File(dir, "com.example.app02.apk").createNewFile();
        downloader.startDownload("com.example.app02", "计算器", server.base + "/apk/com.example.app02.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().endsWith("/download/com.example.app02.apk"));
        // Neither branch adds an entry to the task map.
        assertTrue(AppDownloader.tasks.isEmpty());
    }

    @Test
    public void aRunningDownloadIsNotStartedAgainAndAPausedOneGoesOn() throws Exception {
        AppDownloader downloader = new AppDownloader(null, app);
        String url = server.base + "/apk/" + PKG + ".apk";
        // Any entry for the package in the map, even a bare new DownloadTask, counts as running,
        // and startDownload only shows the busy toast.
        AppDownloader.tasks.put(PKG, new DownloadTask());
        downloader.startDownload(PKG, "天气预报", url);
        assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());

        // A row with status 1 and no progress; constructing a DownloadTask for that package reads
        // it back as paused.
        insertDownload("com.example.app02", url, 1, 0, 0);
        DownloadTask paused = new DownloadTask(app, url, dir.getPath(), "com.example.app02", "a.apk", null, 0, "计算器");
        assertEquals(DownloadStatus.DOWNLOAD_STATUS_PAUSED, paused.getStatus());
        AppDownloader.tasks.put("com.example.app02", paused);
        // startDownload on a paused task already in the map switches it to running and shows the
        // start toast.
        downloader.startDownload("com.example.app02", "计算器", url);
        assertEquals(DownloadStatus.DOWNLOAD_STATUS_RUNNING, paused.getStatus());
        assertEquals("开始下载,请稍候...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDatabaseReadsAndDeletesADownload() {
        // The status 2 and URL written here come back from getDownload by column name, and after
        // deleteDownload it returns null.
        insertDownload(PKG, "http://127.0.0.1/a.apk", 2, 0, 0);
        DownloadDatabase db = new DownloadDatabase(app);
        assertEquals(2, db.getDownload(PKG).getInt("status"));
        assertEquals("http://127.0.0.1/a.apk", db.getDownload(PKG).getString("url"));
        db.deleteDownload(PKG);
        assertNull(db.getDownload(PKG));
        db.close();
    }

    @Test
    public void percentRoundsDownAndTakesLargeFiles() {
        // 1 of 3 gives 33, truncated rather than rounded; a total of 0 gives 0 instead of failing;
        // 30,000,000 of 60,000,000 must give 50, although the int product 30,000,000 × 100 =
        // 3,000,000,000 is above Integer.MAX_VALUE.
        assertEquals(33, AppDownloader.percent(1, 3));
        assertEquals(0, AppDownloader.percent(5, 0));
        assertEquals(50, AppDownloader.percent(30000000, 60000000));
    }

    private void insertDownload(String pkg, String url, int status, int completed, int total) {
        // Opening and closing DownloadDatabase first lets it create the app_download table that
        // the raw insert below writes into.
        DownloadDatabase db = new DownloadDatabase(app);
        db.close();
        // Opens the same database file by name, so the row is visible to DownloadDatabase and
        // DownloadTask.
        SQLiteDatabase sql = app.openOrCreateDatabase("app_downloaddb.db", 0, null);
        sql.execSQL("insert into app_download (package_name, url, status, completed, total) values (?, ?, ?, ?, ?)",
                new Object[] { pkg, url, status, completed, total });
        sql.close();
    }
}
