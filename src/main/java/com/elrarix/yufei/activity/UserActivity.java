/*
 * Shows the detail page of another user as seen by the logged-in user. onCreate sets up rounded,
 * disk-cached avatar options, wires the back button and title, then calls init. init checks that
 * there is a logged-in user and a target id, attaches an empty grid adapter and calls getinfo.
 * getinfo posts both ids and, when the reply's ret is 1, fills the grid, the order count, the fee
 * total, the name and the avatar. Error, cancel and finish callbacks do nothing, so a failed
 * request leaves the page empty without a message.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.SimpleOrderAdapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.SimpleOrder;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.ret.TradingRet;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.elrarix.yufei.util.ToastUtil;
import com.elrarix.yufei.widget.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user)
public class UserActivity extends BaseActivity {

    @ViewInject(R.id.user_face)
    private ImageView face;
    @ViewInject(R.id.user_name)
    private TextView name;
    /**
     * Used only to take focus at the end of init.
     */
    @ViewInject(R.id.view1)
    private View view;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.scroll)
    private ScrollView scrollView;
    @ViewInject(R.id.order_num)
    private TextView num;
    @ViewInject(R.id.getin_money)
    private TextView money;
    @ViewInject(R.id.simple_order)
    private NoScrollGridView gridView;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * mid is the logged-in user's id; userid is the viewed user's id, read from the intent extra
     * that is itself named "mid".
     */
    private int mid;
    private int userid;
    private SimpleOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        // RGB_565 stores two bytes per pixel instead of four, and only the disk cache is used,
        // which keeps avatar memory low.
        options = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false).resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(200))// 圆角图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("用户详情");
        // Runs after imageLoader and options are built, because the response callback that getinfo
        // starts uses them.
        init();
    }


    private void init() {
        User user = ((Myapplication) getApplication()).getLoginUser();
        // With no login, the login screen opens and this page closes before any request is sent.
        if (user == null) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        mid = user.getMid();
        userid = getIntent().getIntExtra("mid", 0);
        // getIntExtra returns 0 when the extra is absent, so a missing target id or a logged-in
        // user id of 0 closes the page with a toast.
        if (userid == 0 || mid == 0) {
            ToastUtil.showToast("参数错误", this);
            finish();
            return;
        }


        // The adapter starts empty so onSuccess always has a list it can clear and refill.
        ArrayList<SimpleOrder> list = new ArrayList<>();
        adapter = new SimpleOrderAdapter(this, R.layout.item_simpleorder_layout,
                list);
        gridView.setAdapter(adapter);
        getinfo();

        // Focus goes to view1, so no later child such as the grid holds the first focus.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    private void getinfo() {
        RequestParams params = new RequestParams("http://api.shop.example/?api/agentgetusertrading/YOUR_API_TOKEN/11/");
        // The server receives both the viewer's id and the viewed user's id; xUtils parses the
        // reply into TradingRet.
        params.addParameter("mid", mid);
        params.addParameter("userid", userid);

        x.http().post(params, new Callback.CommonCallback<TradingRet>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(TradingRet ret) {

                if (ret == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", UserActivity.this);
                    return;
                }

                // A ret of 0 shows the server's message; only a ret of 1 changes the page, and any
                // other code is ignored.
                if (ret.getRet() == 0) {
                    ToastUtil.showToast(ret.getMsg(), UserActivity.this);
                }
                if (ret.getRet() == 1) {
                    // clear before addAll replaces the grid rows rather than appending to them.
                    adapter.clear();
                    adapter.addAll(ret.getInfo());
                    adapter.notifyDataSetChanged();

                    num.setText(String.valueOf(ret.getTotal()));
                    money.setText(String.valueOf(ret.getTotalfee()));

                    name.setText(ret.getName());

                    String url = ret.getFace();
                    if (url != null && !"".equals(url)) {
                        // A face path that contains no scheme is treated as relative and gets the
                        // API host prefixed. For example, "/up/a.jpg" becomes the host followed by
                        // "/up/a.jpg". A null or empty path shows the default image instead.
                        if (!url.contains("http://") && !url.contains("https://")) {
                            url = "http://api.shop.example" + url;
                        }
                        imageLoader.displayImage(url, face, options);
                    } else {
                        face.setImageResource(R.mipmap.default_back);
                    }
                }

            }
        });
    }
}
