/*
 * Builds, entirely in code, a full-screen white screen for one item: a 46dp title bar, then a
 * scroll view whose single column holds a header with an icon, three text lines, a button and
 * rating stars, a banner, a heading row, a text block, two side-by-side image slots, a footer row,
 * a divider, a section label, a loading row and an initially hidden list. A 49dp button bar is
 * pinned to the bottom. The constructor reads display metrics first because the image-slot sizes
 * depend on the computed width. Views that receive content get fixed ids for findViewById; their
 * text and images are not set here.
 */
package com.weltevex.adpush;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class AdPushView extends RelativeLayout {

    /**
     * screen width
     */
    private int mWidth;

    /**
     * screen height
     */
    private int mHeight;


    public AdPushView(Context context) {
        super(context);

        // Metrics of the default display; widthPixels and heightPixels are in physical pixels.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(dm);

        float density = dm.density;

        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;

        // Widths of 320 or less are multiplied by the density and rounded up: 320 at density 1.5
        // becomes 480, and 240 at 0.75 becomes 180. A result of 480 or more then skips the
        // fixed-height branch for the image row below.
        if (mWidth <= 320) {
            mWidth = (int) Math.ceil(mWidth * density);
            mHeight = (int) Math.ceil(mHeight * density);
        }

        // Used for the outer column: full width, height wrapped to its content.
        LayoutParams adLayout = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        setBackgroundColor(Color.WHITE);

        // Outer vertical column holding the title bar and, later, the scroll view; the bottom bar
        // is a separate child of this RelativeLayout.
        LinearLayout titleLayout = new LinearLayout(context);
        addView(titleLayout, adLayout);
        titleLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout logoLayout = new LinearLayout(context);
        // Title bar is 46dp tall; its text view is centered, single line and at most 200dp wide,
        // with its text left unset here.
        LinearLayout.LayoutParams logoLL = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                UiHelper.dpToPx(context, 46));
        logoLayout.setGravity(Gravity.CENTER);
        Drawable bgDrawable = UiHelper.loadImage(context, "top_bg.png");
        logoLayout.setBackgroundDrawable(bgDrawable);
        TextView titleText = new TextView(context);
        titleText.setMaxWidth(UiHelper.dpToPx(context, 200));
        titleText.setTextSize(20);
        titleText.setSingleLine(true);
        titleText.setTextColor(Color.BLACK);
        titleText.setId(0x12345683);
        titleText.setGravity(Gravity.CENTER);
        logoLayout.addView(titleText);
        titleLayout.addView(logoLayout, logoLL);

        RelativeLayout headLayout = new RelativeLayout(context);
        int padding1 = UiHelper.dpToPx(context, 10);
        headLayout.setPadding(padding1, padding1, padding1, padding1);
        int wc = LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, wc);
        headParams.topMargin = UiHelper.dpToPx(context, 5);
        // Icon is a fixed 66dp square at the left; FIT_XY stretches any image to exactly that
        // size, ignoring its aspect ratio.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(UiHelper.dpToPx(context,
                66), UiHelper.dpToPx(context, 66));
        rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        ImageView iconImage = new ImageView(context);
        iconImage.setId(0x01234561);
        iconImage.setScaleType(ScaleType.FIT_XY);
        headLayout.addView(iconImage, rl);

        LinearLayout appLayout = new LinearLayout(context);
        appLayout.setOrientation(LinearLayout.VERTICAL);
        TextView appName = new TextView(context);
        // First text line wraps to at most two lines within 140dp; the two text views below are
        // single-line.
        appName.setMaxWidth(UiHelper.dpToPx(context, 140));
        appName.setTextSize(15);
        appName.setMaxLines(2);
        appName.setTextColor(Color.BLACK);
        appName.setId(0x12345671);

        TextView appVersion = new TextView(context);
        appVersion.setSingleLine(true);
        appVersion.setTextSize(14);
        appVersion.setId(0x12345672);

        TextView appSize = new TextView(context);
        appSize.setSingleLine(true);
        appSize.setTextSize(14);
        appSize.setId(0x12345673);

        appLayout.addView(appName);
        appLayout.addView(appVersion);
        appLayout.addView(appSize);
        rl = new RelativeLayout.LayoutParams(wc, wc);
        // Text column sits to the right of the icon through the icon's id, so both ids must match;
        // this margin of 10 is raw pixels, not dp.
        rl.leftMargin = 10;
        rl.addRule(RelativeLayout.RIGHT_OF, 0x01234561);
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        headLayout.addView(appLayout, rl);

        LinearLayout buttonLL = new LinearLayout(context);
        buttonLL.setOrientation(LinearLayout.VERTICAL);
        // Right column: a 73dp by 23dp button with a 10px bottom margin, stacked above the rating
        // stars.
        LinearLayout.LayoutParams installParams = new LinearLayout.LayoutParams(UiHelper.dpToPx(
                context, 73), UiHelper.dpToPx(context, 23));
        installParams.setMargins(0, 0, 0, 10);
        Button installBtn = new Button(context);
        installBtn.setId(0x12345670);
        installBtn.setTextColor(Color.WHITE);
        installBtn.setTextSize(11);
        installBtn.setPadding(1, 1, 1, 1);
        installBtn.setLayoutParams(installParams);
        installBtn.setText("\u514d\u8d39\u5b89\u88c5");
        bgDrawable = UiHelper.loadImage(context, "btn_install.png");
        installBtn.setBackgroundDrawable(bgDrawable);

        Drawable d = UiHelper.loadImage(context, "m_star.png");
        // Stars are built from the star image and set up before being added to the column.
        RatingStars rs = new RatingStars(context, d);
        rs.setup();

        buttonLL.addView(installBtn);
        buttonLL.addView(rs);
        buttonLL.setPadding(5, 2, 5, 2);

        rl = new RelativeLayout.LayoutParams(wc, wc);
        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        headLayout.addView(buttonLL, rl);

        TextView advertise = new TextView(context);
        advertise.setSingleLine(true);
        advertise.setTextSize(14);
        advertise.setGravity(Gravity.CENTER);
        advertise.setTextColor(Color.WHITE);
        advertise.setId(0x12345674);
        bgDrawable = UiHelper.loadImage(context, "adwords_bg.png");
        advertise.setBackgroundDrawable(bgDrawable);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, UiHelper.dpToPx(context, 20));
        advertise.setLayoutParams(ll);

        // Scrolling column; the order of addView calls on it is the top-to-bottom order on screen.
        LinearLayout scrollContent = new LinearLayout(context);
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        scrollContent.addView(headLayout);
        // Passes the 20dp full-width params set on the banner above.
        scrollContent.addView(advertise, advertise.getLayoutParams());

        // A ScrollView takes only one direct child, so every scrolled view goes into scrollContent
        // rather than into the scroll view itself.
        ScrollView sv = new ScrollView(context);
        sv.setId(0x12345682);

        int padding = UiHelper.dpToPx(context, 4);
        LinearLayout centerLayout = new LinearLayout(context);
        bgDrawable = UiHelper.loadImage(context, "img_bg.png");
        centerLayout.setBackgroundDrawable(bgDrawable);

        LinearLayout.LayoutParams linearP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, wc);
        // Narrow widths get a fixed 266dp image row, wider ones wrap to the slots: a 320px-wide
        // screen at density 1.0 keeps mWidth at 320 and takes the fixed height.
        if (mWidth < 480) {
            linearP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    UiHelper.dpToPx(context, 266));
        }
        linearP.gravity = Gravity.CENTER;
        centerLayout.setLayoutParams(linearP);
        centerLayout.setOrientation(LinearLayout.HORIZONTAL);
        centerLayout.setPadding(0, padding, 0, padding);
        centerLayout.setGravity(Gravity.CENTER);

        // Each slot gets half the width left after three paddings, with a height of 1.6 times half
        // the width, where the half is taken by integer division first. If padding converts to 6px
        // and mWidth is 480, each slot is (480 - 18) / 2 = 231 wide by 240 * 1.6 = 384 high.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((mWidth - padding * 3) / 2,
                (int) ((mWidth / 2) * 1.6));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((mWidth - padding * 3) / 2,
                (int) ((mWidth / 2) * 1.6));

        lp1.gravity = Gravity.CENTER;
        lp2.gravity = Gravity.CENTER;

        ImageView iv1 = new ImageView(context), iv2 = new ImageView(context);

        iv1.setId(0x12345676);
        iv2.setId(0x12345677);
        iv1.setLayoutParams(lp1);

        // Only the second slot gets a 4dp left margin, giving one gap between the two; the row's
        // gravity centers the pair.
        lp2.leftMargin = UiHelper.dpToPx(context, 4);
        iv2.setLayoutParams(lp2);
        // CENTER_INSIDE scales an image down to fit its slot but never up, keeping its aspect
        // ratio.
        iv1.setScaleType(ScaleType.CENTER_INSIDE);
        iv2.setScaleType(ScaleType.CENTER_INSIDE);
        centerLayout.addView(iv1);
        centerLayout.addView(iv2);

        // Heading row: a title pinned left, and a group with id 0x12345685 holding a label and an
        // arrow image pinned right; no bottom padding is set.
        RelativeLayout headLine = new RelativeLayout(context);
        headLine.setPadding(padding1, padding1, padding1, 0);
        rl = new RelativeLayout.LayoutParams(wc, wc);
        rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(wc, wc);
        rlParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        TextView intro = new TextView(context);
        intro.setTextSize(20);
        intro.setTextColor(Color.BLACK);
        intro.setText("\u5e94\u7528\u4ecb\u7ecd");

        TextView more = new TextView(context);
        more.setId(0x12345687);
        more.setTextSize(14);
        more.setTextColor(Color.parseColor("#747879"));
        more.setText("\u66f4\u591a");

        ImageView arrow = new ImageView(context);
        arrow.setId(0x12345684);
        Drawable drawable = UiHelper.loadImage(context, "arrow_down.png");
        arrow.setImageDrawable(drawable);

        LinearLayout rll = new LinearLayout(context);
        rll.setGravity(Gravity.CENTER);
        rll.setId(0x12345685);
        rll.setOrientation(LinearLayout.HORIZONTAL);
        rll.addView(more);
        rll.addView(arrow);

        headLine.addView(intro, rl);
        headLine.addView(rll, rlParam);

        TextView info = new TextView(context);
        info.setPadding(padding1, padding1, padding1, padding1);
        info.setTextSize(14);
        // Text block is capped at four lines; content beyond that is not shown.
        info.setMaxLines(4);
        info.setTextColor(Color.parseColor("#747879"));
        info.setId(0x12345675);

        scrollContent.addView(headLine);
        scrollContent.addView(info);
        scrollContent.addView(centerLayout);

        // Footer row with raw 10px vertical padding: a 48dp by 13dp icon and a label on the left,
        // and a text view with id 0x12345686 on the right.
        RelativeLayout bottom = new RelativeLayout(context);
        bottom.setPadding(padding1, 10, padding1, 10);
        rl = new RelativeLayout.LayoutParams(wc, wc);
        rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        rlParam = new RelativeLayout.LayoutParams(wc, wc);
        rlParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        TextView safe = new TextView(context);
        safe.setTextSize(12);
        safe.setTextColor(Color.BLACK);
        // Only this second setTextColor takes effect, replacing the black set just before; the
        // same applies to the text view below.
        safe.setTextColor(Color.parseColor("#747879"));
        safe.setText("\u5b89\u5168\u8ba4\u8bc1");
        safe.setPadding(10, 0, 0, 0);

        ImageView iconSafe = new ImageView(context);
        drawable = UiHelper.loadImage(context, "safe_icon.png");

        // llParam is later reassigned to new objects; the icon added with this object keeps its
        // 48dp by 13dp size.
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(UiHelper.dpToPx(
                context, 48), UiHelper.dpToPx(context, 13));

        // The image is set as the background, so it stretches to fill the 48dp by 13dp icon size.
        iconSafe.setBackgroundDrawable(drawable);

        TextView corporation = new TextView(context);
        corporation.setId(0x12345686);
        corporation.setTextSize(12);
        corporation.setTextColor(Color.BLACK);
        corporation.setText("\u51fa\u54c1\u65b9");
        corporation.setTextColor(Color.parseColor("#747879"));

        rll = new LinearLayout(context);
        rll.setOrientation(LinearLayout.HORIZONTAL);
        rll.setGravity(Gravity.CENTER);
        rll.addView(iconSafe, llParam);
        rll.addView(safe);

        bottom.addView(rll, rl);
        bottom.addView(corporation, rlParam);

        scrollContent.addView(bottom);

        LinearLayout line = new LinearLayout(context);
        // Full-width 5dp strip showing a line image as its background.
        llParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, UiHelper.dpToPx(context,
                5));
        Drawable bg = UiHelper.loadImage(context, "safe_line.png");

        line.setBackgroundDrawable(bg);
        line.setLayoutParams(llParam);
        scrollContent.addView(line);

        LinearLayout moreLayout = new LinearLayout(context);
        TextView moreText = new TextView(context);
        moreText.setTextSize(16);
        moreText.setTextColor(Color.BLACK);
        moreText.setText("\u66f4\u591a\u7cbe\u5f69\u63a8\u8350");
        moreLayout.addView(moreText);
        moreLayout.setPadding(padding1, 0, 0, 0);

        scrollContent.addView(moreLayout);

        // These 42dp full-width params go to the trailing spacer added after the list.
        llParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, UiHelper.dpToPx(context,
                42));

        LinearLayout spacer = new LinearLayout(context);
        spacer.setBackgroundColor(Color.WHITE);
        LinearLayout loadingLayout = new LinearLayout(context);
        loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
        loadingLayout.setGravity(Gravity.CENTER);
        // scrollContent is a LinearLayout, so on addView these RelativeLayout params are converted
        // to LinearLayout ones, keeping the full width and wrapped height.
        rl = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        loadingLayout.setLayoutParams(rl);
        loadingLayout.setPadding(0, 10, 0, 10);
        loadingLayout.setId(0x12345678);

        // Shown while content loads. The app list below starts GONE, so the loading row is what
        // is visible at first.
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        progressBar.setMax(10000);
        loadingLayout.addView(progressBar);

        LinearLayout appListLayout = new LinearLayout(context);
        appListLayout.setOrientation(LinearLayout.VERTICAL);
        rl = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        appListLayout.setLayoutParams(rl);
        appListLayout.setPadding(0, 10, 0, 10);
        appListLayout.setId(0x12345679);
        // While GONE the list takes no space, so the spacer sits right after the loading row.
        appListLayout.setVisibility(View.GONE);

        // Order in the column: loading row, app list, then the trailing spacer.
        scrollContent.addView(loadingLayout);
        scrollContent.addView(appListLayout);
        scrollContent.addView(spacer, llParam);
        sv.addView(scrollContent);
        // Added without params, so the vertical column gives the scroll view full width and
        // wrapped height.
        titleLayout.addView(sv);

        // Bottom bar: cancel on the left, install on the right, following addView order.
        LinearLayout bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Horizontal padding is raw 7px, while the button sizes are in dp.
        bottomLayout.setPadding(7, 0, 7, 0);
        bottomLayout.setGravity(Gravity.CENTER);
        // The listener is on the bar itself, and AdClickListener.onClick has an empty body; taps
        // on either button are handled by that button, not by this listener.
        bottomLayout.setOnClickListener(new AdClickListener(this));
        bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        bg = UiHelper.loadImage(context, "bottom_bg.png");
        bottomLayout.setBackgroundDrawable(bg);
        llParam = new LinearLayout.LayoutParams(UiHelper.dpToPx(context, 143),
                UiHelper.dpToPx(context, 36));
        Button installButton = new Button(context);
        installButton.setId(0x12345680);
        installButton.setText("\u514d\u8d39\u5b89\u88c5");
        installButton.setPadding(1, 1, 1, 1);
        installButton.setTextColor(Color.WHITE);
        installButton.setGravity(Gravity.CENTER);
        bg = UiHelper.loadImage(context, "bottom_btn_install.png");
        installButton.setBackgroundDrawable(bg);

        // The 10dp gap between the two 143dp by 36dp buttons comes only from the install button's
        // left margin.
        llParam.leftMargin = UiHelper.dpToPx(context, 10);
        installButton.setLayoutParams(llParam);

        Button cancelButton = new Button(context);
        cancelButton.setId(0x12345681);
        cancelButton.setText("\u53d6\u6d88");
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setPadding(1, 1, 1, 1);
        cancelButton.setGravity(Gravity.CENTER);
        bg = UiHelper.loadImage(context, "bottom_btn_cancel.png");
        cancelButton.setBackgroundDrawable(bg);
        cancelButton.setLayoutParams(new LinearLayout.LayoutParams(UiHelper.dpToPx(context, 143),
                UiHelper.dpToPx(context, 36)));
        bottomLayout.addView(cancelButton);
        bottomLayout.addView(installButton);

        // The bar is 49dp tall and anchored to the bottom; as the last child added, it is drawn
        // over the column wherever the two overlap.
        rl = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, UiHelper.dpToPx(context, 49));
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(bottomLayout, rl);
    }
}
