/*
 * Static helpers shared by the screens and by downloads: unit conversion, asset images, package
 * and permission checks, file and HTTP reads, intents for viewing, dialing, SMS and launching,
 * browser bookmarks, home-screen shortcuts and notifications. The read helpers fail in different
 * ways: readFile and fetchText return null, while downloadFile throws. Every network read goes
 * through fetch, which buffers the whole body in memory.
 */
package com.weltevex.adpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Browser;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 各界面与下载共用的静态工具方法
 */
public final class UiHelper {

    private UiHelper() {
    }

    // dp转换为像素
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel. For example, 10 dp at density 1.5 gives 15, and 3 dp gives
        // 4.5, which Math.round turns into 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // 读取assets中的图片，没有时返回null
    public static Drawable loadImage(Context context, String name) {
        // The stream is closed whether or not decoding succeeds. A decoding failure also ends in
        // null.
        try {
            InputStream in = context.getAssets().open(name);
            try {
                return Drawable.createFromStream(in, name);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            // Any lookup failure, chiefly NameNotFoundException, counts as not installed.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks the permission as granted to this app's own package, as declared in its manifest.
        return context.getPackageManager().checkPermission(permission,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isBlank(String text) {
        // Whitespace-only text counts as blank; for example, "  " gives true.
        return text == null || text.trim().length() == 0;
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    // 文件名最后一个点之后的类型，没有时为""
    public static String parseFileType(String fileName) {
        // "app.apk" gives "apk", "a.tar.gz" gives "gz", and "app." gives the empty string. A null
        // name throws.
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    // 读取应用files目录下的文件，读不到时返回null
    public static String readFile(Context context, String name) {
        try {
            // The name is resolved against PushConfig's directory, read whole and decoded as
            // UTF-8. readAll closes the stream.
            return new String(readAll(new FileInputStream(new File(PushConfig.getFilesDir(context),
                    name))), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    // HTTP GET得到的文本，失败时返回null
    public static String fetchText(Context context, String url) {
        try {
            // Non-200 answers and I/O errors both give null. A 200 with an empty body gives the
            // empty string, and isBlank treats the two alike.
            return new String(fetch(url), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    // HTTP GET下载到文件，失败时抛出异常
    public static void downloadFile(Context context, String url, File file) throws Exception {
        // The whole body is fetched before the file is opened, so a failed request creates no
        // file. A failed write can leave a partial one.
        byte[] data = fetch(url);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    // HTTP GET的内容，不是200时抛出异常
    private static byte[] fetch(String url) throws java.io.IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Only 200 is accepted, so other success codes such as 204 also throw.
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + http.getResponseCode() + " " + url);
            }
            return readAll(http.getInputStream());
        } finally {
            // disconnect runs in finally, so the connection is released after both success and
            // failure.
            http.disconnect();
        }
    }

    // 读完并关闭输入流
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop. Each chunk of up to 8192
            // bytes is appended in order.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void openUrl(Context context, String url) {
        // No NEW_TASK flag is added here, and the same holds for dialPhone and sendSms, so the
        // context should be an activity. If no app handles the intent, startActivity throws.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void dialPhone(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void sendSms(Context context, String number, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        // The sms_body extra pre-fills the message text in the messaging app.
        intent.putExtra("sms_body", content);
        context.startActivity(intent);
    }

    public static void removeBookmark(Context context, String title, String url) {
        // Deletes only rows whose title and url both match exactly; the values are bound as
        // selection arguments.
        context.getContentResolver().delete(Browser.BOOKMARKS_URI, "title = ? AND url = ?",
                new String[] { title, url });
    }

    public static void addBookmark(Context context, String title, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        // bookmark = 1 marks the row as a bookmark rather than a history entry.
        values.put("bookmark", 1);
        context.getContentResolver().insert(Browser.BOOKMARKS_URI, values);
    }

    // 在桌面上添加网址的快捷方式，图标经ImageLoader取得
    public static void createShortcut(Context context, String title, String url, String icon) {
        // Broadcasts the shortcut request to the launcher. Tapping the shortcut opens url in
        // whichever app handles ACTION_VIEW.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, ImageLoader.fetchBitmap(context, icon));
        context.sendBroadcast(shortcut);
    }

    public static void launchApp(Context context, String pkg) {
        // Null when the package is not installed or has no launcher activity; then nothing is
        // started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 显示通知，action为1时点击在MActivity中打开url，否则用浏览器打开
     */
    public static void showNotification(Context context, String title, String content, String url,
            String icon, int action, int ticker) {
        Intent intent;
        // Action 1 opens MActivity with the ShowWebApp action, passing the URL and title and
        // marking it as not a local file. Any other value opens the URL in a viewer app.
        if (action == 1) {
            intent = new Intent(context, MActivity.class);
            intent.setAction("ShowWebApp");
            intent.putExtra("adurl", url);
            intent.putExtra("title", title);
            intent.putExtra("localfile", false);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id and the PendingIntent request code are both the URL's hash. A second
        // notification for the same URL therefore replaces the first, and FLAG_UPDATE_CURRENT
        // refreshes its extras.
        int id = url.hashCode();
        Notification notification = new Notification();
        notification.icon = android.R.drawable.stat_notify_more;
        notification.largeIcon = ImageLoader.getCachedBitmap(context, icon);
        // 0 means no ticker text; any other value uses the title as the ticker.
        if (ticker != 0) {
            notification.tickerText = title;
        }
        // Auto-cancel removes the notification once it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(context, title, content,
                PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id,
                notification);
    }
}
