/*
 * Shows the logged-in member's sales report web page in a WebView. init sends the user to
 * LoginActivity and finishes if Myapplication holds no user. Otherwise it appends the member's mid
 * to the report URL, configures the WebView, replaces all cookies with a mid cookie for that URL,
 * and loads it.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.User;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sell_table)
public class SellTableActivity extends BaseActivity {

	@ViewInject(R.id.a_back)
	private ImageView back;
	@ViewInject(R.id.a_title)
	private TextView title;

	/**
	 * init appends the member id, so mid 42 yields "...?report&mid=42".
	 */
	private String url = "http://report.example/?report";
	private int mid;

	@ViewInject(R.id.webview)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		User user = ((Myapplication) getApplication()).getLoginUser();
		if (user == null) {
			// 没登陆
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			this.startActivity(intent);
			// Finishing here means leaving the login screen does not return to this blank page.
			finish();
		} else {
			mid = user.getMid();
			url = url + "&mid=" + mid;
			// 返回键
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// 设置title
			title.setText("销售报表");

			final WebViewClient webViewClient = new WebViewClient() {
				// 拦截 url 跳转,在当前webview中打开
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading every link in this same view keeps navigation inside the report
					// instead of handing it to another app.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
				}

			};
			// 使得 webview支持 JavaScript
			final WebSettings settings = webView.getSettings();
			settings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
			settings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
			settings.setUseWideViewPort(true);
			// 设置webview支持javascript脚本
			settings.setJavaScriptEnabled(true);
			// 支持保存数据
			settings.setSaveFormData(true);
			// 使用宽视口
			settings.setUseWideViewPort(true);
			// 自适应屏幕
			settings.setLoadWithOverviewMode(true);
			// 设置WebView可触摸放大缩小
			settings.setBuiltInZoomControls(true);
			// 设置WebView是否支持变焦
			settings.setSupportZoom(true);
			// 设置是否可以被open
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			// 设置是否允许打开文件
			settings.setAllowFileAccess(false);
			// 设置缓存
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			// 允许使用application缓存
			settings.setAppCacheEnabled(true);
			// 允许使用localstorage 本地任意多处存储方案
			settings.setDomStorageEnabled(true);

			// 设置可以支持缩放
			settings.setSupportZoom(true);
			// 设置出现缩放工具
			settings.setBuiltInZoomControls(true);
			// Pinch zoom stays enabled through the built-in controls, but their on-screen buttons
			// are hidden.
			settings.setDisplayZoomControls(false);

			WebChromeClient wvcc = new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, final JsResult result) {
					// 不显示警告框，直接确认
					result.confirm();
					return true;
				}
			};
			webView.setWebViewClient(webViewClient);
			webView.setWebChromeClient(wvcc);

			CookieSyncManager.createInstance(this);// cookies 同步
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// This clears every cookie in the app's WebView store, not only this site's, before
			// the mid cookie is set; the server therefore receives mid as both a query parameter
			// and a cookie.
			cookieManager.removeAllCookie();// 移除

			// 设置cookie
			cookieManager.getCookie(url);
			cookieManager.setCookie(url, "mid=" + mid);
			// CookieSyncManager must be created before getInstance is used, which happens at
			// createInstance above; syncing before loadUrl writes the new cookie to the store
			// first.
			CookieSyncManager.getInstance().sync();// 同步

			webView.loadUrl(url);
		}

	}

}
