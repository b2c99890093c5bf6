/*
 * Loads bitmaps by URL through three layers: an in-memory map of soft references, a file cache
 * named after the URL, and a download through UiHelper. loadBitmap answers from memory or queues
 * an ImageLoadTask, which calls fetchBitmap and reports through an ImageCallbackHandler. The cache
 * directory is a static field that the static helpers also set, choosing external storage or the
 * app cache again on every call.
 */
package com.weltevex.adpush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * async image load
 */
public final class ImageLoader {
	private static File cacheDir = null;

	Map<String, SoftReference<Bitmap>> cache;

	private ThreadPoolExecutor executor;

	/**
	 * 单例代码
	 */
	private static ImageLoader instance = null;
	/**
	 * 工具维护，要慎用
	 */
	static Context appContext;

	// 获得对象
	public static ImageLoader getInstance(Context ac) {
		// Only the first caller's context is kept in appContext, which fetchBitmap uses for
		// downloads.
		if (instance == null) {
			instance = new ImageLoader(ac);
			appContext = ac;
		}
		return instance;
	}

	private ImageLoader(Context mContext) {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(
					android.os.Environment.getExternalStorageDirectory()
							.getPath() + "/dydad/cache");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		} else {
			cacheDir = mContext.getCacheDir();
		}

		// 同时加载多张图片
		cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
		// With an unbounded LinkedBlockingQueue the pool never grows past its single core thread,
		// so queued loads run one at a time.
		executor = new ThreadPoolExecutor(1, 50, 180L, TimeUnit.SECONDS,
				workQueue);
	}

	public Bitmap loadBitmap(final String url, ImageLoadListener listener) {
		// 异步图片下载 ，先在cache中寻找图片，找到则用，找不到则下载
		if (cache.containsKey(url)) {
			SoftReference<Bitmap> softReference = cache.get(url);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {// 图片下载完成 || 存在
				if (!bitmap.isRecycled())
					return bitmap;
			}
		}
		// The handler binds to the calling thread's Looper, so this method must be called from a
		// thread that has one. A null return means the result will arrive later through the
		// listener.
		final Handler messageHandler = new ImageCallbackHandler(this, listener,
				url);
		executor.execute(new ImageLoadTask(this, url, listener, messageHandler));
		return null;
	}

	// 获得网络图片
	public static Bitmap fetchBitmap(Context mContext, String webUrl) {
		Bitmap bitmap = null;
		try {
			if (webUrl == null || "".equals(webUrl))
				return null;
			String fileName = toFileName(webUrl);
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				if (cacheDir == null) {
					cacheDir = new File(
							android.os.Environment
									.getExternalStorageDirectory().getPath()
									+ "/dydad/cache");
				}
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
			} else {
				cacheDir = mContext.getCacheDir();
			}

			File f = new File(cacheDir, fileName);
			// 先从缓存中查找是否有
			if (!f.exists() && !f.isDirectory()) {
				try {
					// 如果没有找到，则下载图片
					UiHelper.downloadFile(appContext, webUrl, f);
					UiHelper.log("AsyncImageLoader", "load img from web...！");
				} catch (Exception ex) {
					// 删除下载失败的文件
					if (f.exists()) {
						f.delete();
					}
					Log.i("AsyncImageLoader", ex.toString() + "img download error");
				}

			}
			bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
		} catch (Exception e) {
		}

		return bitmap;
	}

	/**
	 * 查找缓存图片
	 * 
	 * @param mContext
	 * @param webUrl
	 * @return
	 */
	public static Bitmap getCachedBitmap(Context mContext, String webUrl) {
		Bitmap bitmap = null;

		if (webUrl == null || webUrl.length() == 0)
			return null;

		String fileName = toFileName(webUrl);

		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			if (cacheDir == null) {
				cacheDir = new File(android.os.Environment
						.getExternalStorageDirectory().getPath()
						+ "/dydad/cache");
			}
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		} else {
			cacheDir = mContext.getCacheDir();
		}

		File f = new File(cacheDir, fileName);

		if (!f.exists() && !f.isDirectory()) {
			return null;
		}

		try {
			long len = f.length();
			// An empty file counts as a miss. Unlike fetchBitmap, this method never downloads.
			if (len < 1)
				return null;
			bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());

		} catch (Exception e) {
		}

		return bitmap;
	}

	private static String toFileName(String url) {
		if (url == null) {
			throw new RuntimeException("Null url passed in");
		} else {
			// 将URL中的特殊字符替换为+，连续的+合并为一个
			String text = url.replaceAll("[.:/,%?&=]", "+");
			text = text.replaceAll("[+]+", "+");
			return text;
		}
	}
}
