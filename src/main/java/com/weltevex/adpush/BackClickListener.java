/*
 * When clicked, closes the popup of more apps through the activity's dismissPopup.
 */
package com.weltevex.adpush;

import android.view.View;
import android.view.View.OnClickListener;

// 关闭更多应用的弹窗
final class BackClickListener implements OnClickListener {

    final MActivity activity;

    BackClickListener(MActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.dismissPopup();
    }
}
