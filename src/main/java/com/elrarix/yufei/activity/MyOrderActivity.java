/*
 * Shows the user's orders as a web page in a WebView, built from the status passed in the intent
 * and the logged-in member id. The id goes both into the query string and into a cookie. Payment
 * links inside the page are caught by the WebViewClient and turned into native screens, with the
 * order code and total price read from the link by getValueByName. Every other link loads in the
 * same view, and JavaScript alerts are confirmed without a dialog.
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

@ContentView(R.layout.activity_my_order)
public class MyOrderActivity extends BaseActivity {

    /**
     * Base page address; init appends mid, status and page=1 to it, and the result is also the
     * address the mid cookie is set for.
     */
    private String url = "http://shop.example/?myorder";
    private int mid;
    private int type = 1;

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
        title.setText("我的订单");
        User user = ((Myapplication) getApplication()).getLoginUser();
        if (user == null) {
            Intent intent = new Intent();
            intent.setClass(MyOrderActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // A missing extra asks for status 1.
        type = getIntent().getIntExtra("type", 1);
        mid = user.getMid();
        url = url + "&mid=" + mid + "&status=" + type + "&page=1";

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String orderId, price;
                // Offline-payment links open the proof-upload screen, passing the price as
                // moneyall and the code as ordercode.
                if (url.contains("offlinecalltopay")) {
                    Intent intent = new Intent();
                    orderId = getValueByName(url, "ordercode");
                    price = getValueByName(url, "totalprice");
                    intent.setClass(MyOrderActivity.this, UploadProofActivity.class);
                    intent.putExtra("moneyall", price);
                    intent.putExtra("ordercode", orderId);
                    MyOrderActivity.this.startActivity(intent);
                    return true;
                } else if (url.contains("mobilecalltopay")) {
                    Intent intent = new Intent();
                    orderId = getValueByName(url, "ordercode");
                    price = getValueByName(url, "totalprice");
                    intent.setClass(MyOrderActivity.this, GoPayActivity.class);
                    intent.putExtra("code", orderId);
                    intent.putExtra("fee", price);
                    MyOrderActivity.this.startActivity(intent);
                    return true;
                } else {
                    // Loading the link here and returning true keeps navigation inside this
                    // WebView.
                    view.loadUrl(url);
                    return true;
                }

            }


            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        };

        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本

        webSettings.setSaveFormData(true);//保存表单数据
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(false);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(true);

        webSettings.setDomStorageEnabled(true);
        // 设置支持JavaScript的对话框
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming at once and returning true means no dialog appears and the page's
                // script carries on as if OK had been pressed.
                result.confirm();
                return true;
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        CookieSyncManager.createInstance(MyOrderActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Every cookie is removed first; then mid is set for the page address and synced before
        // loadUrl runs.
        cookieManager.removeAllCookie();//清除cookie

        cookieManager.getCookie(url);//得到cookie值

        cookieManager.setCookie(url, "mid=" + String.valueOf(mid));//设置cookie值
        CookieSyncManager.getInstance().sync();//同步cookie

        webView.loadUrl(url);
    }

    /**
     * Returns the value of the first query pair whose text contains name, or an empty string if
     * none does. Everything after the first question mark is split on ampersands; with no question
     * mark, the whole string is used. For example, with "p?ordercode=12&totalprice=3.5" and the
     * name totalprice, the pair "totalprice=3.5" matches and "3.5" is returned. Because the match
     * is by substring, an earlier pair that merely contains the name wins.
     */
    public static String getValueByName(String url, String name) {
        String result = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] keyvalue = temp.split("&");
        for (String str : keyvalue) {
            if (str.contains(name)) {
                result = str.replace(name + "=", "");
                break;
            }
        }
        return result;
    }


    @Event(type = View.OnClickListener.class, value = R.id.a_back)
    private void fin(View view) {
        finish();
    }


}
