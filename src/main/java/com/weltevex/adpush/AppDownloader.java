/*
 * Starts, resumes or skips an APK download for a package, and launches the package instead when it
 * is already installed. startDownload chooses among five paths: launching the app, opening an APK
 * already on disk in the installer, reporting a download already in progress, resuming a paused
 * DownloadTask, or starting a new one. Tasks are kept by package name in a static map that every
 * instance shares. Download threads report back through DownloadHandler, which updates this
 * object's notification, notificationManager, notificationId and context, and removes finished
 * packages from the same map.
 */
package com.weltevex.adpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

public final class AppDownloader {
	// Context对象
	Context context;
	private MActivity activity;
	// 文件要下载的路径
	private String url;
	// 是否使用内置sdcard下载
	private boolean useSdcard = true;
	private String downloadDir;
	private String fileName;
	// 下载队列
	static HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
	private File file;
	private String packageName;
	private String title;
	// 通知管理器
	NotificationManager notificationManager;
	// 下载通知栏通知
	Notification notification;
	// 通知栏通知id
	int notificationId = 8888;
	// 处理下载线程消息
	private Handler handler = new DownloadHandler(this);

	public AppDownloader(MActivity activity, Context ctx) {
		this.activity = activity;
		this.context = ctx;
		try {
			// Builds the one ongoing notification that DownloadHandler later updates in place. Any
			// failure while building it is swallowed, which leaves notification or
			// notificationManager null.
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			Intent intent = new Intent(context, RemoteViews.class);
			notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
			notification.setLatestEventInfo(context, title, "下载中...0%",
					notification.contentIntent);
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			// 通知管理器
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		} catch (Exception e) {
		}
	}

	/**
	 * 开始下载，下载包已安装时直接启动程序
	 * 
	 * @param package_name
	 *            下载包包名
	 * @param page_name
	 *            下载包名称
	 * @param url
	 *            下载包所在的URL地址
	 */
	public final void startDownload(String package_name, String page_name,
			String url) {
		// 判断下载包是否已安装，是就启动程序，否则进行下载
		packageName = package_name;
		title = page_name;
		this.url = url;
		if (!UiHelper.isPackageInstalled(this.context, package_name)) {
			// 获取下载地址和下载文件名称
			int splitIndex = this.url.lastIndexOf("/");
			// Takes the text after the last slash as the file name, so .../files/app.apk gives
			// app.apk. A URL with no slash gives lastIndexOf -1, and then the whole URL is used.
			fileName = this.url.substring(splitIndex + 1);

			// Reset before the mount check so that an earlier call's choice never carries over.
			// The flag reaches DownloadTask as 1 or 0.
			this.useSdcard = false;
			// 初始化下载文件的路径
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				this.useSdcard = true;
				downloadDir = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			} else {
				downloadDir = this.context.getCacheDir().getPath();
			}
			downloadDir += "/download/";
			String saveFileName = downloadDir + fileName;
			// 判断下载文件是否已存在，否则再判断任务列表中是否已经在下载
			if (!tasks.containsKey(package_name)) {
				file = new File(saveFileName);
				if (file.exists()) {
					// 打开安装包:
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(
							Uri.parse("file://" + file.getAbsolutePath()),
							"application/vnd.android.package-archive");
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(installIntent);
					return;
				}
			}
			// 任务列表中已存在该任务且不是暂停状态，提示正在下载
			if (tasks.containsKey(package_name)
					&& tasks.get(package_name).getStatus() != DownloadStatus.DOWNLOAD_STATUS_PAUSED) {
				Toast.makeText(context, "正在下载中...", Toast.LENGTH_SHORT).show();
				return;
			}

			// 任务列表中存在该任务的暂停任务，则继续下载
			if (tasks.containsKey(package_name)
					&& tasks.get(package_name).getStatus() == DownloadStatus.DOWNLOAD_STATUS_PAUSED) {
				try {
					DownloadTask downloadTask = tasks.get(packageName);
					if (downloadTask != null) {
						downloadTask.resumeDownload();
					}
					Toast.makeText(context, "开始下载,请稍候...", Toast.LENGTH_SHORT)
							.show();
					return;
				} catch (Exception e) {
					return;
				}
			}
			// 任务列表中无该任务才重新下载
			// 下载初始化
			DownloadTask task = new DownloadTask(context, url, downloadDir,
					packageName, fileName, handler, this.useSdcard ? 1 : 0,
					page_name);
			task.cancel();
			DownloadTask.setContext(context);
			task.start();
			// Keying the task by package name sends later calls for the same package into the
			// running or paused branches above.
			tasks.put(packageName, task);
			Toast.makeText(context, "开始下载,请稍候...", Toast.LENGTH_SHORT)
					.show();
		} else {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(package_name);
			if (intent != null) {
				context.startActivity(intent);
			}
		}
	}

	// 计算下载百分比
	public static int percent(int completed, int total) {
		// Uses long arithmetic so that 100 * completed cannot overflow int; completed 30,000,000
		// would. Completed 512 of total 2048 gives 25. A total of 0 or less gives 0 instead of
		// dividing by zero.
		int percent = 0;
		if (total > 0)
			percent = (int) (100L * completed / total);
		return percent;
	}
}
