/*
 * Shows the users bound to the logged-in member in a RecyclerView, together with their reward
 * figures and a head count. onCreate must call findViews before init, because init writes to the
 * title and back views, and setRecyclerView must create mAdapter before getData's callback uses
 * it. getData starts two independent requests, each from a new thread, and they may finish in
 * either order. One request appends rows to mList, which is handed to the adapter. The other fills
 * the four summary text views.
 */
package com.elrarix.yufei.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.ConsumptionBindingAdapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.ConsumptionBindingBean;
import com.elrarix.yufei.bean.IncomeBean;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ConsumptionBindingActivity extends BaseActivity {

    private ImageView a_back;
    private TextView title;
    private int mid;

    private RecyclerView rvUser;
    private TextView tvAllMoney;
    private TextView tvDayMoney;
    private TextView tvMonthMoney;
    private TextView tvPersonNumber;

    /**
     * Handed to the adapter in setRecyclerView; getData's callback appends to it and then notifies
     * the adapter.
     */
    private List<ConsumptionBindingBean.ConsumptionBinding> mList = new ArrayList<>();
    private ConsumptionBindingAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set explicitly here rather than through annotation injection, and
        // findViews depends on it already being inflated.
        setContentView(R.layout.activity_consumption_binding);
        findViews();
        init();
        setRecyclerView();
        getData();
    }

    private void setRecyclerView() {
       LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvUser.setLayoutManager(layoutManager);
        mAdapter = new ConsumptionBindingAdapter(this, mList);
        rvUser.setAdapter(mAdapter);
    }

    /**
     * Reads the login user; without one it shows a toast and finishes.
     */
    private void init() {
        User user= ((Myapplication)getApplication()).getLoginUser();
        if(user==null){
            ToastUtil.showToast("请登录", this);
            finish();
            return;
        }else {
            title.setText("消费绑定");
        }
        // mid is read only after the null check, and both requests in getData send it.
        mid = user.getMid();
        a_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams("http://shop.example/?api/gainmyuser/YOUR_API_KEY/11/");
                params.addParameter("mid", mid);
                x.http().post(params, new Callback.CommonCallback<ConsumptionBindingBean>() {
                    @Override
                    public void onSuccess(ConsumptionBindingBean bean) {
                        // On ret 1 each returned row is appended to mList rather than replacing
                        // it; any other ret shows the server's message.
                        if (bean.getRet() == 1) {
                            List<ConsumptionBindingBean.ConsumptionBinding> data = bean.getData();
                            for (int i = 0; i < data.size(); i++) {
                                mList.add(data.get(i));
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(bean.getMsg(), ConsumptionBindingActivity.this);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams("http://shop.example/?api/getmyinviterinfo/YOUR_API_KEY/11/");
                params.addParameter("mid", mid);
                x.http().post(params, new Callback.CommonCallback<IncomeBean>() {
                    @Override
                    public void onSuccess(IncomeBean bean) {
                        if (bean.getRet() == 1) {
                            // day, month and reward come back as strings and are shown as they
                            // are.
                            String day = bean.getDay();
                            String month = bean.getMonth();
                            String reward = bean.getReward();
                            // Concatenating with "" turns the count into text, so setText receives
                            // it as a String whatever type the getter returns.
                            String inviterNum = "" + bean.getInviterNum();
                            tvAllMoney.setText(reward + "");
                            tvDayMoney.setText(day + "");
                            tvMonthMoney.setText(month + "");
                            tvPersonNumber.setText(inviterNum);
                        } else {
                            ToastUtil.showToast(bean.getMsg(), ConsumptionBindingActivity.this);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }).start();
    }

    /**
     * Binds each field by id; it must run after setContentView, or findViewById finds nothing.
     */
    private void findViews() {
        a_back = (ImageView) findViewById(R.id.a_back);
        title = (TextView) findViewById(R.id.a_title);
        tvAllMoney = (TextView) findViewById(R.id.tv_all_money);
        tvDayMoney = (TextView) findViewById(R.id.tv_day_money);
        tvMonthMoney = (TextView) findViewById(R.id.tv_month_money);
        tvPersonNumber = (TextView) findViewById(R.id.tv_person_number);
        rvUser = (RecyclerView) findViewById(R.id.rv_user);
    }
}
