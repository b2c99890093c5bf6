/*
 * Loads a fixed URL into a fixed WebView when run. It exists to be posted to the UI thread,
 * because WebView calls must happen there.
 */
package com.weltevex.adpush;

import android.webkit.WebView;

// 在UI线程中加载网址
final class LoadUrlRunnable implements Runnable {

    final MActivity activity;
    private final WebView webView;
    private final String url;

    LoadUrlRunnable(MActivity activity, WebView webView, String url) {
        this.activity = activity;
        this.webView = webView;
        this.url = url;
    }

    @Override
    public final void run() {
        webView.loadUrl(url);
    }
}
