/*
 * Shows the service agreement page in a WebView that fills the content area. The top bar title is
 * taken from the page title, and the loading mask stays until a page finishes loading.
 */
package com.zendara.cinema.core.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ServiceAgreementActivity extends BaseActivity {

	private WebView webView;
	private String url;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		webView = new WebView(this);
		addContent(webView);

		url = "https://api.cinema.example/api/service/agreement";

		showLoading();
		loadAgreement();
	}

	private void loadAgreement() {
		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTopBarTitle(title);
			}
		};
		webView.setWebChromeClient(chromeClient);
		// url is set just before in initContent, so this branch always runs.
		if (url != null) {
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setBuiltInZoomControls(false);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links open in this same WebView rather than being handed to another app.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					fadeOutLoadingMask();
				}
			});

			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);
			// Page text is drawn at 80% of normal size.
			settings.setTextZoom(80);
			webView.loadUrl(url);
		}
	}
}
