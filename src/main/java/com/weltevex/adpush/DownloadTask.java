/*
 * Downloads one file on a daemon thread into savePath as "<name>.tmp". It resumes with HTTP Range
 * requests from the byte offset and status saved in DownloadDatabase for the same package and url.
 * run() drives a small state machine: RUNNING transfers data, errors move to SYSTEM_PAUSED, which
 * polls the network once a minute, PAUSED blocks in wait() until resumeDownload() notifies, and
 * COMPLETED leaves the loop. Progress (what 10002) and completion (what 10006) reach the caller's
 * Handler as Bundles keyed by package name, title and file name. The no-argument constructor
 * leaves url null, so run() returns at once.
 */
package com.weltevex.adpush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public final class DownloadTask extends Thread {
	private String url;
	private String icon;
	private String packageName;
	private String appName;
	private String savePath;
	private String title;
	/**
	 * Sizes are ints; a Content-Length above Integer.MAX_VALUE makes parseInt throw, and the outer
	 * catch in run() ends the thread.
	 */
	private int totalBytes;
	private int completedBytes;
	private int isSdcard;
	private boolean cancelled;
	private String networkType;
	private boolean isWap;
	private DownloadDatabase storage;
	/**
	 * Static, so every task shares the context last passed to a constructor or setContext().
	 */
	private static Context appContext;
	private DownloadStatus status;
	private Handler handler;

	public DownloadTask(Context context, String url, String downloadPath, String packageName, String appName,
			Handler downHandler, int isSdcard, String fileTitle) {
		handler = null;
		storage = null;
		this.isSdcard = 0;
		networkType = null;
		isWap = false;
		this.url = null;
		savePath = null;
		cancelled = false;
		status = DownloadStatus.DOWNLOAD_STATUS_NONE;
		appContext = context;
		savePath = downloadPath;
		this.url = url;
		handler = downHandler;
		icon = null;
		this.packageName = packageName;
		this.appName = appName;
		title = fileTitle;
		this.isSdcard = isSdcard;
		storage = new DownloadDatabase(appContext);
		setDaemon(true);
		// A failure while reading the saved row is swallowed, and the task then starts from byte 0
		// with status NONE.
		try {
			Bundle task = storage.getDownload(packageName);
			// A saved row is reused only when its url equals this one; its counters then replace
			// the fresh values, so completedBytes becomes the resume offset.
			if ((task != null) && (task.getString("url") != null)
					&& (task.getString("url").equals(url))) {
				if (isSdcard == task.getInt("isSdcard")) {
					this.url = task.getString("url");
					icon = task.getString("icon");
					this.packageName = task.getString("package_name");
					this.appName = task.getString("app_name");
					completedBytes = task.getInt("completed");
					totalBytes = task.getInt("total");
					isSdcard = task.getInt("isSdcard");

					// Stored codes 0 to 3 map to statuses, and any other code leaves NONE, which
					// run() turns into RUNNING. A restored INSTALL or UNINSTALL makes run() skip
					// the transfer, sleep 5s and exit.
					int downloadStatus = task.getInt("status");
					switch (downloadStatus) {
					case 0:
						status = DownloadStatus.DOWNLOAD_STATUS_INSTALL;
						break;
					case 1:
						status = DownloadStatus.DOWNLOAD_STATUS_PAUSED;
						break;
					case 2:
						status = DownloadStatus.DOWNLOAD_STATUS_COMPLETED;
						break;
					case 3:
						status = DownloadStatus.DOWNLOAD_STATUS_UNINSTALL;
						break;
					}
				} else {
					// A row saved for the other storage kind is deleted, so the download starts
					// from zero.
					storage.deleteDownload(packageName);
				}
			}
		} catch (Exception e) {
		}
	}

	public DownloadTask() {
		handler = null;
		storage = null;
		isSdcard = 0;
		networkType = null;
		isWap = false;
		url = null;
		savePath = null;
		cancelled = false;
		status = DownloadStatus.DOWNLOAD_STATUS_NONE;
	}

	public static void setContext(Context context) {
		appContext = context;
	}

	@Override
	public final void run() {
		if (url == null) {
			return;
		}
		if (!AdClient.checkNetwork(appContext)) {
			return;
		}
		networkType = AdClient.instance.getNet();

		int sysPausedRetryCount = 0;
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		String filename = url.substring(url.lastIndexOf('/') + 1);

		File saveDir = new File(savePath);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}

		String tempFilePath = savePath + "/" + filename + ".tmp";

		byte[] buf = new byte[16384];
		int failedCount = 0;
		try {
			if (status == DownloadStatus.DOWNLOAD_STATUS_NONE) {
				status = DownloadStatus.DOWNLOAD_STATUS_RUNNING;
			}

			// A network name containing any of these APN names routes every request through the
			// fixed HTTP proxy used below.
			String[] wapCheck = new String[] { "cmwap", "3gwap", "uniwap" };

			for (String apn : wapCheck) {
				if ((networkType != null) && (networkType.indexOf(apn) != -1)) {
					isWap = true;
				}
			}
			URL u = new URL(url);
			while (true) {
				// Any status other than RUNNING, SYSTEM_PAUSED or PAUSED ends the loop; COMPLETED
				// first reports message 10006, and the thread then sleeps 5s and exits.
				if ((status != DownloadStatus.DOWNLOAD_STATUS_RUNNING)
						&& (status != DownloadStatus.DOWNLOAD_STATUS_SYSTEM_PAUSED)
						&& (status != DownloadStatus.DOWNLOAD_STATUS_PAUSED)) {
					if (status == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("package_name", packageName);
						b.putString("title", title);
						b.putString("file_name", filename);
						msg.setData(b);
						msg.what = 10006;
						sendMessage(msg);
					}

					if ((status == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) && (cancelled)) {
						if (appContext != null) {
							try {
								if (isSdcard == 0) {
									Runtime.getRuntime().exec(new String[] { "chmod", "755", savePath }).waitFor();
								}

								Runtime.getRuntime().exec(new String[] { "chmod", "644", tempFilePath }).waitFor();

								File tempfile = new File(tempFilePath);
								String apkPath = tempFilePath.replace(".tmp", "");
								tempfile.renameTo(new File(apkPath));

								Intent ainstall = new Intent(Intent.ACTION_VIEW);
								ainstall.setDataAndType(Uri.parse("file://" + apkPath),
										"application/vnd.android.package-archive");
								ainstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								appContext.startActivity(ainstall);
							} catch (Exception e) {
							}
						}
					}
					Thread.sleep(5000L);
					break;
				}
				// Pausing is cooperative: PAUSED blocks here until resumeDownload() sets RUNNING
				// and calls notify(), and resuming clears the failure count.
				synchronized (this) {
					while (status == DownloadStatus.DOWNLOAD_STATUS_PAUSED) {
						wait();
						failedCount = 0;
					}
				}
				// After a failed request the loop waits 3s before retrying; once failedCount
				// exceeds 3 the task switches to SYSTEM_PAUSED.
				if (failedCount > 0) {
					Thread.sleep(3000L);
				}
				if (failedCount > 3) {
					status = DownloadStatus.DOWNLOAD_STATUS_SYSTEM_PAUSED;
					sysPausedRetryCount = 0;
				}
				while (true) {
					// In SYSTEM_PAUSED the thread checks the network every 60s and, after 120
					// checks (about two hours), falls back to PAUSED, which needs
					// resumeDownload(). When the network returns it re-detects the proxy and
					// rebuilds u from url, dropping any redirect target.
					if (status == DownloadStatus.DOWNLOAD_STATUS_SYSTEM_PAUSED) {
						Thread.sleep(60000L);
						if (++sysPausedRetryCount > 120) {
							status = DownloadStatus.DOWNLOAD_STATUS_PAUSED;
						} else {
							isWap = false;
							if (AdClient.checkNetwork(appContext)) {
								networkType = AdClient.instance.getNet();
								for (String apn : wapCheck) {
									if ((networkType != null) && (networkType.indexOf(apn) != -1)) {
										isWap = true;
									}
								}
								u = new URL(url);
								status = DownloadStatus.DOWNLOAD_STATUS_RUNNING;
								failedCount = 0;
							} else {
								// still no network, keep waiting
								continue;
							}
						}
					}
					if (status == DownloadStatus.DOWNLOAD_STATUS_RUNNING) {
						try {
							HttpURLConnection http = null;
							if (isWap) {
								Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
								http = (HttpURLConnection) u.openConnection(p);
							} else {
								http = (HttpURLConnection) u.openConnection();
							}
							// On cmwap the file is fetched in 131072-byte slices: with
							// completedBytes 0 and totalBytes 300000 the header is bytes=0-131071.
							// Once fewer bytes than that remain, an open-ended range is used.
							// Other networks send an open range only when resuming.
							if ((networkType != null) && (networkType.indexOf("cmwap") != -1)) {
								if (completedBytes + 131071 < totalBytes) {
									http.setRequestProperty("RANGE", "bytes=" + completedBytes + "-"
											+ (completedBytes + 131072 - 1));
								} else if (completedBytes < totalBytes) {
									http.setRequestProperty("RANGE", "bytes=" + completedBytes + "-");
								}
							} else if (completedBytes > 0) {
								http.setRequestProperty("RANGE", "bytes=" + completedBytes + "-");
							}
							http.setRequestMethod("GET");
							http.setDoOutput(false);
							http.setDoInput(true);
							http.setUseCaches(false);
							http.setConnectTimeout(20000);
							if ((http.getResponseCode() >= 200) && (http.getResponseCode() < 300)) {
								// A 2xx reply other than 206 carries the whole file, so the offset
								// resets to 0 and writing restarts at the file's start.
								if (http.getResponseCode() != 206) {
									completedBytes = 0;
								}
								String size = http.getHeaderField("Content-Length");
								// The total is set only while unknown, from the first successful
								// reply's Content-Length.
								if ((totalBytes <= 0) && (size != null)) {
									totalBytes = Integer.parseInt(size);
								}

								InputStream is = http.getInputStream();
								RandomAccessFile tempFile = new RandomAccessFile(tempFilePath, "rw");
								if (completedBytes > 0) {
									tempFile.seek(completedBytes);
								}
								int size2 = 0;
								long t = System.currentTimeMillis();
								try {
									while ((size2 = is.read(buf)) > 0) {
										completedBytes += size2;
										tempFile.write(buf, 0, size2);
										// Progress goes out at most once per second as message
										// 10002, with completed and total byte counts.
										if (System.currentTimeMillis() - t > 1000L) {
											t = System.currentTimeMillis();
											if (handler != null) {
												Message msg = new Message();
												msg.what = 10002;
												Bundle b = new Bundle();
												b.putString("package_name", packageName);
												b.putString("title", title);
												b.putString("file_name", filename);
												b.putInt("completed", completedBytes);
												b.putInt("total", totalBytes);
												msg.setData(b);
												sendMessage(msg);
											}
										}
										// A PAUSED status stops reading after the current buffer;
										// the bytes already written stay in the temp file, and
										// completedBytes is the resume offset.
										synchronized (this) {
											if (status == DownloadStatus.DOWNLOAD_STATUS_PAUSED) {
												break;
											}
										}
									}
								} catch (Exception e) {
									// A read or write error mid-stream goes straight to
									// SYSTEM_PAUSED, so the task waits for the network instead of
									// counting a failure.
									status = DownloadStatus.DOWNLOAD_STATUS_SYSTEM_PAUSED;
									break;
								} finally {
									if (http != null) {
										http.disconnect();
									}
									if (is != null) {
										is.close();
									}
									tempFile.close();
								}
								// Completion is judged by byte count; a cmwap slice that ends
								// short of the total leaves status RUNNING, and the outer loop
								// requests the next range.
								if (totalBytes <= completedBytes) {
									synchronized (this) {
										status = DownloadStatus.DOWNLOAD_STATUS_COMPLETED;
									}
								}
							} else if ((String.valueOf(http.getResponseCode())).startsWith("3")) {
								// A 3xx reply with a Location header replaces u, and the next pass
								// of the outer loop requests the new location.
								if (!UiHelper.isBlank(http.getHeaderField("Location"))) {
									u = new URL(http.getHeaderField("Location"));
									status = DownloadStatus.DOWNLOAD_STATUS_RUNNING;
								}
							} else if ((http.getResponseCode() < 100) || (http.getResponseCode() >= 400)) {
								status = DownloadStatus.DOWNLOAD_STATUS_SYSTEM_PAUSED;
							}
							http.disconnect();
						} catch (Exception e) {
							// Connect or request errors raise failedCount and return to the outer
							// loop's delay and retry.
							failedCount++;
							break;
						}
						if (status == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {
							// The saved row is removed once finished, so a later task for the same
							// package starts from scratch.
							storage.deleteDownload(packageName);
							Thread.sleep(100L);
						}
					}
					break;
				}
			}
		} catch (Exception e) {
		} finally {
			if (storage != null) {
				// Closed on every exit path and nulled, so finalize() does not close it a second
				// time.
				storage.close();
				storage = null;
			}
		}
	}

	public final void cancel() {
		cancelled = true;
	}

	public final void resumeDownload() {
		synchronized (this) {
			if (status == DownloadStatus.DOWNLOAD_STATUS_PAUSED) {
				status = DownloadStatus.DOWNLOAD_STATUS_RUNNING;
				notify();
			}
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		if (storage != null) {
			storage.close();
			storage = null;
		}
		super.finalize();
	}

	/**
	 * Synchronized on the task; a message is sent only when a handler was given.
	 */
	private synchronized void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public final DownloadStatus getStatus() {
		return status;
	}
}
