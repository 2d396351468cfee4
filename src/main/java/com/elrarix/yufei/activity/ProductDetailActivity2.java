/*
 * Shows a product page whose address the launching intent supplies in the urlf extra. The page
 * loads in a WebView with three tabs, and certain links it requests open native screens instead.
 * onCreate reads urlf before init appends the logged-in user's mid to form newurl. init then
 * configures the WebView and its two clients, sets cookies for newurl and opens the first tab.
 * change switches tabs through clear and records the open tab in flag. When the login screen
 * launched from the page returns, onActivityResult reruns init so newurl picks up the current mid.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_product_detail)
public class ProductDetailActivity2 extends BaseActivity {

    @ViewInject(R.id.pro_text)
    private TextView pro_text;
    @ViewInject(R.id.pro_view)
    private View pro_view;
    @ViewInject(R.id.detail_text)
    private TextView detail_text;
    @ViewInject(R.id.detail_view)
    private View detail_view;
    @ViewInject(R.id.comment_text)
    private TextView comment_text;
    @ViewInject(R.id.comment_view)
    private View comment_view;
    @ViewInject(R.id.webview)
    private WebView webView;
    @ViewInject(R.id.pro_lin)
    private LinearLayout pro_lin;
    @ViewInject(R.id.comment_lin)
    private LinearLayout comment_lin;
    @ViewInject(R.id.detail_lin)
    private LinearLayout detail_lin;

    /**
     * Which tab is highlighted: 1 for pro_lin, 2 for detail_lin, 3 for comment_lin; init opens tab
     * 1 first.
     */
    private int flag = 1;
    /**
     * Holds 0 when no user is logged in; init and the add_cart tap both refresh it.
     */
    private int mid;
    /**
     * urlf comes from the intent, and newurl is urlf with the mid pair added.
     */
    private String newurl, urlf;
    private int pid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // urlf must be read before init, because init builds every URL from it.
        urlf = getIntent().getStringExtra("urlf");
        init();
    }

    /**
     * Runs from onCreate and again after login, so each call rebuilds clients, cookies and the
     * first page from the current user.
     */
    private void init() {
        User user = ((Myapplication) getApplication()).getLoginUser();
        if (user == null) {
            mid = 0;
        } else {
            mid = user.getMid();
        }
        // A null or empty urlf calls finish.
        if (urlf == null || urlf.equals("")) {
            finish();
        }
        newurl = urlf + "&mid=" + mid;
        WebViewClient viewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL means the WebView never navigates on its own. A
                // mobilecalltopay link passes its quantity, pid and price query values to
                // SubmitActivity.
                if (url.contains("mobilecalltopay")) {//立即购买
                    String nums = getValueByName(url, "quantity");
                    String pids = getValueByName(url, "pid");
                    String price = getValueByName(url, "price");
                    Intent intent = new Intent();
                    intent.putExtra("nums", nums);
                    intent.putExtra("pids", pids);
                    // If the link has no price pair, getValueByName returns the empty string and
                    // Double.valueOf throws NumberFormatException.
                    intent.putExtra("price", Double.valueOf(price));
                    intent.putExtra("type", 1);
                    intent.setClass(ProductDetailActivity2.this, SubmitActivity.class);
                    startActivity(intent);
                } else if (url.contains("allcomments")) {//所有评论
                    clear();
                    // The comments link loads urlf, not newurl, at the #data2 fragment, then
                    // highlights the comment tab and sets flag to 3.
                    view.loadUrl(urlf + "/#data2");
                    comment_text.setTextColor(Color.parseColor("#f73737"));
                    comment_view.setVisibility(View.VISIBLE);
                    flag = 3;
                } else if (url.startsWith("tel:")) {//打电话
                    // Dials a fixed number rather than the one in the tapped link.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (url.contains("islogin")) {
                    Intent intent = new Intent(ProductDetailActivity2.this, LoginActivity.class);
                    intent.putExtra("type",1);
                    startActivityForResult(intent,1);
                } else {
                    // Any other link loads in this same WebView.
                    view.loadUrl(url);
                }
                return true;
            }

            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        };
        //WebSettings内部参数设置
        WebSettings settings = webView.getSettings();
        //设置自适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        // 支持JavaScript
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 缩放按钮
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // 允许JavaScript自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);

        WebChromeClient chrome = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirming at once dismisses each JavaScript alert without showing a dialog;
                // returning true marks the alert as handled.
                result.confirm();
                return true;
            }

        };
        webView.setWebViewClient(viewClient);
        webView.setWebChromeClient(chrome);
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Removing all cookies first means a rerun of init after login replaces the earlier mid
        // cookie.
        cookieManager.removeAllCookie();
        cookieManager.getCookie(newurl);
        /** 设置cookie的内容 */
        cookieManager.setCookie(newurl, "mid=" + String.valueOf(mid));
        cookieManager.setCookie(newurl, "pid=" + pid);
        // Syncing stores the cookies before the first page load below.
        CookieSyncManager.getInstance().sync();
        // Opens and highlights the first tab, matching the starting value of flag.
        webView.loadUrl(newurl + "/#data1");
        pro_text.setTextColor(Color.parseColor("#f73737"));
        pro_view.setVisibility(View.VISIBLE);
    }


    /**
     * Each tab case returns early when its tab is already open, so repeated taps do not reload the
     * page.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.pro_lin, R.id.detail_lin, R.id.comment_lin, R.id.add_cart, R.id.back})
    private void change(View view){
        switch (view.getId()){
            case R.id.pro_lin:
                if (flag == 1) {
                    return;
                }
                clear();
                webView.loadUrl(newurl + "/#data1");
                pro_text.setTextColor(Color.parseColor("#f73737"));
                pro_view.setVisibility(View.VISIBLE);
                flag = 1;
                break;
            case R.id.detail_lin:
                if (flag == 2) {
                    return;
                }
                clear();
                webView.loadUrl(newurl + "/#data3");
                detail_text.setTextColor(Color.parseColor("#f73737"));
                detail_view.setVisibility(View.VISIBLE);
                flag = 2;
                break;
            case R.id.comment_lin:
                if (flag == 3) {
                    return;
                }
                clear();
                webView.loadUrl(newurl + "/#data2");
                comment_text.setTextColor(Color.parseColor("#f73737"));
                comment_view.setVisibility(View.VISIBLE);
                flag = 3;
                break;
            case R.id.add_cart:
                // mid is read again because the login state may have changed since init; with mid
                // 0 the login screen opens instead of the cart.
                User user = ((Myapplication) this.getApplication()).getLoginUser();
                if (user == null) {
                    mid = 0;
                } else {
                    mid = user.getMid();
                }
                if (mid == 0) {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent cart = new Intent();
                cart.setClass(this, CartActivity.class);
                cart.putExtra("type", 3);
                startActivity(cart);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Greys all three tab labels and hides all three underlines; callers then highlight only the
     * chosen tab.
     */
    private void clear() {
        pro_text.setTextColor(Color.parseColor("#363636"));
        detail_text.setTextColor(Color.parseColor("#363636"));
        comment_text.setTextColor(Color.parseColor("#363636"));
        pro_view.setVisibility(View.GONE);
        detail_view.setVisibility(View.GONE);
        comment_view.setVisibility(View.GONE);
    }

    /**
     * Sends a GET with mid, the given pid and a quantity of 1, then shows the server's message and
     * an extra success toast when ret is 1.
     */
    private void addcart(int pid) {
        String url = "http://shop.example/?api/useraddcart/YOUR_API_KEY/11/";
        final RequestParams params = new RequestParams(url);
        params.addParameter("mid", mid);
        params.addParameter("pid", pid);
        params.addParameter("quantity", 1);
        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                // A null result is reported as a network failure; the other three callbacks take
                // no action.
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ProductDetailActivity2.this);
                } else {
                    ToastUtil.showToast(result.getMsg(), ProductDetailActivity2.this);
                    if (result.getRet() == 1) {
                        ToastUtil.showToast("添加成功", ProductDetailActivity2.this);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Splits the text after the first '?' on '&' and returns the first pair containing name, with
     * name= removed. For ...?quantity=3&price=9.5 and name price it returns 9.5. Without a '?',
     * indexOf gives -1 and the whole URL is scanned; with no match the result is the empty string.
     */
    public static String getValueByName(String url, String name) {
        String result = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] keyValue = temp.split("&");
        for (String str : keyValue) {
            if (str.contains(name)) {
                result = str.replace(name + "=", "");
                break;
            }
        }
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the login started from the page, reruns init, whatever resultCode
        // the login screen set.
        if (requestCode == 1) {
            init();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
