/*
 * Shows the logged-in user's orders in a list split across five status tabs, loaded a page at a
 * time by xUtils HTTP posts to the shop's order API. Tab taps and onResume go through
 * getUserOrder, which empties the list and asks for the current page. Pull-to-refresh and
 * load-more go through loadNews. On status 1, refresh calls getNotPayOrder instead and load-more
 * only closes the footer. The fields types, newsQueryPage and asked are shared by all three
 * request methods and their callbacks, and together decide what is sent and which replies may
 * change the list.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.MyOrderAdapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Order;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_order1)
public class MyOrder1Activity extends BaseActivity {
    /**
     * The five status tabs: tab n stands for status n-1 sent to the server, and clear(n-1) turns
     * it red.
     */
    @ViewInject(R.id.text_color1)
    private TextView text_color1;

    @ViewInject(R.id.text_color2)
    private TextView text_color2;

    @ViewInject(R.id.text_color3)
    private TextView text_color3;

    @ViewInject(R.id.text_color4)
    private TextView text_color4;

    @ViewInject(R.id.text_color5)
    private TextView text_color5;

    @ViewInject(R.id.my_ordder_list)
    private ListView my_ordder_list;

    @ViewInject(R.id.scrol)
    private SmartScrollView sview;

    @ViewInject(R.id.a_title)
    private TextView a_title;

    /**
     * Page number the next list request sends. It is reset to 1 on tab taps, onResume and refresh,
     * and raised by one after each reply with ret 1, so load-more asks for the page after the last
     * one shown.
     */
    private int newsQueryPage = 1;

    /**
     * Status of the tab in view and the value loadNews sends as status. It is set from the intent,
     * by getUserOrder, and to 1 by getNotPayOrder, and it also picks the refresh and load-more
     * paths.
     */
    private int types;
    /**
     * Overwritten from the same intent extra as types in onCreate, so its initial 1 never takes
     * effect; here it only picks the tab highlighted at start.
     */
    private int type = 1;
    // counts the tabs' requests: a list reply asked before the latest tab's is left out
    private int asked = 0;


    public MyOrderAdapter myOrderAdapter;

    /**
     * Member id of the logged-in user, sent with every request and handed to the adapter.
     */
    private int mid;
    private List<Order> list;


    /**
     * Modes for loadNews: INIT and REFRESH restart at page 1 and replace the list, and LOAD_MORE
     * appends; the mode also picks which spinner onFinished closes.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;


    @ViewInject(R.id.smart_refresh)
    private SmartRefreshLayout smartRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("我的订单");
        // A missing extra gives 0, which highlights the first tab and makes status 0 the current
        // one.
        types = type = getIntent().getIntExtra("type", 0);
        clear(type);
        User user = ((Myapplication) getApplication()).getLoginUser();
        // Without a logged-in user the screen hands over to login and returns before mid and the
        // adapter are set up.
        if (user == null) {
            Intent intent = new Intent();
            intent.setClass(MyOrder1Activity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        mid = user.getMid();
        list = new ArrayList<>();
        myOrderAdapter = new MyOrderAdapter(MyOrder1Activity.this, R.layout.my_ordder_list, list, mid);
        my_ordder_list.setAdapter(myOrderAdapter);

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The request starts 1.5 seconds after the pull, so the header spins at least that
                // long; the request's onFinished then closes it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Status 1 is refreshed through the unpaid-order call, which sends no page
                        // number and replaces the whole list.
                        if (types == 1) {
                            getNotPayOrder();
                        } else {
                            loadNews(REFRESH);
                        }
                    }
                }, 1500);
            }
        });

        sview.setVerticalScrollBarEnabled(false);

        smartRefreshLayout.setEnableFooterTranslationContent(false);

        smartRefreshLayout.setDisableContentWhenLoading(true);

        smartRefreshLayout.setDisableContentWhenRefresh(true);

        smartRefreshLayout.setEnableAutoLoadmore(true);

        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (types == 1) {
                    // Status 1 is not paged here, so the footer is simply closed after one second.
                    smartRefreshLayout.finishLoadmore(1000);
                } else {
                    loadNews(LOAD_MORE);
                }
            }
        });


    }


    @Event(type = View.OnClickListener.class, value = {R.id.text_color1, R.id.text_color2, R.id.text_color3, R.id.text_color4, R.id.text_color5, R.id.a_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_back:
                // Finishing the running MainActivity before starting a fresh one with type 4
                // avoids stacking a second main screen.
                if (MainActivity.mainActivity != null) {
                    MainActivity.mainActivity.finish();
                }
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
                finish();
                break;

            case R.id.text_color1:
                // Each tab resets paging to 1 before getUserOrder, so the new status starts at its
                // first page.
                newsQueryPage = 1;
                clear(0);
                getUserOrder(0);
                break;

            case R.id.text_color2:
                newsQueryPage = 1;
                clear(1);
                getUserOrder(1);
                break;

            case R.id.text_color3:
                newsQueryPage = 1;
                clear(2);
                getUserOrder(2);
                break;

            case R.id.text_color4:
                newsQueryPage = 1;
                clear(3);
                getUserOrder(3);
                break;

            case R.id.text_color5:
                newsQueryPage = 1;
                clear(4);
                getUserOrder(4);
                break;


        }
    }


    /**
     * Paints all five tabs plain and then the tab at index num red; a num outside 0 to 4, such as
     * 7, leaves every tab plain. Any exception is printed and swallowed.
     */
    private void clear(int num) {
        try {
            text_color1.setTextColor(getResources().getColor(R.color.text));
            text_color2.setTextColor(getResources().getColor(R.color.text));
            text_color3.setTextColor(getResources().getColor(R.color.text));
            text_color4.setTextColor(getResources().getColor(R.color.text));
            text_color5.setTextColor(getResources().getColor(R.color.text));
            switch (num) {
                case 0:
                    text_color1.setTextColor(getResources().getColor(R.color.red));
                    break;
                case 1:
                    text_color2.setTextColor(getResources().getColor(R.color.red));
                    break;
                case 2:
                    text_color3.setTextColor(getResources().getColor(R.color.red));
                    break;
                case 3:
                    text_color4.setTextColor(getResources().getColor(R.color.red));
                    break;
                case 4:
                    text_color5.setTextColor(getResources().getColor(R.color.red));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches one page for the status in the field types. The parameter type is the mode (INIT,
     * REFRESH or LOAD_MORE) and hides the field of the same name inside this method and its
     * callbacks.
     */
    public void loadNews(final int type) {
        RequestParams params = new RequestParams("http://shop.example/?api/getUserOrder/YOUR_API_KEY/11/");
        if (type == INIT || type == REFRESH) {
            newsQueryPage = 1;
        }
        params.addParameter("mid", mid);
        params.addParameter("status", types);
        params.addParameter("page", newsQueryPage);
        // Takes the current count without raising it, so a later tab tap makes this reply stale.
        // For example, load-more is sent while asked is 2; the user then taps a tab and asked
        // becomes 3; the reply carries 2, which is not 3, so its orders are not added.
        final int ask = asked;

        x.http().post(params, new Callback.CommonCallback<OrderssRet>() {
            @Override
            public void onSuccess(OrderssRet ret) {
            if (ret==null){
                ToastUtil.showToast("网络连接失败，请稍后再试",  MyOrder1Activity.this);
            }else {
                // With ret 0, a refresh empties the list and the no-more toast is shown; this
                // branch does not check ask.
                if (ret.getRet() == 0) {
                    if (type == REFRESH || type == INIT) {
                        myOrderAdapter.clear();
                    }
                    ToastUtil.showToast("已无更多",  MyOrder1Activity.this);
                } else if (ret.getRet() == 1 && ask == asked) {
                    if (type == REFRESH || type == INIT) {
                        myOrderAdapter.clear();
                    }
                    // An empty page still counts: the toast is shown, nothing is added, and the
                    // page number still goes up.
                    if (ret.getOrders().size() == 0) {
                        ToastUtil.showToast("已无更多",  MyOrder1Activity.this);
                    }
                    List<Order> list = ret.getOrders();
                    myOrderAdapter.addAll(list);
                    myOrderAdapter.notifyDataSetChanged();
                    newsQueryPage++;
                }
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

                // INIT closes nothing. LOAD_MORE closes the footer after 100 ms and REFRESH closes
                // the header; this runs after success and after failure alike.
                if (type != INIT) {
                    if (type == LOAD_MORE) {
                        // 加载更多....完成...
                        smartRefreshLayout.finishLoadmore(100);
                    } else if (type == REFRESH) {
                        // 下拉刷新....完成...
                        smartRefreshLayout.finishRefresh();
                    }
                }
            }
        });
    }


    /**
     * Loads the unpaid orders with only mid and switches types to 1. A reply with ret 1 replaces
     * the list, while ret 0 or an error leaves it empty. It neither reads nor raises asked, and
     * its onFinished always closes the refresh header.
     */
    public void getNotPayOrder() {
        types = 1;
        RequestParams params = new RequestParams("http://shop.example/?api/getNotPayOrder/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<OrderssRet>() {
            @Override
            public void onSuccess(OrderssRet ret) {
                if (ret==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",  MyOrder1Activity.this);
                }else {
                if (ret.getRet() == 0) {
                    ToastUtil.showToast(ret.getMsg(), MyOrder1Activity.this);
                    myOrderAdapter.clear();
                    myOrderAdapter.notifyDataSetChanged();
                } else if (ret.getRet() == 1) {
                    myOrderAdapter.clear();
                    myOrderAdapter.addAll(ret.getOrders());
                    myOrderAdapter.notifyDataSetChanged();
                    newsQueryPage++;
                }}


            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                myOrderAdapter.clear();
                myOrderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

                smartRefreshLayout.finishRefresh();

            }
        });
    }


    /**
     * Switches to a status tab: it records the status in types, raises asked so that older replies
     * are ignored, and empties the list at once. It then requests page newsQueryPage, which every
     * caller sets to 1 first. Only the reply to the latest call may add orders; a ret 0 reply just
     * shows the server's msg.
     */
    public void getUserOrder(int status) {
        types = status;
        final int ask = ++asked;
        myOrderAdapter.clear();
        myOrderAdapter.notifyDataSetChanged();
        RequestParams params = new RequestParams("http://shop.example/?api/getUserOrder/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("status", status);
        params.addParameter("page", newsQueryPage);
        x.http().post(params, new Callback.CommonCallback<OrderssRet>() {
            @Override
            public void onSuccess(OrderssRet ret) {
                if (ret==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",  MyOrder1Activity.this);
                }else {
                if (ret.getRet() == 0) {
                    ToastUtil.showToast(ret.getMsg(), MyOrder1Activity.this);
                } else if (ret.getRet() == 1 && ask == asked) {
                    myOrderAdapter.addAll(ret.getOrders());
                    myOrderAdapter.notifyDataSetChanged();
                    newsQueryPage++;
                }}

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onCreate makes no request, so the first load happens here; each later return to the
        // screen reloads the current tab from page 1.
        newsQueryPage = 1;
        getUserOrder(types);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (MainActivity.mainActivity != null) {
                MainActivity.mainActivity.finish();
            }
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("type", 4);
            startActivity(intent);
            finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
