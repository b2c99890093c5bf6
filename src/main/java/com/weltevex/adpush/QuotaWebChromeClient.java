/*
 * When a page's database exceeds its quota, grants twice the estimated size. For example, an
 * estimate of 5 MB gets a 10 MB quota.
 */
package com.weltevex.adpush;

import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

// 网页数据库空间用尽时加大配额
final class QuotaWebChromeClient extends WebChromeClient {

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
            long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
    }
}
