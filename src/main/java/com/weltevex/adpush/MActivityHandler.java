package com.weltevex.adpush;

import android.os.Handler;
import android.os.Message;

final class MActivityHandler extends Handler {
	MActivityHandler(MActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.loadingLayout.setVisibility(8);
			activity.contentLayout.setVisibility(0);

			activity.contentLayout.removeAllViews();
			MActivity.addAppItems(activity, activity.remoteApps, activity.contentLayout);

			break;
		case 1:
			activity.loadingLayout.setVisibility(8);
			activity.contentLayout.setVisibility(8);
			break;
		case 3:
			activity.currentPage = activity.currentPage + 1;
			activity.popupItems.addAll(activity.cachedApps);
			activity.popupLayout.setVisibility(8);
			activity.popupAdapter.notifyDataSetChanged();
			if(activity.popupItems.size() < activity.pendingIndex){
				activity.retryButton.setVisibility(0);
				activity.footerProgress.setVisibility(8);

			}else{
				activity.listView.removeFooterView(activity.footerLayout);
			}
			break;
		case 4:
			activity.retryButton.setVisibility(0);
			activity.footerProgress.setVisibility(8);
			if (activity.popupItems.isEmpty()) {
				activity.popupLayout.setVisibility(8);
			}
			break;
		}
	}
	final MActivity activity;
}
