package com.selmeria.wsj;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView that story pages load into: JavaScript and zoom on, links open in place, and the
 * loading indicator goes off when a page has finished.
 */
public class HTML5WebView extends WebView {

	public HTML5WebView(Context context) {
		super(context);

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setUserAgentString(Utils.USER_AGENT_MOBILE);

		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100)
					Utils.hideLoading((Activity) getContext());
			}
		});
	}

}
