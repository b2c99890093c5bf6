/*
 * Turns messages from download threads into updates of the AppDownloader's shared notification.
 * Every message carries package_name, title and file_name in its Bundle. Code 10002 also carries
 * completed and total and shows a percentage until it reaches 100, while 10006 goes straight to
 * the completed state. On the first completion for a package still in AppDownloader.tasks, the
 * handler removes the task, records an appdown event and starts the SDK service. Every completion
 * then makes a tap on the notification send a broadcast to the SDK receiver.
 */
package com.weltevex.adpush;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

// 处理下载线程消息的Handler
final class DownloadHandler extends Handler {

	final AppDownloader downloader;

	DownloadHandler(AppDownloader appDownloader) {
		downloader = appDownloader;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Any exception is swallowed, so a message that fails leaves the notification unchanged.
		try {
			Bundle bundle = msg.getData();
			int msgId = msg.what;
			String packageName = bundle.getString("package_name");
			String page_name = bundle.getString("title");
			String file_name = bundle.getString("file_name");
			// The notification id comes from the package hash, so each package gets its own
			// notification slot and PendingIntent request code. A missing package_name throws
			// here, and the outer catch drops the message.
			downloader.notificationId = packageName.hashCode();
			Intent intent;
			switch (msgId) {
			// 更新下载进度
			case 10002: {
				int nCompletedSize = bundle.getInt("completed");
				int nTotalSize = bundle.getInt("total");
				int percent = AppDownloader.percent(nCompletedSize, nTotalSize);
				if (percent >= 100) { // 下载完毕后，变换通知形式
					// The entry is removed before recording, so the event and the service start
					// happen once per task even when several 100% messages arrive.
					if (AppDownloader.tasks.containsKey(packageName)) {
						AppDownloader.tasks.remove(packageName);
						AdRecord adRecord = new AdRecord(downloader.context,
								packageName);
						String[] tags = adRecord.getTags();
						// Slot 5 of a seven-element tag array is replaced with the downloaded file
						// name. Arrays of any other length are stored back unchanged.
						if (tags != null && tags.length == 7) {
							tags[5] = file_name;
						}
						adRecord.setTags(tags);
						adRecord.recordEvent("appdown");
						try {
							SdkManager.initConfig(downloader.context, null,
									true, 2);
							Intent serviceIntent = new Intent();
							serviceIntent.setClass(downloader.context,
									SdkManager
											.getServiceClass(downloader.context));
							serviceIntent.putExtra("type", "pkgdown");
							serviceIntent.putExtra("pkg", packageName);
							downloader.context.startService(serviceIntent);
						} catch (Exception e) {
							// 出错时重新加载配置
							SdkManager.getInstance(downloader.context)
									.loadConfig();
						}
					}
					intent = new Intent(downloader.context,
							SdkManager.getReceiverClass(downloader.context));
					intent.setAction("ShowAdReceiver");
					intent.putExtra("action", "showAppApp");
					intent.putExtra("downfile", file_name);
					intent.putExtra("pkg", packageName);
					downloader.notification.icon = android.R.drawable.stat_sys_download_done;
					// FLAG_UPDATE_CURRENT with a per-package request code replaces the extras of
					// any earlier PendingIntent for the same package.
					downloader.notification.contentIntent = PendingIntent
							.getBroadcast(downloader.context,
									downloader.notificationId, intent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					downloader.notification.setLatestEventInfo(
							downloader.context, // 上下文
							page_name, // 标题
							"下载已完成\t" + "点击安装", // 内容
							downloader.notification.contentIntent);
				} else {
					// While the download runs, the text shows the percentage: completed 300 of
					// total 1200 gives 下载中...25%.
					downloader.notification.setLatestEventInfo(
							downloader.context, // 上下文
							page_name, // 标题
							"下载中..." + percent + "%", // 内容
							PendingIntent.getActivity(downloader.context,
									downloader.notificationId, new Intent(
											downloader.context,
											RemoteViews.class),
									PendingIntent.FLAG_UPDATE_CURRENT));
				}
				downloader.notificationManager.notify(
						downloader.notificationId, downloader.notification);
				break;
			}
			case 10006: {
				if (AppDownloader.tasks.containsKey(packageName)) {
					AppDownloader.tasks.remove(packageName);
					AdRecord adRecord = new AdRecord(downloader.context,
							packageName);
					String[] tags = adRecord.getTags();
					if (tags != null && tags.length == 7) {
						tags[5] = file_name;
					}
					adRecord.setTags(tags);
					adRecord.recordEvent("appdown");
					try {
						SdkManager.initConfig(downloader.context, null, true,
								2);
						Intent serviceIntent = new Intent();
						serviceIntent.setClass(downloader.context, SdkManager
								.getServiceClass(downloader.context));
						serviceIntent.putExtra("type", "pkgdown");
						serviceIntent.putExtra("pkg", packageName);
						downloader.context.startService(serviceIntent);
					} catch (Exception e) {
						// 出错时重新加载配置
						SdkManager.getInstance(downloader.context).loadConfig();
					}
				}
				intent = new Intent(downloader.context,
						SdkManager.getReceiverClass(downloader.context));
				intent.setAction("ShowAdReceiver");
				intent.putExtra("action", "showAppApp");
				intent.putExtra("downfile", file_name);
				intent.putExtra("pkg", packageName);
				downloader.notification.icon = android.R.drawable.stat_sys_download_done;
				downloader.notification.contentIntent = PendingIntent
						.getBroadcast(downloader.context,
								downloader.notificationId, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				downloader.notification.setLatestEventInfo(
						downloader.context, // 上下文
						page_name, // 标题
						"下载已完成\t" + "点击安装", // 内容
						downloader.notification.contentIntent);
				downloader.notificationManager.notify(
						downloader.notificationId, downloader.notification);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		} catch (Exception ex) {
		}
	}
}
