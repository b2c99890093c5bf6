/*
 * Runs on the ImageLoader executor. It fetches the bitmap, caches it in the loader's
 * soft-reference map and, when a listener exists, hands it to the handler for delivery.
 */
package com.weltevex.adpush;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * downloadTask
 * 
 * 
 */
final class ImageLoadTask implements Runnable {
	private final ImageLoadListener callback;
	private final String url;
	private final Handler handler;
	final ImageLoader loader;

	ImageLoadTask(ImageLoader imageLoader, String url,
			ImageLoadListener callback, Handler handler) {
		loader = imageLoader;
		this.url = url;
		this.callback = callback;
		this.handler = handler;
	}

	@Override
	public final void run() {
		// 先获得图片
		Bitmap bitmap = ImageLoader.fetchBitmap(ImageLoader.appContext, url);

		// A failed fetch sends no message, so the listener is never called for that URL.
		if (bitmap != null) {
			loader.cache.put(url, new SoftReference<Bitmap>(bitmap));
			if (callback != null) {
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}
		}
	}
}
