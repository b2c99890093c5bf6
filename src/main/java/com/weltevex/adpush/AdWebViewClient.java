package com.weltevex.adpush;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * load://链接经parseLoadUrl解析后加载；网页加载完成后显示WebView
 */
final class AdWebViewClient extends WebViewClient {

    final MActivity activity;

    AdWebViewClient(MActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith("load://")) {
            view.loadUrl(activity.parseLoadUrl(url));
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
    }
}
