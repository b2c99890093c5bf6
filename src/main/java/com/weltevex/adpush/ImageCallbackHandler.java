/*
 * Delivers a bitmap posted by ImageLoadTask to the listener, together with its URL, on the thread
 * whose Looper this handler was created on.
 */
package com.weltevex.adpush;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * callbackHandler
 * 
 * 
 */
final class ImageCallbackHandler extends Handler {

	private final ImageLoadListener callback;
	private final String url;
	final ImageLoader loader;

	ImageCallbackHandler(ImageLoader imageLoader, ImageLoadListener callback,
			String url) {
		loader = imageLoader;
		this.callback = callback;
		this.url = url;
	}

	@Override
	public final void handleMessage(Message message) {
		Bitmap bitmap = (Bitmap) message.obj;
		callback.onBitmapLoaded(bitmap, this.url);

	}
}
