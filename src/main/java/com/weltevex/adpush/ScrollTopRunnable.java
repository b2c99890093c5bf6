/*
 * Scrolls the activity's scrollView back to the top-left corner when run. It is posted after a new
 * app is bound.
 */
package com.weltevex.adpush;

// 详情页滚回顶部
final class ScrollTopRunnable implements Runnable {

    final MActivity activity;

    ScrollTopRunnable(MActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.scrollView.scrollTo(0, 0);
    }
}
