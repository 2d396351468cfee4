/*
 * Lists the logged-in user's orders with status 3 from the server, page by page, under the "待送达"
 * title. onCreate sends a user who is not logged in to the login screen and finishes, otherwise it
 * binds an adapter and calls loadNews(INIT); pull-to-refresh and load-more call loadNews with
 * their own mode. loadNews keeps the next page number in newsQueryPage, resets it for INIT and
 * REFRESH, and advances it after each successful page. mukhtarSendGoods and verifyOrder post one
 * order code and, on success, reload the list from page 1.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.Ship2Adapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Order;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.ret.OrderssRet;
import com.elrarix.yufei.util.ToastUtil;
import com.elrarix.yufei.widget.SmartScrollView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_ship)
public class Ship2Activity extends BaseActivity {
    @ViewInject(R.id.scrol)
    private SmartScrollView sview;
    @ViewInject(R.id.a_back)
    private ImageView a_back;
    @ViewInject(R.id.a_title)
    private TextView a_title;
    public Ship2Adapter shipAdapter;
    @ViewInject(R.id.my_ordder_list)
    private ListView my_ordder_list;
    @ViewInject(R.id.smart_refresh)
    private SmartRefreshLayout smartRefreshLayout;
    @ViewInject(R.id.order_button1)
    private TextView order_button1;
    @ViewInject(R.id.order_button2)
    private TextView order_button2;
    /**
     * Backing list handed to the adapter; the adapter's clear and addAll change the rows on
     * screen.
     */
    private List<Order> list;
    private int types;

    /**
     * Load modes passed to loadNews: INIT and REFRESH restart at page 1 and clear the rows,
     * LOAD_MORE appends the next page.
     */
    private static final int INIT = 0x0001;
    private static final int REFRESH = 0x0002;
    private static final int LOAD_MORE = 0x0003;
    private int type = 1;
    /**
     * Next page to request; starts at 1 and rises by one after each page with ret 1.
     */
    private int newsQueryPage = 1;
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        a_title.setText("待送达");
        // Read from the intent but the requests below do not use it; loadNews takes its own type
        // parameter.
        type = getIntent().getIntExtra("type", 0);
        User user=((Myapplication)getApplication()).getLoginUser();
        // Without a user there is no id to query with, so the screen hands over to login and
        // closes without setting up the list.
        if(user==null){
            Intent intent=new Intent();
            intent.setClass(Ship2Activity.this,LoginActivity.class);
            startActivity(intent);
            Ship2Activity.this.finish();
        }
        else{
            mid = user.getMid();
            list = new ArrayList<>();
            shipAdapter = new Ship2Adapter(Ship2Activity.this, R.layout.my_ordder_list, list, mid, false);
            my_ordder_list.setAdapter(shipAdapter);

            // INIT shows no refresh indicator, so onFinished has nothing to stop for it.
            loadNews(INIT);

            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    // The reload starts 1500 ms after the pull, and the indicator keeps spinning
                    // until loadNews's onFinished calls finishRefresh.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadNews(REFRESH);
                        }
                    }, 1500);
                }
            });
            sview.setVerticalScrollBarEnabled(false);
            smartRefreshLayout.setEnableFooterTranslationContent(false);
            // Blocks gestures on the list while loading or refreshing so taps cannot act on rows
            // that are about to be replaced.
            smartRefreshLayout.setDisableContentWhenLoading(true);//是否在加载的时候禁止内容的一切手势操作
            smartRefreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止内容的一切手势操作
            smartRefreshLayout.setEnableAutoLoadmore(true);
            smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
                @Override
                public void onLoadmore(RefreshLayout refreshlayout) {
                    loadNews(LOAD_MORE);
                }
            });
            a_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Ship2Activity.this.finish();
                }
            });
        }
    }

    /**
     * The parameter shadows the type field, so every check inside uses the mode passed in.
     * Example: INIT requests page 1 and leaves page 2 next, LOAD_MORE then requests page 2 and
     * leaves 3, and REFRESH clears the rows and starts again at 1.
     */
    private void loadNews(final int type) {
        RequestParams params = new RequestParams("http://shop.example/?api/mukhtarGetOrder/API_TOKEN/11/");
        if (type == INIT || type == REFRESH) {
            newsQueryPage = 1;
        }
        params.addParameter("mid",mid);
        // The server is asked for orders with status 3 only.
        params.addParameter("status",3);
        params.addParameter("page", newsQueryPage);
        x.http().post(params, new Callback.CommonCallback<OrderssRet>() {
            @Override
            public void onSuccess(OrderssRet ret) {
                // A null reply is reported as a network failure and leaves both the rows and the
                // page counter unchanged.
                if(ret==null)
                    ToastUtil.showToast("网络连接失败，请稍后再试", Ship2Activity.this);
                else if(ret.getRet()==0){
                    // On ret 0 a restart still clears the old rows, so an emptied order list shows
                    // no stale entries; the counter stays put.
                    if (type == REFRESH||type == INIT) {
                        shipAdapter.clear();
                    }
                    ToastUtil.showToast("已无更多",Ship2Activity.this);
                }
                else if(ret.getRet()==1){
                    if(type==REFRESH||type==INIT)
                        shipAdapter.clear();
                    if(ret.getOrders().size()==0){
                        ToastUtil.showToast("已无更多", Ship2Activity.this);
                    }
                    List<Order> orders=ret.getOrders();
                    shipAdapter.addAll(orders);
                    shipAdapter.notifyDataSetChanged();
                    // Advanced even when the page came back empty, so a later load-more asks for
                    // the following page.
                    newsQueryPage++;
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
                // The request callback ends the indicator that matches the mode; LOAD_MORE closes
                // after 100 ms.
                if (type != INIT) {
                    if (type == LOAD_MORE) {
                        // 加载更多结束
                        smartRefreshLayout.finishLoadmore(100);
                    } else if (type == REFRESH) {
                        // 刷新结束
                        smartRefreshLayout.finishRefresh();
                    }
                }
            }
        });
    }


    /**
     * Posts the order code with the user id; on ret 1 the list is reloaded from page 1 through
     * INIT, and the server's message is shown on any reply.
     */
    public void mukhtarSendGoods(String ordercode){
        RequestParams params=new RequestParams("http://shop.example/?api/mukhtarSendGoods/API_TOKEN/11/");
        params.addParameter("mid",mid);
        params.addParameter("ordercode",ordercode);
        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if(result.getRet()==1){
                    loadNews(INIT);
                }
                ToastUtil.showToast(result.getMsg(),Ship2Activity.this);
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

    /**
     * Posts the order code and user id for confirmation; every non-null reply's message is shown,
     * and on ret 1 the list is reloaded.
     */
    public void verifyOrder(String ordercode){
        RequestParams params=new RequestParams("http://shop.example/?api/orderconfirm/API_TOKEN/11/");
        params.addParameter("ordercode",ordercode);
        params.addParameter("mid",mid);
        x.http().post(params, new Callback.CommonCallback<OrderssRet>() {
            @Override
            public void onSuccess(OrderssRet ret) {
                if(ret==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试", Ship2Activity.this);
                }
                else if(ret.getRet()==0){
                    ToastUtil.showToast(ret.getMsg(), Ship2Activity.this);
                }
                else if(ret.getRet()==1){
                    ToastUtil.showToast(ret.getMsg(), Ship2Activity.this);
                    // REFRESH clears the rows, restarts at page 1, and its onFinished also calls
                    // finishRefresh on the layout.
                    loadNews(REFRESH);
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

}
