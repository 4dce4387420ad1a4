/*
 * Hosts the bank's signing pages in a WebView and opens them by POSTing the signing parameter
 * returned by BankSignActivity. onCreate picks the start URL from the Bank extra, then initWebView
 * prefixes the parameter with its form key. refresh then posts it, or shows the reload view when
 * offline. Links that stay on the start URL's scheme, host and port are posted again with the same
 * body, and the screen closes when a fixed ending address starts loading.
 */
package com.alnero.etc.activity.banksign;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnero.etc.R;
import com.alnero.etc.base.BaseGestureActivty;
import com.alnero.etc.utils.ShowReloadUtil;
import com.alnero.etc.widget.ProgressWebView;

public class SignWebViewActivity extends BaseGestureActivty implements
        View.OnClickListener {
    private LayoutInflater mInflater;
    private ShowReloadUtil reloadUtil;
    private ProgressWebView webView;
    /**
     * Stays empty if the bank extra matches neither constant.
     */
    private String url = "";
    private String URL_ICBC = "http://203.0.113.10:8011/etc_zh/login"; // "中国工商银行"
    private String URL_ZJRC = "http://203.0.113.10:8011/etc_zh/zjlxWeb";

    private String urlParameter = "";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_sign_webview, "签约办理");
        mInflater = LayoutInflater.from (CTX);

        findViewById (R.id.ibBack).setOnClickListener (this);

        urlParameter = getIntent ().getStringExtra ("urlParameter");

        BankSignActivity.Bank bank = (BankSignActivity.Bank) getIntent ().getSerializableExtra ("bank");
        if (BankSignActivity.Bank.ICBC.equals (bank)) {
            url = URL_ICBC;
        } else if (BankSignActivity.Bank.ZJLX.equals (bank)) {
            url = URL_ZJRC;
        }
        reloadUtil = new ShowReloadUtil (this);
        reloadUtil.setReloadView (this, R.id.ll_show_data_mc, R.id.rl_reload_parent_mc);
        initWebView ();
        refresh();
    }

    @SuppressWarnings ("deprecation")
    private void refresh () {
        if (isNetworkConnected ()) {
            findView(R.id.webview1).setVisibility(View.VISIBLE);
            reloadUtil.showDataView();
            // Relies on initWebView having already prefixed urlParameter, so onCreate must call
            // initWebView before refresh.
            webView.postUrl (url, urlParameter.getBytes ());
        }else {
            findView(R.id.webview1).setVisibility(View.GONE);
            reloadUtil.showReload();
        }
    }

    private void initWebView () {
        webView = (ProgressWebView) findViewById (R.id.webview1);
        WebSettings setting = webView.getSettings ();
        setting.setJavaScriptEnabled (true);
        setting.setDefaultTextEncodingName ("utf-8");
        setting.setJavaScriptCanOpenWindowsAutomatically (true);
        Log.d ("TAG", "url:" + url);
        urlParameter = "JSONpriKey=" + urlParameter;
        webView.setWebViewClient (new WebViewClient () {
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String u) {
                Log.d ("TAG", "url:" + u);
                // Links to other servers load normally. Links to the signing server are loaded
                // again as POSTs, so each request carries the parameter again.
                if (!isSignServerUrl (u)) {
                    return false;
                }
                view.postUrl(u, urlParameter.getBytes ());
                return true;
            }

            @Override
            public void onPageStarted (WebView view, String u, Bitmap favicon) {
                Log.d ("TAG", "onPageStarted--url:" + u);
                // Starting to load the final address closes this screen.
                if (u.endsWith ("http://203.0.113.10/weixin/new/index.htm?openid=")) {
                    // 结束页面.
                    finish ();
                } else if (u.contains ("AppWeb/my_network.htm")) {
                    // 网络加载错误.
                }
                super.onPageStarted (view, u, favicon);
            }

            @Override
            public void onPageFinished (WebView view, String url) {
                super.onPageFinished (view, url);
            }

        });
    }

    private boolean isSignServerUrl (String u) {
        if (u == null || url == null) {
            return false;
        }
        // Uri.getPort gives -1 when no port is written, so a link without a port does not match a
        // base URL that names one. Scheme and host must also match, ignoring case.
        Uri base = Uri.parse (url);
        Uri target = Uri.parse (u);
        return base.getScheme () != null && base.getScheme ().equalsIgnoreCase (target.getScheme ())
                && base.getHost () != null && base.getHost ().equalsIgnoreCase (target.getHost ())
                && base.getPort () == target.getPort ();
    }

    @Override
    public void onClick (View v) {
        switch (v.getId ()) {
        case R.id.btnReload:
            // Reload shows the loading view, then refresh decides again between posting and the
            // offline view.
            reloadUtil.showClickloadingView();
            Log.d ("TAG", "RELOAD");
            refresh ();
            break;
        case R.id.ibBack:
            // Back walks the WebView history first and closes the screen only from the first page.
            if (webView != null && webView.canGoBack ()) {
                // 如果不是第一个页面那么就返回..
                webView.goBack ();
            } else {
                finish ();
            }
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        return super.onKeyDown (keyCode, event);
    }
}
