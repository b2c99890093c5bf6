/*
 * Hands any download started from a page in MActivity to the activity's downloader. The download
 * is labelled with the activity's title and keyed by its appId, or by its packageName when appId
 * is null or whitespace only.
 */
package com.weltevex.adpush;

import android.webkit.DownloadListener;

// 网页中的下载交给AppDownloader
final class AdDownloadListener implements DownloadListener {

    final MActivity activity;

    AdDownloadListener(MActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        String pkg = UiHelper.isBlank(activity.appId) ? activity.packageName : activity.appId;
        activity.downloader.startDownload(pkg, activity.title, url);
    }
}
