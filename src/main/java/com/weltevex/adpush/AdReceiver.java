/*
 * Opens the package installer for a finished download, but only when the broadcast's "action"
 * extra is "showAppApp". The APK is looked up by the "downfile" extra inside a download folder: on
 * external storage when it is mounted, otherwise under the app's cache dir.
 */
package com.weltevex.adpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

/**
 * SDK的接收器：点击下载完成的通知时打开安装界面
 */
public final class AdReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action, or with none, are ignored.
        if ("showAppApp".equals(intent.getStringExtra("action"))) {
            // 与AppDownloader相同的下载目录
            String dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    ? Environment.getExternalStorageDirectory().getAbsolutePath()
                    : context.getCacheDir().getPath();
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.parse("file://" + dir + "/download/"
                    + intent.getStringExtra("downfile")), "application/vnd.android.package-archive");
            // NEW_TASK is required because a receiver's context is not an activity.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
    }
}
