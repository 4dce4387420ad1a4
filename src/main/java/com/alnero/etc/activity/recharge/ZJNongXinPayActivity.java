/*
 * Shows the rural credit cooperative payment page in a WebView. onCreate reads the POST body from
 * the intent, then sets up the reload view and the WebView. refresh posts the body to the fixed
 * gateway URL, or shows a reload panel when there is no network. Every navigation stays inside the
 * WebView. The screen closes itself as soon as a page whose URL ends in ZJLXReturnNew.aspx starts
 * loading.
 */
package com.alnero.etc.activity.recharge;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.utils.ShowReloadUtil;

// 农村信用社充值接口
public class ZJNongXinPayActivity extends BaseGestureActivty implements  View.OnClickListener {
	private WebView webView;
	private ShowReloadUtil reloadUtil;
	private String url="https://epay1.zj96596.com/paygate/main";
	private String urlParameter="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zj_nongxin_pay, "农信支付");
		findViewById(R.id.ibBack).setOnClickListener(this);
		// If the extra is missing this is null, and refresh throws on getBytes.
		urlParameter=getIntent().getStringExtra("urlParameter");
		reloadUtil = new ShowReloadUtil(this);
		reloadUtil.setReloadView(this,
				R.id.ll_show_data_mc, R.id.rl_reload_parent_mc);
		initWebView();
		// Must come after initWebView, which assigns webView.
		refresh();

	}

	private void refresh() {
		if (isNetworkConnected()) {
			findView(R.id.webview1).setVisibility(View.VISIBLE);
			reloadUtil.showDataView();
			// The body is encoded with the platform default charset.
			webView.postUrl(url,  urlParameter.getBytes());
		} else {
			findView(R.id.webview1).setVisibility(View.GONE);
			reloadUtil.showReload();
		}

	}

	private void initWebView(){
		webView = (WebView) findViewById(R.id.webview1);
		webView.getSettings().setJavaScriptEnabled(true);
		Log.d("TAG", "url:"+url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("TAG", "url:"+url);
				// Keeps every link inside this WebView, so the return page is seen by
				// onPageStarted below.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
				Log.d("TAG", "onPageStarted--url:"+url);
				// Checked when the page starts, so the screen closes before the return page
				// renders. With endsWith, a URL carrying a query string after the page name does
				// not match.
				if(url.endsWith("ZJLXReturnNew.aspx")){
					finish();
				}
				super.onPageStarted(webView, url, bitmap);
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReload: {
			reloadUtil.showClickloadingView();
			Log.d("TAG", "RELOAD");
			refresh();

		}
		break;
		case R.id.ibBack:
			// Steps back through page history first and closes the screen only when there is none.
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			}else{
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also returns to the previous page while one exists. Otherwise the base
		// class handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null
				&& webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}




}
