/*
 * Shows a shared web page in a WebView with the logged-in user's id appended to its URL and set as
 * a cookie, and lets the user forward that URL through a bottom popup of share targets. init()
 * builds the URL from the "url" extra, configures the WebView and its clients, and loads the page;
 * onActivityResult calls init() again after a successful login so the page reloads with the new
 * id. The WebViewClient decides which links leave the WebView for a product screen or the login
 * screen. The share icon opens the popup, whose five entries all route back into onClick.
 */
package com.elrarix.yufei.activity;

import android.app.ActionBar;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.util.QQShareUtil;
import com.elrarix.yufei.util.WBShareUtil;
import com.elrarix.yufei.util.WXShareUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_share)
public class ShareActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.iv_share)
    private ImageView iv_share;
    @ViewInject(R.id.webview)
    private WebView webView;
    @ViewInject(R.id.ll_all)
    private LinearLayout ll_all;
    /**
     * Created on the first share tap and reused afterwards, so its listeners and animation are set
     * only once.
     */
    private PopupWindow popupWindow;
    /**
     * Inflated share layout kept so later popups reuse the same entry views instead of inflating
     * again.
     */
    private View view;
    private LinearLayout ll_friend;
    private LinearLayout ll_QQ;
    private LinearLayout ll_workspace;
    private LinearLayout ll_WX;
    private LinearLayout ll_WB;
    private AlertDialog dialog;
    /**
     * Page URL with the "&mid=" suffix; it is also the link handed to every share helper.
     */
    private String newurl;
    /**
     * Logged-in user's id, or 0 when nobody is logged in; 0 is what the link handler tests to
     * demand a login.
     */
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setEvent();
    }

    private void setEvent() {
        iv_share.setOnClickListener(this);
    }

    private void init() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionKey(KeyEvent.KEYCODE_BACK);
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });
        // The user is read on every init() call, so a rerun after login picks up the new id.
        User user = ((Myapplication) getApplication()).getLoginUser();
        if (user == null) {
            mid = 0;
        } else {
            mid = user.getMid();
        }
        // Reassigned from the intent each time rather than from the previous value, so rerunning
        // init() appends the suffix once instead of stacking it.
        newurl = getIntent().getStringExtra("url");
        newurl=newurl+"&mid="+mid;

        // Every link returns true, so the WebView never navigates on its own: product-like links
        // open ProductDetailActivity2, the rest are loaded by hand here.
        WebViewClient webViewClient = new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                // Branches are checked in order and match substrings anywhere in the URL; "proact"
                // and "prokill" links need a login and go to LoginActivity with request code 1
                // when mid is 0, which onActivityResult handles.
                if (url.contains("proact")) {
                    if (mid == 0) {
                        Intent intent = new Intent();
                        intent.setClass(ShareActivity.this, LoginActivity.class);
                        intent.putExtra("type", 1);
                        ShareActivity.this.startActivityForResult(intent, 1);
                        return true;
                    }
                    Intent intent = new Intent();
                    intent.setClass(ShareActivity.this, ProductDetailActivity2.class);
                    intent.putExtra("urlf", url);
                    ShareActivity.this.startActivity(intent);
                    return true;
                } else if (url.contains("prokill")) {
                    if (mid == 0) {
                        Intent intent = new Intent();
                        intent.setClass(ShareActivity.this, LoginActivity.class);
                        intent.putExtra("type", 1);
                        ShareActivity.this.startActivityForResult(intent, 1);
                        return true;
                    }
                    Intent intent = new Intent();
                    intent.setClass(ShareActivity.this, ProductDetailActivity2.class);
                    intent.putExtra("urlf", url);
                    ShareActivity.this.startActivity(intent);
                    return true;
                } else if (url.contains("product")) {
                    Intent intent = new Intent();
                    intent.setClass(ShareActivity.this, ProductDetailActivity2.class);
                    intent.putExtra("urlf", url);
                    ShareActivity.this.startActivity(intent);
                    return true;
                } else if (url.contains("agentproduct")) {
                    Intent intent = new Intent();
                    intent.setClass(ShareActivity.this, ProductDetailActivity2.class);
                    intent.putExtra("urlf", url);
                    ShareActivity.this.startActivity(intent);
                    return true;
                } else {
                    view.loadUrl(url);
                }

                return true;
            }

            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

            }
        };

        // Wide viewport plus overview mode makes the page fit the screen width, while zoom stays
        // available through the built-in controls.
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
        webSettings.setAllowFileAccess(false);//不允许文件访问
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Confirms the alert at once and returns true, so no dialog appears and the page
                // script continues as if the user pressed OK.
                result.confirm();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 赋值标题
                super.onReceivedTitle(view, title);
                // Uses the page's own title as the header text, so the header changes on each
                // navigation.
                ShareActivity.this.title.setText(title);
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        /** 设置Cokie **/
        CookieSyncManager.createInstance(this);
        // Clearing all cookies before setting "mid=<id>" for the page URL ensures the site sees
        // only the current user, which matters when init() reruns after login.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        cookieManager.getCookie(newurl);
        cookieManager.setCookie(newurl, "mid="+mid);
        CookieSyncManager.getInstance().sync();
        // The page loads only after the clients and cookie are in place, so the first link click
        // and the first title are already handled.
        webView.loadUrl(newurl);

        // Back with WebView history steps back one page and consumes the key; otherwise returning
        // false lets the activity handle it, which normally closes the screen.
        webView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {// 按返回键操作并且能回退网页
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {

                        webView.goBack();

                        return true;
                    }

                }

                return false;
            }
        });

    }

    public static String getValueByName(String url, String name) {
        // When there is no "?", pos is -1 and substring(0) keeps the whole URL as the pair list.
        int pos = url.indexOf("?");
        String para = "";
        String tempstring = url.substring(pos + 1);
        String[] strings = tempstring.split("&");
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].contains(name)) {
                para = strings[i];
                para = para.replace(name + "=", "");
                break;
            }

        }
        return para;

    }

    /**
     * Injects a real key press so the header back arrow follows the same path as the hardware back
     * key, including the WebView history handling.
     */
    public void actionKey(final int keyCode) {
        // Synchronous key injection waits until the event is handled, so it runs on its own thread
        // rather than the UI thread.
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // One handler serves the share icon and all five popup entries, which showPopupWindow
        // registers with this activity.
        switch (v.getId()) {
            case R.id.iv_share:
                showPopupWindow();
                break;
            case R.id.ll_friend:
                // The popup is closed before handing off so it is not left over the page when
                // control returns from the share helper.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Both WX entries call the same helpers and differ only in the final boolean
                // passed to shareToWX.
                WXShareUtil.initWX(this, "WX_APP_ID");
                WXShareUtil.shareToWX(this, newurl, "正宗、健康、优质东北大米批发", "从米开始爱自己，互联网+新零售+分享经济+免费配送创新模式，尽在嘉禾源农副产品批发商城", true);
                break;
            case R.id.ll_QQ:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                QQShareUtil.initQQ(this,"QQ_APP_ID");
                QQShareUtil.shareToQQ(this,newurl,"正宗、健康、优质东北大米批发","从米开始爱自己，互联网+新零售+分享经济+免费配送创新模式，尽在嘉禾源农副产品批发商城",
                        "http://shop.example/images/laji2.png");
                break;
            case R.id.ll_workspace:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Same helper setup as the QQ entry but sends to shareToQzone, with the same
                // title, text and image.
                QQShareUtil.initQQ(this,"QQ_APP_ID");
                QQShareUtil.shareToQzone(this,newurl,"正宗、健康、优质东北大米批发","从米开始爱自己，互联网+新零售+分享经济+免费配送创新模式，尽在嘉禾源农副产品批发商城",
                        "http://shop.example/images/laji2.png");
                break;
            case R.id.ll_WX:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                WXShareUtil.initWX(this, "WX_APP_ID");
                WXShareUtil.shareToWX(this, newurl, "正宗、健康、优质东北大米批发", "从米开始爱自己，互联网+新零售+分享经济+免费配送创新模式，尽在嘉禾源农副产品批发商城", false);
                break;
            case R.id.ll_WB:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // WBShareUtil is initialised with an app key, a redirect URL and the permission
                // scope string before each share.
                WBShareUtil.initWB(this,"WB_APP_KEY","https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," +
                        "invitation_write");
                WBShareUtil.shareToWB(this,newurl,"正宗、健康、优质东北大米批发","从米开始爱自己，互联网+新零售+分享经济+免费配送创新模式，尽在嘉禾源农副产品批发商城");
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the entry layout and builds the popup only on first use, then shows the same
     * instance anchored to the bottom of the root layout.
     */
    private void showPopupWindow() {

        if (view == null) {
            view = LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
            ll_friend = (LinearLayout) view.findViewById(R.id.ll_friend);
            ll_QQ = (LinearLayout) view.findViewById(R.id.ll_QQ);
            ll_workspace = (LinearLayout) view.findViewById(R.id.ll_workspace);
            ll_WX = (LinearLayout) view.findViewById(R.id.ll_WX);
            ll_WB = (LinearLayout) view.findViewById(R.id.ll_WB);
            ll_friend.setOnClickListener(this);
            ll_QQ.setOnClickListener(this);
            ll_workspace.setOnClickListener(this);
            ll_WX.setOnClickListener(this);
            ll_WB.setOnClickListener(this);
        }

        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            // A transparent background together with outside-touchable and focusable lets taps
            // outside the popup or the back key dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
        // ll_all is only the window token source; Gravity.BOTTOM with zero offsets places the
        // full-width popup at the screen's bottom edge.
        popupWindow.showAtLocation(ll_all, Gravity.BOTTOM, 0, 0);
    }

    // 登录后带着新的用户重新打开页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login started from the link handler (request code 1) with RESULT_OK rebuilds
        // the page; a cancelled login leaves it as is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            init();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Callback type carrying one int back to its caller.
     */
    public interface OnButton2ClickListener2 {
        void OnButton2ClickListener2(int a);            //a用于接收传递回来的参数
    }
}
