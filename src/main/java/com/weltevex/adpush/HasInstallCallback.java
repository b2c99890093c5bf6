/*
 * Reports to the page's JavaScript whether packageName is installed, by calling hasInstall(name,
 * true|false) through the activity's WebView.
 */
package com.weltevex.adpush;

final class HasInstallCallback implements Runnable {
	final Js js;
	private final String packageName;

	HasInstallCallback(Js js, String packageName) {
		this.js = js;
		this.packageName = packageName;
	}

	@Override
	public final void run() {
		js.activity.getWebView().loadUrl(
		"javascript:hasInstall('" + packageName + "'," + UiHelper.isPackageInstalled(js.activity, packageName) + ")");
	}
}
