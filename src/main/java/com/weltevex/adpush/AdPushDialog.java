/*
 * Builds a full-screen white vertical panel entirely in code, stacking children top to bottom in
 * the order they are added: a title bar with a close icon and a centered heading, a prompt banner,
 * a section label, a centered loading spinner, and a list whose footer holds a wide button with a
 * hidden spinner. Interactive parts get fixed ids in the 0x2234568x range for findViewById
 * lookups. Images are loaded by file name through UiHelper.loadImage, and sizes are converted with
 * UiHelper.dpToPx.
 */
package com.weltevex.adpush;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * popup layout with a list of recommended apps
 */
public final class AdPushDialog extends LinearLayout {
    /**
     * Parsed with Color.parseColor when the list is built, so it must stay in a format that method
     * accepts or construction throws IllegalArgumentException.
     */
    public static String whiteColor = "#FFFFFF";

    public static String lightGrayColor = "#EFF2F2";

    public static String darkTextColor = "#6D7A86";

    /**
     * Read only inside the constructor, as is moreTitle, so changing these static values affects
     * panels built afterwards, not existing ones.
     */
    public static String promptText = "\t免费安装任意一款应用软件后，近期本应用将不再显示任何推荐消息。";

    public static String moreTitle = "更多精彩应用推荐";

