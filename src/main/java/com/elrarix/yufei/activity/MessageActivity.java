/*
 * Shows the logged-in user's messages in a WebView. init sends a logged-out user to LoginActivity
 * and finishes; otherwise it appends mid to the page URL, configures the WebView, replaces every
 * cookie with a single mid cookie for that URL, and loads the page.
 */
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

@ContentView(R.layout.activity_my_message)
public class MessageActivity extends BaseActivity {
    @ViewInject(R.id.webview)
    private WebView webView;
    private int mid;
    /**
     * init appends the member id, e.g. mid 42 gives "...&pagesize=20&mid=42".
     */
    private String url = "http://shop.example/?message/&page=1&pagesize=20";
    private int type = 1;
    @ViewInject(R.id.a_title)
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        title.setText("我的消息");
        User user = ((Myapplication)getApplication()).getLoginUser();
        if(user==null){
            Intent intent = new Intent();
            intent.setClass(this,LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        mid = user.getMid();
        url = url+"&mid="+mid;

        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        };
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(wvcc);

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Clears all stored cookies, not only this site's, before the mid cookie is set.
        cookieManager.removeAllCookie();
        String cookieString = cookieManager.getCookie(url);
        cookieManager.setCookie(url, "mid="+String.valueOf(mid));
        // Flushes the cookie change to storage before the page loads.
        CookieSyncManager.getInstance().sync();
        webView.loadUrl(url);
    }


    @Event(value = R.id.fin, type = View.OnClickListener.class)
    private void fin(View view){
        finish();
    }
}
