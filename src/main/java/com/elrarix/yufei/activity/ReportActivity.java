/*
 * Shows the rebate ratio report web page for the logged-in user. Without a logged-in user it opens
 * LoginActivity and closes itself. Otherwise it adds the user's mid to the page query, sets up the
 * WebView with JavaScript, DOM storage, pinch zoom and no page cache, keeps all navigation inside
 * the WebView and confirms JavaScript alerts silently. Before loading, it clears stored cookies
 * and sets a mid cookie for the page address.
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
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_report)
public class ReportActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;

    @ViewInject(R.id.a_title)
    private TextView title;

    @ViewInject(R.id.webview)
    private WebView webView;
    /**
     * Taken from the logged-in user and sent both as a query parameter and as a cookie.
     */
    private int mid;
    /**
     * Base address; init appends the mid, so mid 25 yields the base followed by "&mid=25".
     */
    private String url = "http://report.example/?rebate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        User user = ((Myapplication) getApplication()).getLoginUser();
        // The login check comes first, and the return stops the rest of the setup once the screen
        // is finishing.
        if (user == null) {
            Intent intent = new Intent();
            intent.setClass(ReportActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        mid = user.getMid();
        url = url + "&mid=" + mid;
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("返佣比报表");
        WebViewClient client = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 使用当前WebView处理跳转
                return true;//true表示此事件在此处被处理，不需要再广播
                //返回false的时候，事件会被广播到父控件
            }

            //页面资源加载的时候调用。与页面开始还有完成的回调是相互独立的
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        };
        WebSettings settings = webView.getSettings();
        // Same layout algorithm set twice; the second call has no further effect.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 支持内容重新布局
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 支持内容重新布局
        settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        settings.setJavaScriptEnabled(true);// 若加载的 html 里有JS 在执行动画等操作，会造成资源浪费（CPU、电量）

        settings.setSaveFormData(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true); //设置此属性，可以任意比例缩放
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true); // 设置出现缩放工具
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //设置js可以直接打开窗口，如window.open(),默认为false
        settings.setAllowFileAccess(false); // 不允许访问文件
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//关闭webview中缓存
        settings.setAppCacheEnabled(true); //增加缓存的支持

        /**
         * 用WebView显示图片，可使用这个参数 设置网页布局类型：
         * 1、LayoutAlgorithm.NARROW_COLUMNS ：适应内容大小
         * 2、LayoutAlgorithm.SINGLE_COLUMN:适应屏幕，内容将自动缩放
         */
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Hides the on-screen zoom buttons while built-in pinch zoom stays enabled.
        settings.setDisplayZoomControls(false);
        WebChromeClient chrome = new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Confirms the alert at once and returns true, so no alert dialog is shown and the
                // page script continues.
                result.confirm();
                return true;
            }

        };


        /**
         * 覆写访问WebView的方法，不调用系统或第三方浏览器打开网页
         */

        webView.setWebViewClient(client);
        webView.setWebChromeClient(chrome);

        // createInstance must run before the getInstance call used for sync below.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);


        // Removes every stored cookie, not only those of the report address, so only the mid
        // cookie set next remains for the page.
        cookieManager.removeAllCookie();

        //同步Cookie
        cookieManager.getCookie(url);
        cookieManager.setCookie(url, "mid=" + mid);

        // Syncing before loadUrl makes the mid cookie available for the first page request.
        CookieSyncManager.getInstance().sync();


        webView.loadUrl(url);

    }

}