    public AdPushDialog(Context context) {
        super(context);
        int wc = LayoutParams.WRAP_CONTENT;
        int fp = LayoutParams.FILL_PARENT;

        // set white background
        setLayoutParams(new LinearLayout.LayoutParams(fp, fp));
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        this.setBackgroundColor(Color.WHITE);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        // add custom title bar
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // Title bar is 46dp tall and spans the width; the close icon and heading are positioned
        // inside it with RelativeLayout rules.
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, UiHelper.dpToPx(context, 46)));
        relativeLayout.setBackgroundDrawable(UiHelper.loadImage(context, "top_bg.png"));

        // close icon
        ImageView imageViewClose = new ImageView(context);
        // Fixed id so the close icon can be found with findViewById on the panel.
        imageViewClose.setId(0x22345680);
        imageViewClose.setBackgroundDrawable(UiHelper.loadImage(context, "pop_back.png"));

        // header text
        TextView textViewTitle = new TextView(context);
        textViewTitle.setText("温馨提示");
        textViewTitle.setTextSize(20);
        textViewTitle.setTextColor(Color.BLACK);

        RelativeLayout.LayoutParams layoutParamsTitleImageView = new RelativeLayout.LayoutParams(
                UiHelper.dpToPx(context, 26), UiHelper.dpToPx(context, 26));
        // 26dp square icon pinned to the left edge, vertically centered, 13dp in from the edge;
        // the heading is centered over the whole bar independently of it.
        layoutParamsTitleImageView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParamsTitleImageView.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsTitleImageView.leftMargin = UiHelper.dpToPx(context, 13);
        relativeLayout.addView(imageViewClose, layoutParamsTitleImageView);

        RelativeLayout.LayoutParams layoutParamsTitleTextView = new RelativeLayout.LayoutParams(wc,
                wc);
        layoutParamsTitleTextView.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(textViewTitle, layoutParamsTitleTextView);

        addView(relativeLayout);

        // main description
        TextView textViewFreeInstallTip = new TextView(context);
        // Fixed 60dp height: the banner does not grow with its text, so prompt text taller than
        // that minus the 7dp vertical padding is cut off.
        textViewFreeInstallTip.setLayoutParams(new LinearLayout.LayoutParams(fp, UiHelper.dpToPx(
                context, 60)));
        textViewFreeInstallTip.setText(promptText);
        textViewFreeInstallTip.setTextSize(16);
        textViewFreeInstallTip.setTextColor(Color.parseColor("#2DAFD7"));
        textViewFreeInstallTip.setBackgroundColor(Color.parseColor("#FAFEEB"));
        int horizontalPadding = UiHelper.dpToPx(context, 13);
        int verticalPadding = UiHelper.dpToPx(context, 7);
        textViewFreeInstallTip.setPadding(horizontalPadding, verticalPadding, horizontalPadding,
                verticalPadding);

        addView(textViewFreeInstallTip);

        // more title
        TextView textViewMoreTitle = new TextView(context);
        textViewMoreTitle.setLayoutParams(new LinearLayout.LayoutParams(fp, UiHelper.dpToPx(context,
                20)));
        textViewMoreTitle.setText(moreTitle);
        textViewMoreTitle.setTextSize(14);
        textViewMoreTitle.setTextColor(Color.WHITE);
        textViewMoreTitle.setBackgroundDrawable(UiHelper.loadImage(context, "adwords_bg.png"));
        textViewMoreTitle.setGravity(Gravity.CENTER);

        addView(textViewMoreTitle);

        // loading progress
        LinearLayout linearLayoutProgress = new LinearLayout(context);
        // Spinner holder with a fixed id; its gravity centers the spinner within its own full-size
        // area.
        linearLayoutProgress.setId(0x22345683);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(wc, wc));
        progressBar.setMax(10000);
        linearLayoutProgress.addView(progressBar);

        LinearLayout.LayoutParams layoutParamsProgressLayout = new LinearLayout.LayoutParams(fp, fp);
        linearLayoutProgress.setGravity(Gravity.CENTER);
        addView(linearLayoutProgress, layoutParamsProgressLayout);

        // list view for more recommended apps
        ListView listViewMoreRec = new ListView(context);
        listViewMoreRec.setId(0x22345682);
        listViewMoreRec.setDivider(UiHelper.loadImage(context, "tj_line.png"));
        // A transparent cache hint and zero fading edge keep the list from drawing a tinted
        // background or edge shadow over the white background while scrolling.
        listViewMoreRec.setCacheColorHint(Color.TRANSPARENT);
        listViewMoreRec.setFadingEdgeLength(0);
        listViewMoreRec.setBackgroundColor(Color.parseColor(whiteColor));

        LinearLayout.LayoutParams layoutParamsList = new LinearLayout.LayoutParams(fp, fp);
        // Weight 1 makes the list share the column's remaining height during LinearLayout
        // measurement.
        layoutParamsList.weight = 1.0f;
        addView(listViewMoreRec, layoutParamsList);

        // load more button
        RelativeLayout relativeLayoutLoadMore = new RelativeLayout(context);
        relativeLayoutLoadMore.setId(0x22345684);
        relativeLayoutLoadMore
                .setBackgroundDrawable(UiHelper.loadImage(context, "bottom_bg.png"));
        // A ListView footer is laid out by the list, which uses AbsListView.LayoutParams, hence
        // that type here instead of LinearLayout params; the row is 49dp tall.
        relativeLayoutLoadMore.setLayoutParams(new AbsListView.LayoutParams(fp, UiHelper.dpToPx(
                context, 49)));
        relativeLayoutLoadMore.setGravity(Gravity.CENTER);

        Button buttonLoadMore = new Button(context);
        // Button is a fixed 300dp by 36dp and gets no click handler here.
        buttonLoadMore.setLayoutParams(new RelativeLayout.LayoutParams(
                UiHelper.dpToPx(context, 300), UiHelper.dpToPx(context, 36)));
        buttonLoadMore.setId(0x22345681);
        buttonLoadMore.setTextColor(Color.WHITE);
        buttonLoadMore.setPadding(1, 1, 1, 1);
        buttonLoadMore.setText("显示更多精彩应用");
        buttonLoadMore.setBackgroundDrawable(UiHelper.loadImage(context, "pop_bottom_btn.png"));

        ProgressBar progressBarLoadMore = new ProgressBar(context);
        progressBarLoadMore.setId(0x22345685);
        progressBarLoadMore.setLayoutParams(new RelativeLayout.LayoutParams(wc, wc));
        progressBarLoadMore.setMax(10000);

        relativeLayoutLoadMore.addView(buttonLoadMore);
        // Footer spinner starts GONE, so only the button shows and the spinner takes no layout
        // space.
        progressBarLoadMore.setVisibility(View.GONE);
        relativeLayoutLoadMore.addView(progressBarLoadMore);

        // Footer is attached before any adapter is set on the list; on older Android versions
        // calling addFooterView after setAdapter throws.
        listViewMoreRec.addFooterView(relativeLayoutLoadMore);
    }
}
