/*
 * Base screen that shows one web page. A subclass gives the title and URL, onCreate loads the page
 * with JavaScript enabled, and the back key walks the page history before it leaves the screen.
 */
package com.alnero.etc.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnero.etc.R;

/**
 * 显示一个网页的界面，子类给出标题和地址
 */
public abstract class BaseWebViewActivity extends BaseGestureActivty {
	private WebView webView;

	public abstract String getTitleActvitiy();

	public abstract String getUrl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_webview, getTitleActvitiy());
		webView = (WebView) findViewById(R.id.webview1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// With a WebViewClient set, links open inside this WebView instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getUrl());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history, and only when no history is left does the
		// activity handle it as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
