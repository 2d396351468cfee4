/*
 * Pages the logged-in member's withdrawal records from the server into a pull-to-refresh list, ten
 * per request. getrecord is the single loader: INIT and REFRESH reset page to 1 and empty the
 * adapter, while LOAD_MORE appends the next page. loadMore, set from the size of the last page,
 * decides whether a footer pull fetches or only shows a no-more toast. Without a logged-in user,
 * the screen opens LoginActivity and returns before anything is set up.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.RecordAdapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.Withdraw;
import com.elrarix.yufei.bean.ret.WithdrawRet;
import com.elrarix.yufei.util.ToastUtil;
import com.elrarix.yufei.widget.pulltorefreshold.PullToRefreshBase;
import com.elrarix.yufei.widget.pulltorefreshold.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 提现记录: the user's withdrawals, newest first, ten a page.
 */
@ContentView(R.layout.activity_withdraw_record)
public class WithdrawRecordActivity extends BaseActivity {
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.recordlist)
    private PullToRefreshListView listView;
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    /**
     * True only when the last page came back full, meaning exactly 10 or more rows.
     */
    private boolean loadMore = false;
    private RecordAdapter adapter;
    private int mid;
    /**
     * Next page to request. It advances only after a non-empty page arrives.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        User user = ((Myapplication) this.getApplication()).getLoginUser();
        if (user == null) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title.setText("提现记录");
        List<Withdraw> list = new ArrayList<>();
        adapter = new RecordAdapter(this, R.layout.item_withdraw_record, list);
        listView.setAdapter(adapter);
        mid = user.getMid();
        // BOTH enables the header pull for refresh and the footer pull for more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Header pulls reload from page 1 after a 500 ms delay.
                if (listViewPullToRefreshBase.isShownHeader()) {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getrecord(REFRESH);
                        }
                    }, 500);
                }
                if (listViewPullToRefreshBase.isShownFooter()) {
                    if (loadMore) {
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getrecord(LOAD_MORE);
                            }
                        }, 500);
                    } else {
                        // No request is made here, so this branch must end the footer spinner
                        // itself.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast("没有更多数据了", WithdrawRecordActivity.this);
                                listView.onRefreshComplete();
                            }
                        }, 500);
                    }
                }
            }
        });

        getrecord(INIT);
    }

    private void getrecord(int DOWHAT) {
        if (DOWHAT == INIT || DOWHAT == REFRESH) {
            // Resetting page and emptying the adapter first means a refresh replaces the list
            // rather than appending to it.
            page = 1;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        RequestParams params = new RequestParams("http://api.example/?api/getwithdrawrecord/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("page", page);
        params.addParameter("pagesize", 10);
        x.http().get(params, new Callback.CommonCallback<WithdrawRet>() {
            @Override
            public void onSuccess(WithdrawRet result) {
                if (result == null) {
                    loadMore = false;
                    ToastUtil.showToast("网络连接失败，请稍后再试", WithdrawRecordActivity.this);
                    return;
                }
                if (result.getRet() == 1) {
                    // An empty page shows a toast and stops paging. page is left unchanged.
                    if (result.getList() == null || result.getList().size() == 0) {
                        ToastUtil.showToast("没有更多数据了", WithdrawRecordActivity.this);
                        loadMore = false;
                        return;
                    }
                    adapter.addAll(result.getList());
                    adapter.notifyDataSetChanged();
                    // For example, page 1 returns 10 rows, so page becomes 2 and loadMore is true.
                    // Page 2 then returns 4 rows, so page becomes 3 and loadMore is false, and the
                    // next footer pull only toasts.
                    page++;
                    loadMore = result.getList().size() >= 10;
                } else {
                    loadMore = false;
                    ToastUtil.showToast(result.getMsg(), WithdrawRecordActivity.this);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network error leaves loadMore and page as they were, so the same page can be
                // pulled again.
                ToastUtil.showToast("网络连接失败，请稍后再试", WithdrawRecordActivity.this);
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Ends the header or footer spinner after every outcome of the request.
                listView.onRefreshComplete();
            }
        });
    }
}
