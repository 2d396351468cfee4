/*
 * Shows one product's page in a WebView and drives it from native code, using a pid passed in the
 * Intent and the logged-in member id (0 when nobody is logged in). init sets cookies, loads the
 * product section and highlights the first of three tabs. Tab clicks in change reload the same URL
 * with a different fragment and record the shown tab in flag, calling clear first to reset all tab
 * styling. The WebViewClient catches page links for paying, all comments, phone dialing and login,
 * and turns them into native screens or tab switches. When the login screen returns, init runs
 * again, so the page reloads with the new member id.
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
public class ProductDetailActivity3 extends BaseActivity {
    @ViewInject(R.id.webview)
    private WebView webView;
    /**
     * Member id sent to the page in the URL and as a cookie; 0 stands for no logged-in user, and
     * add_cart reads it again from the application before using it.
     */
    private int mid;
    /**
     * Base page URL built in init from pid and mid; tab switches append a fragment such as
     * "/#data1" to it.
     */
    private String newurl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    @ViewInject(R.id.pro_lin)
    private LinearLayout pro_lin;
    @ViewInject(R.id.pro_text)
    private TextView pro_text;
    @ViewInject(R.id.pro_view)
    private View pro_view;

    @ViewInject(R.id.detail_lin)
    private LinearLayout detail_lin;
    @ViewInject(R.id.detail_text)
    private TextView detail_text;
    @ViewInject(R.id.detail_view)
    private View detail_view;

    @ViewInject(R.id.comment_lin)
    private LinearLayout comment_lin;
    @ViewInject(R.id.comment_text)
    private TextView comment_text;
    @ViewInject(R.id.comment_view)
    private View comment_view;


    /**
     * Shown tab: 1 is product (fragment data1), 2 is detail (data3) and 3 is comments (data2); a
     * click on the tab already shown is ignored.
     */
    private int flag=1;
    private String urlf="http://shop.example/?prokill";

    private void init(){
        User user=((Myapplication)this.getApplication()).getLoginUser();
        if (user==null){
            mid=0;
        }else {
            mid=user.getMid();
        }
        // Reads the product id into the field declared further down; a missing extra yields 0.
        pid=this.getIntent().getIntExtra("pid",0);
        if (pid==0){
            ToastUtil.showToast("参数错误",this);
            finish();
        }
        // Example: pid 12 with nobody logged in gives ".../?goodsdetail&pid=12&mid=0".
        newurl="http://shop.example/?goodsdetail&pid="+pid+"&mid="+mid;
        WebViewClient webViewClient= new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A pay link opens the order screen; quantity and pid are taken from its query
                // with getValueByName and passed on as strings, and price as a double.
                if (url.contains("mobilecalltopay")){
                    String num=getValueByName(url, "quantity");
                    String pid= getValueByName(url, "pid");
                    String price=getValueByName(url,"price");

                    Intent intent=new Intent();
                    intent.putExtra("nums",num);
                    intent.putExtra("pids",pid);
                    // The pay link must carry a numeric price, because getValueByName returns ""
                    // when the parameter is absent and Double.valueOf rejects that.
                    intent.putExtra("price",Double.valueOf(price));
                    intent.putExtra("type",1);
                    intent.setClass(ProductDetailActivity3.this,SubmitActivity.class);
                    startActivity(intent);
                }else if (url.contains("allcomments")){
                    clear();
                    view.loadUrl(newurl+"/#data2");
                    comment_text.setTextColor(Color.parseColor("#f73737"));
                    comment_view.setVisibility(View.VISIBLE);
                    flag=3;
                }else if(url.startsWith("tel:")){
                    Intent intent = new Intent(
                            Intent.ACTION_DIAL, Uri
                            .parse("tel:4000000000"));
                    intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else if(url.contains("islogin")){
                    Intent intent=new Intent(ProductDetailActivity3.this, LoginActivity.class);
                    intent.putExtra("type",1);
                    startActivityForResult(intent,1);

                }
                else {
                    view.loadUrl(url);
                }

                // Returning true stops the WebView from handling the URL itself, so every link
                // passes through the branches above and ordinary links are loaded explicitly in
                // the else branch.
                return true;
            }
        @Override
        public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
        }
    };
        WebSettings settings=webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        // JavaScript and DOM storage are on for the page's scripts, and file access is off.
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);


        WebChromeClient webChromeClient=new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsAlert(webView, s, s1, jsResult);
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // All cookies are removed, then mid and pid are set for newurl and synced before the first
        // load, so the page receives them as cookies as well as in the query.
        CookieSyncManager.createInstance(this);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.removeAllCookie();
        cm.getCookie(newurl);
        cm.setCookie(newurl, "mid="+String.valueOf(mid));
        cm.setCookie(newurl, "pid="+String.valueOf(pid));
        CookieSyncManager.getInstance().sync();
        // Starts on the product tab, matching the initial flag of 1.
        webView.loadUrl(newurl+"/#data1");
        pro_text.setTextColor(Color.parseColor("#f73737"));
        pro_view.setVisibility(View.VISIBLE);
    }

    /**
     * xUtils binds clicks on the three tabs, the cart button and back to this method.
     */
    @Event(type=View.OnClickListener.class,value = {R.id.add_cart,R.id.pro_lin,R.id.detail_lin,R.id.comment_lin,R.id.back})
    private void change(View view){
        switch (view.getId()){
            // Each tab branch returns early if its tab is already shown. Otherwise it clears all
            // tab styling, loads its fragment, colours itself red with its indicator visible and
            // stores its number in flag.
            case R.id.pro_lin:
                if (flag==1){
                    return;
                }
                clear();
                webView.loadUrl(newurl+"/#data1");
                pro_text.setTextColor(Color.parseColor("#f73737"));
                pro_view.setVisibility(View.VISIBLE);
                flag=1;
                break;
            case R.id.detail_lin:
                if (flag==2){
                    return;
                }
                clear();
                webView.loadUrl(newurl+"/#data3");
                detail_text.setTextColor(Color.parseColor("#f73737"));
                detail_view.setVisibility(View.VISIBLE);
                flag=2;
                break;
            case R.id.comment_lin:
                if (flag==3){
                    return;
                }
                clear();
                webView.loadUrl(newurl+"/#data2");
                comment_text.setTextColor(Color.parseColor("#f73737"));
                comment_view.setVisibility(View.VISIBLE);
                flag=3;
                break;
            case R.id.back:
                finish();
                break;
            // The login state is read again here because it may have changed since init; with no
            // user, the login screen opens instead of the cart.
            case R.id.add_cart:
                User user=((Myapplication)this.getApplication()).getLoginUser();
                if (user==null){
                    mid=0;
                }else {
                    mid=user.getMid();
                }
                if (mid==0){
                    Intent intent=new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }

                Intent intent=new Intent();
                intent.setClass(this,CartActivity.class);
                // Opens the cart screen with type 3; no product is sent from here.
                intent.putExtra("type",3);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Resets all three tabs to grey text and hides their indicator views, so only the tab styled
     * next shows as selected.
     */
    private void clear(){
        pro_text.setTextColor(Color.parseColor("#363636"));
        detail_text.setTextColor(Color.parseColor("#363636"));
        comment_text.setTextColor(Color.parseColor("#363636"));
        pro_view.setVisibility(View.GONE);
        detail_view.setVisibility(View.GONE);
        comment_view.setVisibility(View.GONE);
    }
    private int pid=0;


    /**
     * Sends a GET request that adds one unit of the given product to the cart of the member in
     * mid, using mid as it was last set.
     */
    private void addcart(int pid){
        RequestParams params = new RequestParams("http://shop.example/?api/useraddcart/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        params.addParameter("pid",pid);
        params.addParameter("quantity",1);
        x.http().get(params, new Callback.CommonCallback<Result>(){

            @Override
            public void onSuccess(Result result) {
                // A null result is treated as a network failure.
                if (result ==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",ProductDetailActivity3.this);
                    return;
                }
                // For a non-null result the server message is shown first, and a second toast
                // follows when ret is 1.
                ToastUtil.showToast(result.getMsg(),ProductDetailActivity3.this);
                if(result.getRet()==1){
                    ToastUtil.showToast("添加成功",ProductDetailActivity3.this);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    // Returns the value of the first query parameter whose text contains the given name, or "" if none.
    public static String getValueByName(String url, String name)
    {

        String result = "";
        // Without a "?", indexOf gives -1 and the whole URL is split. Example:
        // "pay?pid=7&price=9.5" with the name "price" gives "9.5".
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] keyValue = temp.split("&");
        for (String str : keyValue)
        {
            if (str.contains(name))
            {
                // Matching uses contains, so the first pair whose text holds the name is taken,
                // and every "name=" inside it is removed.
                result = str.replace(name + "=", "");
                break;
            }
        }
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the login started from the page, triggers init, whatever the result
        // code; this rebuilds newurl with the new mid and reloads the page.
        if (requestCode==1){
            init();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
