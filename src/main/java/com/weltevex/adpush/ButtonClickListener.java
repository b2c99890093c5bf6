/*
 * Runs one of three actions for an app item when its view is clicked, chosen by the type fixed at
 * construction. Type values other than 1, 2 and 3 do nothing.
 */
package com.weltevex.adpush;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * type 1: 在详情页显示该应用; 2: 下载安装该应用; 3: 弹出更多应用
 */
final class ButtonClickListener implements OnClickListener {

    final MActivity activity;
    private final AdItem item;
    private final int type;

    ButtonClickListener(MActivity activity, AdItem item, int type) {
        this.activity = activity;
        this.item = item;
        this.type = type;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
        case 1:
            // currentApp is set before bindApp. ItemListLoader reads currentApp for the list URL,
            // so the next list load follows the new item.
            activity.currentApp = item;
            activity.bindApp(activity, item.getPackageName());
            // Posted to the view's queue, so the scroll runs after this click's handling has
            // finished.
            activity.scrollView.post(new ScrollTopRunnable(activity));
            break;
        case 2:
            activity.downloader.startDownload(item.getPackageName(), item.getTitle(),
                    item.getDownloadUrl());
            break;
        case 3:
            activity.showWindow(v);
            break;
        }
    }
}
