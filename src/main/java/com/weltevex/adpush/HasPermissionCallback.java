/*
 * Reports to the page's JavaScript the result of UiHelper.hasPermission for packageName, by
 * calling hasPermission(name, result) through the activity's WebView.
 */
package com.weltevex.adpush;

final class HasPermissionCallback implements Runnable {
	final Js js;
	private final String packageName;

	HasPermissionCallback(Js js, String packageName) {
		this.js = js;
		this.packageName = packageName;
	}

	@Override
	public final void run() {
		js.activity.getWebView().loadUrl(
		"javascript:hasPermission('" + packageName + "'," + UiHelper.hasPermission(js.activity, packageName) + ")");
	}
}
