/*
 * Applies fixed settings to the ad WebView: cookies accepted, cache mode and DOM storage set, and
 * network loads allowed. prepare works on the process-wide CookieManager, so it affects every
 * WebView in the app, not one settings object.
 */
package com.weltevex.adpush;

import android.webkit.CookieManager;
import android.webkit.WebSettings;

/**
 * 广告网页的WebView设置
 */
final class WebViewConfigurator {

    private WebViewConfigurator() {
    }

    // 网页的会话需要cookie
    static void prepare() {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    // 按网页的缓存头使用缓存，并打开DOM存储
    static void applyCacheSettings(WebSettings settings) {
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
    }

    // WebView自身使用系统的代理，这里只需允许网络加载
    static void applyProxySettings(WebSettings settings) {
        settings.setBlockNetworkLoads(false);
    }
}
