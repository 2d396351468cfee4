package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.User;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 酒厂订单: the winery's orders in one state (type 0 全部订单, 1 待发货, 2 待收货, 3 已完成),
 * shown as the shop's order page.
 */
@ContentView(R.layout.activity_winery_order)
public class WineryOrderActivity extends BaseActivity {

    private String url = "http://shop.example/?wineryorder";
    private int mid;
    private int type = 0;

    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.webview)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        User user = ((Myapplication) getApplication()).getUser_2();
        if (user == null) {
            Intent intent = new Intent();
            intent.setClass(WineryOrderActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        type = getIntent().getIntExtra("type", 0);
        String[] titles = {"全部订单", "待发货", "待收货", "已完成"};
        title.setText(type >= 0 && type < titles.length ? titles[type] : titles[0]);
        mid = user.getMid();
        url = url + "&mid=" + mid + "&type=" + type;

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        };
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        CookieSyncManager.createInstance(WineryOrderActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "mid=" + String.valueOf(mid));//设置cookie值
        CookieSyncManager.getInstance().sync();

        webView.loadUrl(url);
    }

    @Event(type = View.OnClickListener.class, value = R.id.a_back)
    private void fin(View view) {
        finish();
    }
}
