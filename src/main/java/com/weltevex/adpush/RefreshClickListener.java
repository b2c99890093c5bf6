package com.weltevex.adpush;

import android.view.View;
import android.view.View.OnClickListener;

// 显示更多精彩应用：加载下一页
final class RefreshClickListener implements OnClickListener {

    final MActivity activity;

    RefreshClickListener(MActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.retryButton.setVisibility(View.GONE);
        activity.footerProgress.setVisibility(View.VISIBLE);
        activity.popupThread = new Thread(new ItemListLoader(activity));
        activity.popupThread.start();
    }
}
