/*
 * Supplies the rows of the popup list from the activity's popupItems, reusing a recycled row or
 * building a new AdItemView. Each row shows the item's title and brief, a button that starts the
 * item's download, and its logo. The logo is set from the image loader's bitmap when one is
 * returned; otherwise the placeholder shows until the callback sets the loaded image.
 */
package com.weltevex.adpush;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 弹窗列表的适配器，每行一个AdItemView
 */
final class AdListAdapter extends BaseAdapter {

    final MActivity activity;

    AdListAdapter(MActivity activity, ListView listView) {
        this.activity = activity;
        // Row taps go to the activity itself, registered once when the adapter is made.
        listView.setOnItemClickListener(activity);
    }

    @Override
    public final int getCount() {
        return activity.popupItems.size();
    }

    @Override
    public final Object getItem(int position) {
        return activity.popupItems.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Positions serve as ids, so ids are not stable when popupItems changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : new AdItemView(activity);
        AdItem item = activity.popupItems.get(position);
        ((TextView) row.findViewById(842290800)).setText(item.getTitle());
        ((TextView) row.findViewById(842290801)).setText(item.getBrief());
        // Type 2 makes the button download this item. A new listener is set on every bind,
        // replacing the recycled row's old one, so the button always acts on the row's current
        // item.
        row.findViewById(842290802).setOnClickListener(new ButtonClickListener(activity, item, 2));
        ImageView icon = (ImageView) row.findViewById(842290804);
        Bitmap bitmap = activity.imageLoader.loadBitmap(item.getLogo(),
                new ItemImageCallback(activity, icon));
        // With no bitmap returned, the placeholder shows for now; ItemImageCallback sets the icon
        // when onBitmapLoaded fires.
        if (bitmap == null) {
            icon.setImageDrawable(activity.placeholderDrawable);
        } else {
            icon.setImageBitmap(bitmap);
        }
        return row;
    }
}
