/*
 * Builds the order-list address from the logged-in member id and the type extra. It writes that
 * address and a title into this screen's Intent and sets a member cookie, all before the parent
 * onCreate reads them. With no login it opens LoginActivity and finishes.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.User;

/**
 * 酒厂订单: the winery's orders in one state (type 0 全部订单, 1 待发货, 2 待收货, 3 已完成),
 * shown as the shop's order page with the user's cookie.
 */
public class WineryOrderActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        User user = ((Myapplication) getApplication()).getLoginUser();
        if (user != null) {
            int type = getIntent().getIntExtra("type", 0);
            String[] titles = {"全部订单", "待发货", "待收货", "已完成"};
            String url = "http://shop.example/?wineryorder&mid=" + user.getMid() + "&type=" + type;
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, "mid=" + user.getMid());
            // A type outside 0 to 3 falls back to the first title. For example, type 7 shows 全部订单
            // while the address still carries type=7.
            getIntent().putExtra("url", url).putExtra("title", type >= 0 && type < titles.length ? titles[type] : titles[0]);
        }
        // Called after the extras are written so the parent's init reads them. It still runs for a
        // missing user so the layout is set before finishing.
        super.onCreate(savedInstanceState);
        if (user == null) {
            Intent intent = new Intent();
            intent.setClass(WineryOrderActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
