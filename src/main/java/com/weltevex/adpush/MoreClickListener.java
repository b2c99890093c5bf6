/*
 * Passes a click to MActivity's static toggleDescription, with the activity this listener was made
 * for.
 */
package com.weltevex.adpush;

import android.view.View;
import android.view.View.OnClickListener;

// 展开或收起应用描述
final class MoreClickListener implements OnClickListener {

    final MActivity activity;

    MoreClickListener(MActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MActivity.toggleDescription(activity);
    }
}
