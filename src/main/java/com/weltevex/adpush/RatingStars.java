/*
 * A horizontal row of five images that all show the same star drawable. setup must be called after
 * construction to add the stars. Each call adds five more, so it should run only once.
 */
package com.weltevex.adpush;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 五颗星的评分条
 */
final class RatingStars extends LinearLayout {

    private final Drawable star;

    RatingStars(Context context, Drawable star) {
        super(context);
        this.star = star;
    }

    // 横向排列五个星形图片
    final void setup() {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 5; i++) {
            ImageView view = new ImageView(getContext());
            view.setImageDrawable(star);
            addView(view);
        }
    }
}
