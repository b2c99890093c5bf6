/*
 * Background task that fetches the current app's recommended list, a JSON array of app objects,
 * and fills pageApps with the page given by currentPage. It reports to uiHandler with message 3 on
 * success, and with 4 when the content is blank or anything throws.
 */
package com.weltevex.adpush;

import org.json.JSONArray;

/**
 * 取得当前应用的推荐列表中第currentPage页（每页十个）应用，放入pageApps
 */
final class ItemListLoader implements Runnable {

    static final int PAGE_SIZE = 10;

    final MActivity activity;

    ItemListLoader(MActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            String content = UiHelper.fetchText(activity, activity.currentApp.getPrimaryList());
            if (UiHelper.isBlank(content)) {
                activity.uiHandler.sendEmptyMessage(4);
                return;
            }
            JSONArray array = new JSONArray(content);
            // totalApps and pageApps change together under the activity's lock, so readers holding
            // the same lock never see a half-filled page.
            synchronized (activity.lock) {
                activity.totalApps = array.length();
                activity.pageApps.clear();
                // Page n covers indexes from n*10 up to min(length, (n+1)*10). For example, 23
                // apps on page 2 gives indexes 20 to 22, so three items. A page past the end
                // leaves pageApps empty but still sends 3.
                int end = Math.min(array.length(), (activity.currentPage + 1) * PAGE_SIZE);
                for (int i = activity.currentPage * PAGE_SIZE; i < end; i++) {
                    activity.pageApps.add(new AdItem(array.getString(i)));
                }
            }
            activity.uiHandler.sendEmptyMessage(3);
        } catch (Exception e) {
            activity.uiHandler.sendEmptyMessage(4);
        }
    }
}
