/*
 * Image-load callback that sets the loaded bitmap on the single ImageView given at construction.
 * The url argument is not checked.
 */
package com.weltevex.adpush;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载完成后显示到指定的ImageView
 */
final class ItemImageCallback implements ImageLoadListener {

    final MActivity activity;
    private final ImageView view;

    ItemImageCallback(MActivity activity, ImageView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, String url) {
        view.setImageBitmap(bitmap);
    }
}
