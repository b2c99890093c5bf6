/*
 * Swaps the load-more button for the footer progress bar and starts an ItemListLoader on a new
 * thread, kept in popupThread. The page loaded is whatever currentPage holds at that moment.
 */
package com.weltevex.adpush;

import android.view.View;
import android.view.View.OnClickListener;

// 显示更多精彩应用：加载下一页
final class LoadMoreClickListener implements OnClickListener {

    final MActivity activity;

    LoadMoreClickListener(MActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.loadMoreButton.setVisibility(View.GONE);
        activity.footerProgress.setVisibility(View.VISIBLE);
        activity.popupThread = new Thread(new ItemListLoader(activity));
        activity.popupThread.start();
    }
}
