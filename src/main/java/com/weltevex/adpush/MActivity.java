package com.weltevex.adpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MActivity extends Activity implements AdapterView.OnItemClickListener,
        Runnable {
    Context context;
    WebView webView;
    private FrameLayout rootLayout;
    ProgressBar progressBar;
    int mode = 1;
    String title;
    String appId;
    AppDownloader downloader;
    String packageName = "";
    // 当前显示的应用
    AdItem currentApp;

    // 关于应用的基本信息
    TextView titleView, vendorView;
    ImageView iconView, arrowView;
    TextView summaryView;
    TextView expandView, versionView;
    TextView sizeView;
    Button installButton;
    TextView introView;
    ImageView shot1View, shot2View;
    TextView descriptionView;
    LinearLayout expandLayout, loadingLayout, contentLayout;
    Button bottomInstallButton, cancelButton;
    ScrollView scrollView;

    // 其它应用的信息列表
    ListView listView;
    AdListAdapter popupAdapter;
    PopupWindow popupWindow;
    ProgressBar footerProgress;
    RelativeLayout footerLayout;
    Button loadMoreButton;
    Thread popupThread;
    private ImageView closeView;
    Drawable placeholderDrawable;
    boolean expanded = false;
    AdPushView detailView;
    LinearLayout popupLoadingLayout;
    AdPushDialog popupView;

    // 自定义ImageLoader对象
    ImageLoader imageLoader;

    // run()中解析得到的应用列表
    List<AdItem> remoteApps = new ArrayList<AdItem>();
    // popup列表中显示的应用
    List<AdItem> popupItems = new ArrayList<AdItem>();
    List<AdItem> pageApps = new ArrayList<AdItem>();
    int totalApps;
    // popup列表中已显示的页数
    int currentPage;
    Object lock = new Object();
    Handler uiHandler = new MActivityHandler(this);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        context = this;
        downloader = new AppDownloader(this, this.getApplicationContext());
        placeholderDrawable = UiHelper.loadImage(context, "sc_circle.png");
        imageLoader = ImageLoader.getInstance(this.getApplicationContext());

        Intent intent = getIntent();
        applyIntent(intent);

    }

    private void applyIntent(Intent intent) {
        String action = intent.getAction();
        String url = intent.getStringExtra("adurl");
        boolean local = intent.getBooleanExtra("localfile", false);
        title = intent.getStringExtra("title");

        SdkManager.initConfig(this, null, true, 2);

        if ("ShowWebApp".equals(action)) {
            packageName = intent.getStringExtra("pkg");
            if(local) {
                if (null == detailView) {
                    detailView = new AdPushView(this);

                    titleView = (TextView) detailView
                            .findViewById(305419907);

                    vendorView = (TextView) detailView
                            .findViewById(305419910);

                    iconView = (ImageView) detailView
                            .findViewById(19088737);

                    arrowView = (ImageView) detailView
                            .findViewById(305419908);

                    summaryView = (TextView) detailView
                            .findViewById(305419889);

                    expandView = (TextView) detailView
                            .findViewById(305419911);

                    versionView = (TextView) detailView
                            .findViewById(305419890);

                    sizeView = (TextView) detailView
                            .findViewById(305419891);

                    installButton = (Button) detailView
                            .findViewById(305419888);

                    introView = (TextView) detailView
                            .findViewById(305419892);

                    shot1View = (ImageView) detailView
                            .findViewById(305419894);

                    shot2View = (ImageView) detailView
                            .findViewById(305419895);

                    descriptionView = (TextView) detailView
                            .findViewById(305419893);

                    expandLayout = (LinearLayout) detailView
                            .findViewById(305419909);

                    loadingLayout = (LinearLayout) detailView
                            .findViewById(305419896);

                    contentLayout = (LinearLayout) detailView
                            .findViewById(305419897);

                    bottomInstallButton = (Button) detailView
                            .findViewById(305419904);

                    cancelButton = (Button) detailView
                            .findViewById(305419905);

                    scrollView = (ScrollView) detailView
                            .findViewById(305419906);

                    setContentView(detailView);
                }

                bindApp(this, packageName);

                try {
                    Intent adIntent = new Intent();
                    Class clickService = SdkManager.getServiceClass(this.getApplicationContext());
                    adIntent.setClass(this.getApplicationContext(), clickService);
                    adIntent.putExtra("type", "adclick");
                    adIntent.putExtra("url", url);
                    startService(adIntent);
                } catch (Exception ex) {
                    SdkManager.getInstance(this).loadConfig();
                }
            }else {
                setTitle(title);
                rootLayout = new FrameLayout(this);
                rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
                rootLayout.setBackgroundColor(0xFF444444);

                webView = new WebView(this);
                webView.setId(88);
                webView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.FILL_PARENT));
                webView.setVisibility(View.INVISIBLE);

                WebViewConfigurator.prepare();

                progressBar = new ProgressBar(this);
                progressBar.setEnabled(true);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER));

                rootLayout.addView(webView);
                rootLayout.addView(progressBar);
                setContentView(rootLayout);

                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);

                webView.clearCache(true);
                webView.clearFormData();
                webView.clearHistory();

                WebSettings ws = webView.getSettings();
                ws.setUserAgentString(null);
                ws.setJavaScriptEnabled(true);
                ws.setJavaScriptCanOpenWindowsAutomatically(true);
                ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

                ws.setDatabaseEnabled(true);

                File dir = this.getApplicationContext().getDir("database",
                        Context.MODE_PRIVATE);
                ws.setDatabasePath(dir.getPath());

                WebViewConfigurator.applyCacheSettings(ws);

                WebViewConfigurator.applyProxySettings(ws);

                // 为WebView注册Java的运行环境
                webView.addJavascriptInterface(new Js(this, uiHandler),
                        "adview");

                webView.requestFocus(View.FOCUS_DOWN);

                if (!Build.VERSION.RELEASE.startsWith("1.")) {
                    webView.setWebChromeClient(new QuotaWebChromeClient());
                }

                webView.setWebViewClient(new AdWebViewClient(this));
                webView.setDownloadListener(new AdDownloadListener(this));

                loadUrlOn(webView, url);
            }
        }
    }

    public final void loadUrlOn(WebView webview, String url) {
        runOnUiThread(new LoadUrlRunnable(this, webview, url));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (webView == null) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                if (popupThread != null) {
                    popupThread.interrupt();
                }

                return true;
            }else {
                return super.onKeyDown(keyCode, event);
            }
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return super.onKeyDown(keyCode, event);
            } else {
                return false;
            }
        }
    }

    String parseLoadUrl(String url) {
        if (url == null || !url.startsWith("load://")) {
            return url;
        }

        appId = "";
        url = url.substring(7);
        String[] params = url.split(";");
        if (params.length == 2) {
            appId = params[0];
            url = params[1];
        } else if (params.length == 3) {
            try {
                title = URLDecoder.decode(params[0], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Ignore
            }
            appId = params[1];
            url = params[2];
        } else if (params.length == 4) {
            try {
                title = URLDecoder.decode(params[0], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Ignore
            }
            appId = params[1];
            url = params[2];
            String token = params[3];

            if (!UiHelper.isBlank(token) && !UiHelper.isBlank(appId)) {
                AdRecord record = new AdRecord(context, appId);
                record.setToken(token);
                record.recordEvent("appdown");
            }
        }
        return url;
    }

    public final void bindApp(Context context, String pkg) {
        // 尚无当前应用时从本地的.ad文件读取
        if (null == currentApp) {
            String dir = String.valueOf(PushConfig.getFilesDir(context));
            String fileName = new StringBuilder(dir).append("/").append(pkg).append(".ad").toString();

            final File file = new File(fileName);
            if (file.exists()) {
                String text = UiHelper.readFile(getApplicationContext(), file.getName());
                currentApp = new AdItem(text);
            }
        }

        Bitmap cachedBitmap = ImageLoader.getCachedBitmap(getApplicationContext(), currentApp.getLogo());
        if (cachedBitmap == null) {
            cachedBitmap = imageLoader.loadBitmap(currentApp.getLogo(), new ItemImageCallback(this, iconView));
            if (cachedBitmap == null) {
                iconView.setImageDrawable(placeholderDrawable);
            } else {
                iconView.setImageBitmap(cachedBitmap);
            }
        } else {
            iconView.setImageBitmap(cachedBitmap);
        }

        titleView.setText(currentApp.getTitle());
        summaryView.setText(currentApp.getTitle2());
        versionView.setText("版本 " + currentApp.getVersionName());
        vendorView.setText(currentApp.getProduct() + "官方出品");
        sizeView.setText("大小 " + currentApp.getFilesize());

        ButtonClickListener installListener = new ButtonClickListener(this, currentApp, 2);
        installButton
                .setOnClickListener(installListener);
        bottomInstallButton.setOnClickListener(installListener);

        cancelButton
                .setOnClickListener(new ButtonClickListener(this, currentApp, 3));
        introView.setText(currentApp.getBrief());

        if (currentApp.getShowImages().size() >= 2) {
            Bitmap cachedBitmap0 = ImageLoader.getCachedBitmap(getApplicationContext(), currentApp.getShowImages().get(0));
            if (cachedBitmap0 == null) {
                cachedBitmap0 = imageLoader.loadBitmap(currentApp.getShowImages().get(0),
                        new ItemImageCallback(this, shot1View));

                if (cachedBitmap0 == null) {
                    shot1View.setImageDrawable(placeholderDrawable);
                } else {
                    shot1View.setImageBitmap(cachedBitmap0);
                }
            } else {
                shot1View.setImageBitmap(cachedBitmap0);
            }

            cachedBitmap0 = ImageLoader.getCachedBitmap(getApplicationContext(), currentApp.getShowImages().get(1));
            if (cachedBitmap0 == null) {
                cachedBitmap0 = imageLoader.loadBitmap(currentApp
                        .getShowImages().get(1), new ItemImageCallback(this, shot2View));

                if (cachedBitmap0 == null) {
                    shot2View.setImageDrawable(placeholderDrawable);
                } else {
                    shot2View.setImageBitmap(cachedBitmap0);
                }
            } else {
                shot2View.setImageBitmap(cachedBitmap0);
            }
        } else {
            shot1View.setImageDrawable(placeholderDrawable);
            shot2View.setImageDrawable(placeholderDrawable);
        }

        if (null != currentApp.getDesc()
                && !"".equals(currentApp.getDesc().trim())) {
            descriptionView.setText(Html.fromHtml(currentApp.getDesc()));
        } else {
            descriptionView.setText("");
        }

        expanded = false;
        expandView.setText("更多");
        descriptionView.setMaxLines(4);
        final Drawable img = UiHelper.loadImage(getApplicationContext(),
                "arrow_down.png");
        arrowView.setImageDrawable(img);

        expandLayout.setOnClickListener(new MoreClickListener(this));
        Thread thread = new Thread(this);
        thread.start();
    }

    public final WebView getWebView() {
        return this.webView;
    }

    public void showWindow(View v) {
        if (popupView == null) {
            popupView = new AdPushDialog(this);
            closeView = (ImageView) popupView.findViewById(573855360);
            closeView.setOnClickListener(new BackClickListener(this));

            listView = (ListView) popupView.findViewById(573855362);
            popupLoadingLayout = (LinearLayout) popupView.findViewById(573855363);
            footerLayout = (RelativeLayout) popupView.findViewById(573855364);
            footerProgress = (ProgressBar) footerLayout.findViewById(573855365);

            popupWindow = new PopupWindow(popupView, FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            loadMoreButton = (Button) footerLayout.findViewById(573855361);
            loadMoreButton.setOnClickListener(new LoadMoreClickListener(this));
        } else {
            if (listView.getFooterViewsCount() != 0) {
                loadMoreButton.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
            }
        }

        popupAdapter = new AdListAdapter(this, listView);
        listView.setAdapter(popupAdapter);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        popupThread = new Thread(new ItemListLoader(this));
        popupThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void run() {
        synchronized (lock) {
            if (currentApp != null) {
                try {
                    remoteApps.clear();
                    String content = UiHelper.fetchText(
                            this, currentApp.getPrimaryList());
                    if (!UiHelper.isBlank(content)) {
                        JSONArray array = new JSONArray(content);
                        for (int i = 0; i < array.length(); i++) {
                            AdItem item = new AdItem(array.getString(i));
                            remoteApps.add(item);
                        }
                        uiHandler.sendEmptyMessage(0);
                    } else {
                        uiHandler.sendEmptyMessage(1);
                    }
                } catch (Exception ex) {
                    uiHandler.sendEmptyMessage(1);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        AdItem app = popupItems.get(position);
        currentApp = app;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            bindApp(this, app.getPackageName());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dismissPopup();

        String pkg = intent.getStringExtra("pkg");

        boolean local = intent.getBooleanExtra("localfile", false);

        if (!TextUtils.equals(this.packageName, pkg)) {
            if (detailView != null) {
                loadingLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                scrollView.post(new ScrollTopRunnable(this));
            }
            currentApp = null;

            applyIntent(intent);
        }
        if (!local) {
            applyIntent(intent);
        }
    }

    final void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            if (popupThread != null) {
                popupThread.interrupt();
            }
        }
    }

    // 为列表中的每个应用生成一行视图并添加到指定布局中
    static void addAppItems(MActivity activity, List<AdItem> list, LinearLayout layout) {
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                AdItem item = list.get(i);
                Context appContext = activity.getApplicationContext();
                LinearLayout itemLayout = new LinearLayout(appContext);
                itemLayout.setOrientation(LinearLayout.VERTICAL);
                itemLayout.setPadding(0, 5, 0, 0);
                RelativeLayout rowLayout = new RelativeLayout(appContext);
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                        UiHelper.dpToPx(appContext, 53.0F),
                        UiHelper.dpToPx(activity.getApplicationContext(), 53.0F));
                iconParams.leftMargin = UiHelper.dpToPx(activity.getApplicationContext(), 10.0F);
                iconParams.bottomMargin = UiHelper.dpToPx(activity.getApplicationContext(), 5.0F);
                iconParams.topMargin = UiHelper.dpToPx(activity.getApplicationContext(), 5.0F);
                iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                ImageView itemIcon = new ImageView(activity.getApplicationContext());
                itemIcon.setId(19088739);
                rowLayout.addView(itemIcon, iconParams);
                itemIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                Bitmap bitmap = activity.imageLoader.loadBitmap(item.getLogo(),
                        new ItemImageCallback(activity, itemIcon));
                if (bitmap == null) {
                    itemIcon.setImageDrawable(activity.placeholderDrawable);
                } else {
                    itemIcon.setImageBitmap(bitmap);
                }

                LinearLayout textLayout = new LinearLayout(appContext);
                textLayout.setOrientation(LinearLayout.VERTICAL);
                TextView itemTitle = new TextView(appContext);
                itemTitle.setPadding(0, 0, 0, 10);
                itemTitle.setMaxWidth(UiHelper.dpToPx(appContext, 150.0F));
                itemTitle.setTextSize(18.0F);
                itemTitle.setSingleLine(true);
                itemTitle.setTextColor(Color.BLACK);
                itemTitle.setText(item.getTitle());
                itemTitle.setEllipsize(TextUtils.TruncateAt.END);
                TextView itemBrief = new TextView(appContext);
                itemBrief.setSingleLine(true);
                itemBrief.setMaxWidth(UiHelper.dpToPx(appContext, 150.0F));
                itemBrief.setTextSize(14.0F);
                itemBrief.setText(item.getBrief());
                itemBrief.setEllipsize(TextUtils.TruncateAt.END);
                itemBrief.setPadding(0, 0, 0, 3);
                textLayout.addView(itemTitle);
                textLayout.addView(itemBrief);
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textParams.leftMargin = 10;
                textParams.bottomMargin = UiHelper.dpToPx(activity.getApplicationContext(), 5.0F);
                textParams.addRule(RelativeLayout.RIGHT_OF, 19088739);
                textParams.addRule(RelativeLayout.CENTER_VERTICAL);
                rowLayout.addView(textLayout, textParams);

                Button itemButton = new Button(appContext);
                itemButton.setText("立即安装");
                itemButton.setTextColor(Color.WHITE);
                itemButton.setTextSize(12.0F);
                itemButton.setGravity(Gravity.CENTER);
                itemButton.setPadding(1, 1, 1, 1);
                itemButton.setBackgroundDrawable(UiHelper.loadImage(activity.getApplicationContext(), "item_btn.png"));
                itemButton.setOnClickListener(new ButtonClickListener(activity, item, 2));
                RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                        UiHelper.dpToPx(appContext, 73.0F), UiHelper.dpToPx(appContext, 23.0F));
                buttonParams.rightMargin = UiHelper.dpToPx(appContext, 10.0F);
                buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
                rowLayout.addView(itemButton, buttonParams);

                LinearLayout lineLayout = new LinearLayout(appContext);
                lineLayout.setBackgroundDrawable(UiHelper.loadImage(activity.getApplicationContext(), "tj_line.png"));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, 1);
                lineParams.topMargin = 5;
                lineParams.bottomMargin = UiHelper.dpToPx(activity.getApplicationContext(), 5.0F);
                rowLayout.setOnClickListener(new ButtonClickListener(activity, item, 1));
                itemLayout.addView(lineLayout, lineParams);
                itemLayout.addView(rowLayout);
                layout.addView(itemLayout);
            }
            return;
        }
    }

    // 切换应用描述的展开与收起
    static void toggleDescription(MActivity activity) {
        if (!activity.expanded) {
            activity.descriptionView.setMaxLines(Integer.MAX_VALUE);
            activity.expanded = !activity.expanded;
            activity.expandView.setText("收起");
            Drawable img = UiHelper.loadImage(activity.getApplicationContext(), "arrow_up.png");
            activity.arrowView.setImageDrawable(img);
            return;
        }
        activity.expanded = !activity.expanded;
        activity.expandView.setText("更多");
        activity.descriptionView.setMaxLines(4);
        Drawable img = UiHelper.loadImage(activity.getApplicationContext(), "arrow_down.png");
        activity.arrowView.setImageDrawable(img);
    }
}
