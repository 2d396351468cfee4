/*
 * Shows the signed-in user's own comments page in a WebView, tagging both the request URL and a
 * cookie with the user's id. init reads the login user from the application object. With no user
 * it opens the login screen and closes itself before any web setup. Otherwise it configures the
 * WebView, resets cookies and loads the page, and a click on the back view finishes the activity.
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

@ContentView(R.layout.activity_my_comment)
public class MyCommentActivity extends BaseActivity {

    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.webview)
    private WebView webView;

    private String url = "http://shop.example/?usercomments/";
    private int type = 1;
    private int mid;//用户id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init(){
        title.setText("我的评价");

        Myapplication app = (Myapplication) getApplication();
        User user = app.getLoginUser();
        if(user == null){
            Intent intent = new Intent();
            intent.setClass(MyCommentActivity.this,LoginActivity.class);
            startActivity(intent);
            // finish plus return stop init here, so a guest never reaches the WebView setup or the
            // page load.
            finish();
            return;
        }
        mid = user.getMid();
        url = url+"&mid="+mid;

        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }
        };

        WebSettings webSettings = webView.getSettings();
        // 自适应屏幕大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置加载进来的页面自适应手机屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);

        //设置指定的WebView是否启用JS脚本。
        webView.getSettings().setJavaScriptEnabled(true);
        //保存表单数据
        webSettings.setSaveFormData(true);
        //wenView任意缩放&取消自适应窗口。
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        //true表示支持使用js打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置是否允许访问文件数据
        webSettings.setAllowFileAccess(false);

        // No-cache loading makes every open fetch fresh comment data from the server.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(true);

        // 设置 Domstorage
        webSettings.setDomStorageEnabled(true);

        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming and returning true dismisses each page alert without showing a
                // dialog, so page scripts carry on at once.
                result.confirm();//直接确认弹窗
                return true;
            }
        };

        //设置WebViewClient和WebChromeClient对象
        webView.setWebViewClient(client);
        webView.setWebChromeClient(wvcc);

        CookieSyncManager.createInstance(this);
        CookieManager cookiemanager = CookieManager.getInstance();
        cookiemanager.setAcceptCookie(true);
        // All stored cookies are cleared first, so the mid cookie set below is the only one left;
        // this runs before loadUrl so the first request carries it.
        cookiemanager.removeAllCookie();
        cookiemanager.getCookie(url);
        cookiemanager.setCookie(url, "mid="+String.valueOf(mid));
        CookieSyncManager.getInstance().sync();

        webView.loadUrl(url);

    }

    @Event(value = R.id.fin, type = View.OnClickListener.class)
    private void fin(View view){
        finish();
    }
}
