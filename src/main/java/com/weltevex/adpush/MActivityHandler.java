/*
 * Applies background load results to MActivity's views on the handler's thread, switching on
 * msg.what. Code 0 shows the main list from remoteApps and 1 hides it. Code 3 appends pageApps to
 * the popup list, and 4 restores the load-more button. The sender must fill those fields before
 * posting.
 */
package com.weltevex.adpush;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class MActivityHandler extends Handler {
	MActivityHandler(MActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.loadingLayout.setVisibility(View.GONE);
			activity.contentLayout.setVisibility(View.VISIBLE);

			activity.contentLayout.removeAllViews();
			MActivity.addAppItems(activity, activity.remoteApps, activity.contentLayout);

			break;
		case 1:
			activity.loadingLayout.setVisibility(View.GONE);
			activity.contentLayout.setVisibility(View.GONE);
			break;
		case 3:
			activity.currentPage = activity.currentPage + 1;
			activity.popupItems.addAll(activity.pageApps);
			activity.popupLoadingLayout.setVisibility(View.GONE);
			activity.popupAdapter.notifyDataSetChanged();
			// The load-more footer stays while fewer items than totalApps are shown; once all have
			// been loaded, it is removed from the list.
			if(activity.popupItems.size() < activity.totalApps){
				activity.loadMoreButton.setVisibility(View.VISIBLE);
				activity.footerProgress.setVisibility(View.GONE);

			}else{
				activity.listView.removeFooterView(activity.footerLayout);
			}
			break;
		case 4:
			activity.loadMoreButton.setVisibility(View.VISIBLE);
			activity.footerProgress.setVisibility(View.GONE);
			if (activity.popupItems.isEmpty()) {
				activity.popupLoadingLayout.setVisibility(View.GONE);
			}
			break;
		}
	}
	final MActivity activity;
}
