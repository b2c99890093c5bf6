/*
 * Builds one fixed list row in code: a 53dp icon pinned left, a vertical title and description
 * column placed to its right, and a fixed-size install button pinned right, all centred
 * vertically. Each child carries a fixed id, so a caller can find and fill the icon, title,
 * description and button with findViewById. The text column is positioned against the icon's id.
 */
package com.weltevex.adpush;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class AdItemView extends RelativeLayout {
	public AdItemView(Context context) {
		super(context);
		setId(842290805);
		int padding = UiHelper.dpToPx(context, 7.0F);
		setPadding(0, padding, 0, padding);
		setBackgroundColor(Color.WHITE);
		// Blocking descendant focus, with every child also set non-focusable, keeps the button and
		// texts from taking focus, so the whole row stays the single focus and click target inside
		// a list.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(UiHelper.dpToPx(context, 53.0F),
				UiHelper.dpToPx(context, 53.0F));
		iconParams.leftMargin = UiHelper.dpToPx(context, 10.0F);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView imageView = new ImageView(context);
		imageView.setId(842290804);
		imageView.setImageDrawable(UiHelper.loadImage(context, "sc_circle.png"));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setFocusable(false);
		addView(imageView, iconParams);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(context);
		title.setId(842290800);
		title.setPadding(0, 0, 0, 10);
		// Both text lines are capped at 150dp, kept to one line and ellipsized at the end, so long
		// text is cut off instead of running under the button on the right.
		title.setMaxWidth(UiHelper.dpToPx(context, 150.0F));
		title.setTextSize(18.0F);
		title.setSingleLine(true);
		title.setTextColor(Color.BLACK);
		title.setEllipsize(TextUtils.TruncateAt.END);
		TextView desc = new TextView(context);
		desc.setId(842290801);
		desc.setSingleLine(true);
		desc.setMaxWidth(UiHelper.dpToPx(context, 150.0F));
		desc.setTextSize(14.0F);
		desc.setEllipsize(TextUtils.TruncateAt.END);
		desc.setPadding(0, 0, 0, 3);
		linearLayout.addView(title);
		linearLayout.addView(desc);
		linearLayout.setFocusable(false);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The 7dp vertical padding value is reused as the gap between the icon and the text
		// column.
		textParams.leftMargin = padding;
		// RIGHT_OF points at the icon's id, so the two ids must match; if the icon's id is changed
		// alone, the column loses its anchor and no longer sits right of the icon.
		textParams.addRule(RelativeLayout.RIGHT_OF, 842290804);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(linearLayout, textParams);

		Button button = new Button(context);
		button.setText("立即安装");
		button.setTextColor(Color.WHITE);
		button.setPadding(1, 1, 1, 1);
		button.setTextSize(12.0F);
		button.setGravity(Gravity.CENTER);
		button.setFocusable(false);
		button.setBackgroundDrawable(UiHelper.loadImage(context, "item_btn.png"));
		button.setId(842290802);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(UiHelper.dpToPx(context, 73.0F),
				UiHelper.dpToPx(context, 23.0F));
		buttonParams.rightMargin = UiHelper.dpToPx(context, 10.0F);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(button, buttonParams);
	}
}
