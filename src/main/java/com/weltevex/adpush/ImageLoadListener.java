package com.weltevex.adpush;

import android.graphics.Bitmap;

/**
 * 图片加载完成回调
 */
public interface ImageLoadListener {

	/**
	 * 图片加载成功后调用
	 * 
	 * @param bitmap
	 * @param url
	 */
	public abstract void onBitmapLoaded(Bitmap bitmap, String url);
}
