/*
 * Click listener that keeps the AdPushView it was created for; its onClick performs no action.
 */
package com.weltevex.adpush;

import android.view.View;
import android.view.View.OnClickListener;

final class AdClickListener implements OnClickListener {

    final AdPushView adView;

    AdClickListener(AdPushView adPushView) {
        adView = adPushView;
    }

    @Override
    public final void onClick(View v) {
    }
}
