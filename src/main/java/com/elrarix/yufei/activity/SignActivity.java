/*
 * Loads the server's sign page in an embedded WebView for the logged-in member, passing the member
 * id both in the query string and as a cookie. init wires the back button and title, then stops
 * early when no user is logged in. Otherwise it configures the WebView settings, page and chrome
 * clients and the cookie store, and only then calls loadUrl, so the first request already carries
 * the mid cookie.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.User;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sign)
public class SignActivity extends BaseActivity {

    @ViewInject(R.id.webview)
    private WebView webView;

    @ViewInject(R.id.a_back)
    private ImageView back;

    @ViewInject(R.id.a_title)
    private TextView title;

    /**
     * Base address. init appends "&mid=" and the member id, so member 42 yields the base followed
     * by "&mid=42".
     */
    private String url = "http://api.example/?sign/";

    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignActivity.this.finish();
            }
        });

        title.setText("签到");
        User u = ((Myapplication) getApplication()).getLoginUser();
        // Without a login user it redirects to login and returns before the WebView is configured
        // or loaded.
        if(u == null){
            Intent intent = new Intent();
            intent.setClass(SignActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        mid = u.getMid();
        url = url + "&mid=" + mid;

        WebViewClient webViewClient = new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, and returning true keeps navigation
                // inside the app instead of handing it to an external browser.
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
        // LOAD_NO_CACHE makes each load come from the network rather than from cached pages.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        WebChromeClient wvcc = new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Alerts are confirmed at once without showing a dialog. Returning true tells the
                // WebView the alert was handled, so page scripts continue as if OK was pressed.
                result.confirm();
                return true;
            }
        };

        webView.setWebViewClient (webViewClient);
        webView.setWebChromeClient (wvcc);
        CookieSyncManager.createInstance(SignActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);  //允许接受 cookies
        // All existing cookies are cleared first, so the only cookie set afterwards is the mid
        // cookie for this URL.
        cookieManager.removeAllCookie();
        cookieManager.getCookie(url);

        cookieManager.setCookie(url, "mid="+mid);
        // Syncing before loadUrl makes the new cookie available to the request that follows.
        CookieSyncManager.getInstance().sync();
        webView.loadUrl(url);
    }

    /**
     * xUtils binds this method to the back view through event injection, and it finishes the
     * activity.
     */
    @Event(value = {R.id.a_back}, type = View.OnClickListener.class)
    private void fin(View v){
        finish();
    }
}
