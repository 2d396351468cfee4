/*
 * Lists the logged-in member's orders with status 2 so goods can be sent for them. The list is
 * paged and can be pulled to refresh. onCreate sends users who are not logged in to login, then
 * creates the adapter, runs an INIT load and wires the refresh and load-more listeners to
 * loadNews. newsQueryPage holds the paging position between calls: INIT and REFRESH reset it to 1,
 * and each ret 1 reply moves it one page forward. mukhtarSendGoods posts one order code and, on
 * success, reloads the first page so the list matches the server.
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
import com.elrarix.yufei.adapter.ShipAdapter;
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
public class ShipActivity extends BaseActivity {

    /**
     * Modes for loadNews. INIT and REFRESH start over from page 1 and replace the rows, while
     * LOAD_MORE appends the next page.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;


    @ViewInject(R.id.a_title)
    private TextView a_title; //title
    @ViewInject(R.id.a_back)
    private ImageView a_back; //返回

    @ViewInject(R.id.my_ordder_list)
    private ListView my_ordder_list; //订单列表
    @ViewInject(R.id.smart_refresh)
    private SmartRefreshLayout smartRefreshLayout; //刷新
    @ViewInject(R.id.scrol)
    private SmartScrollView sview; //滚动

    private List<Order> list; //订单列表
    private int type = 1;
    private int types;
    /**
     * Member id of the logged-in user. It is filled in onCreate and sent as mid with every
     * request.
     */
    private int mid;
    /**
     * Page sent with the next request. After an INIT load of page 1 succeeds it is 2, and a later
     * load-more then requests page 2 and leaves it at 3.
     */
    private int newsQueryPage = 1; //分页

    public ShipAdapter shipAdapter; //订单列表适配器


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        a_title.setText("发货");
        type = getIntent().getIntExtra("type", 0);
        User user = ((Myapplication) getApplication()).getLoginUser();
        // A missing login user redirects to login and returns early, so the adapter, first load
        // and listeners are never set up.
        if (user == null) {
            Intent intent = new Intent();
            intent.setClass(ShipActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        } else {
            mid = user.getMid();
        }

        list = new ArrayList<>();

        // The adapter receives this activity and mid. Rows are later replaced or appended only
        // through the adapter.
        shipAdapter = new ShipAdapter(this, R.layout.my_ordder_list, list , mid);
        my_ordder_list.setAdapter(shipAdapter);

        loadNews(INIT);

        //刷新
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Waits 1.5 seconds before requesting, and the refresh header stays visible until
                // finishRefresh in onFinished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNews(REFRESH);
                    }
                }, 1500);
            }
        });
        sview.setVerticalScrollBarEnabled(false);
        smartRefreshLayout.setEnableFooterTranslationContent(false);
        // Because content is disabled during load and refresh, touches on the list stay blocked
        // until onFinished releases the header or footer.
        smartRefreshLayout.setDisableContentWhenLoading(true);
        smartRefreshLayout.setDisableContentWhenRefresh(true);
        smartRefreshLayout.setEnableAutoLoadmore(true);

        //加载更多
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadNews(LOAD_MORE);
            }
        });
        a_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShipActivity.this.finish();
            }
        });
    }

    /**
     * The type parameter hides the field of the same name, so all branches below compare against
     * the requested mode.
     */
    private void loadNews(final int type) {
        RequestParams params = new RequestParams("http://api.example/?api/mukhtarGetOrder/YOUR_API_KEY/11/");
        if (type == INIT || type == REFRESH) {
            newsQueryPage = 1;
        }
        params.addParameter("mid", mid);
        params.addParameter("status", 2);
        params.addParameter("page", newsQueryPage);

        // Rows are cleared inside the reply handler rather than before the request, so the old
        // rows remain on screen until data returns.
        x.http().post(params, new Callback.CommonCallback<OrderssRet>() {
            @Override
            public void onSuccess(OrderssRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ShipActivity.this);
                } else if (result.getRet() == 0) {
                    if (type == REFRESH || type == INIT) {
                        shipAdapter.clear();
                    }
                    ToastUtil.showToast("已无更多", ShipActivity.this);
                } else if (result.getRet() == 1) {
                    if (type == REFRESH || type == INIT) {
                        shipAdapter.clear();
                    }
                    // An empty ret 1 page still advances newsQueryPage after the toast.
                    if (result.getOrders().size() == 0) {
                        ToastUtil.showToast("已无更多", ShipActivity.this);
                    }
                    List<Order> orders = result.getOrders();
                    shipAdapter.addAll(orders);
                    shipAdapter.notifyDataSetChanged();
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
                // onFinished follows success, error and cancel alike, so whatever animation this
                // mode started is always stopped. INIT started none, and the footer closes 100 ms
                // after the call.
                if (type == INIT) {

                } else if (type == LOAD_MORE) {
                    smartRefreshLayout.finishLoadmore(100);//100
                } else if (type == REFRESH) {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Posts mid and the order code. A ret 1 reply triggers an INIT reload of page 1, and the
     * server's message is shown either way.
     */
    public void mukhtarSendGoods(String ordercode) {
        RequestParams params = new RequestParams("http://api.example/?api/mukhtarSendGoods/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("ordercode", ordercode);

        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result.getRet() == 1) {
                    loadNews(INIT);
                }
                ToastUtil.showToast(result.getMsg(), ShipActivity.this);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only transport failures reach this toast. Replies with a ret other than 1 are
                // reported through their message in onSuccess.
                ToastUtil.showToast("网络连接失败，请稍后再试", ShipActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
