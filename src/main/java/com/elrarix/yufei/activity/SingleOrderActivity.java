/*
 * Shows the sales orders that match one order code passed in by the launching intent. init sets up
 * the back button and title, sends users who are not logged in to the login screen, reads the code
 * and attaches an empty OrderAdapter, then calls getorder once. getorder makes a single xUtils GET
 * with mid, page, page size 5 and the order code. On a ret 1 reply that has orders it replaces the
 * adapter's contents; every other reply only shows a toast.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.OrderAdapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.OrderInfo;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.ret.OrdersRet;
import com.elrarix.yufei.util.ToastUtil;
import com.elrarix.yufei.widget.NoScrollListView;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_single_order)
public class SingleOrderActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private ImageView back;

    @ViewInject(R.id.a_title)
    private TextView title;

    @ViewInject(R.id.order_list)
    private NoScrollListView listView;

    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    /**
     * The paging fields are never changed in this class, so newsQueryPage stays 1 and every
     * request asks for page 1.
     */
    private boolean loadMore = false;
    private int newsQueryPage = 1;

    private OrderAdapter adapter;

    private int mid;

    /**
     * Order code from the intent extra "code", sent as ordercode. If the extra is absent,
     * getStringExtra yields null.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleOrderActivity.this.finish();
            }
        });
        title.setText("销售订单");
        User user = ((Myapplication) getApplication()).getLoginUser();
        // When nobody is logged in the activity redirects to login and returns before mid, code or
        // the adapter are set.
        if(user == null){
            Intent intent = new Intent();
            intent.setClass(SingleOrderActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        mid = user.getMid();
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        ArrayList<OrderInfo> list = new ArrayList<>();
        // The adapter starts empty, and rows appear only after getorder's reply.
        adapter = new OrderAdapter(this, R.layout.item_order_layout, list);
        listView.setAdapter(adapter);
        getorder();

    }
    //获取列表
    private void getorder(){
        RequestParams params = new RequestParams("http://api.example/?api/agentgetorder/YOUR_API_KEY/11/");

        params.addParameter("mid", mid);
        params.addParameter("page", newsQueryPage);
        params.addParameter("pagesize", 5);
        params.addParameter("ordercode", code);

        // Unlike the ship lists, this request uses GET and fixes pagesize at 5.
        x.http().get(params, new Callback.CommonCallback<OrdersRet>() {
            @Override
            public void onSuccess(OrdersRet result) {
                if(result == null){
                    ToastUtil.showToast("网路连接失败，请稍后再试", SingleOrderActivity.this);
                    return;
                }
                if(result.getRet() == 0){
                    ToastUtil.showToast(result.getMsg(), SingleOrderActivity.this);
                }
                if(result.getRet() == 1){
                        // A ret 1 reply with null or no orders shows a toast and returns without
                        // clearing, so any rows already shown stay.
                        if(result.getOrders() == null || result.getOrders().size() == 0){
                            ToastUtil.showToast("没有更多数据了", SingleOrderActivity.this);
                            return;
                        }
                        // Clearing before addAll makes each successful reply replace the list
                        // rather than append to it.
                        adapter.clear();
                        adapter.addAll(result.getOrders());
                        adapter.notifyDataSetChanged();

                }else{
                    ToastUtil.showToast(result.getMsg(), SingleOrderActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or parse failures reach only this toast, and the list is left as it was.
                ToastUtil.showToast("网路连接失败，请稍后再试", SingleOrderActivity.this);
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
