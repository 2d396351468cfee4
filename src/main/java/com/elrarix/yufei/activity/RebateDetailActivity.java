/*
 * Lists the user's rebate records page by page, ten per request, in a pull-to-refresh list.
 * Pulling the header reloads from page 1, and pulling the footer asks for the next page only while
 * loadMore is set. Each response either appends records and advances newsQueryPage, or clears
 * loadMore. The refresh listener and the request callback share loadMore, and onFinished ends the
 * pull animation when a request ends.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.RebateAdapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Rebate;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.ret.RebatesRet;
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

@ContentView(R.layout.activity_rebate_detail)
public class RebateDetailActivity extends BaseActivity {
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.rebatelist)
    private PullToRefreshListView listView;
    /**
     * Modes for getrebate: INIT and REFRESH start again at page 1 with an empty list, and
     * LOAD_MORE appends the next page.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    /**
     * Becomes true after a page returns records or after a request error; a footer pull while it
     * is false shows the no-more-data message instead of sending a request.
     */
    private boolean loadMore = false;
    private RebateAdapter adapter;
    private int mid;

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
        title.setText("返佣明细");
        List<Rebate> list = new ArrayList<>();
        adapter = new RebateAdapter(this, R.layout.item_rebate_layout, list);
        listView.setAdapter(adapter);
        mid = user.getMid();
        // BOTH allows header and footer pulls; the proxies below label the header (true, false)
        // and the footer (false, true) separately.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                "正在刷新");
        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(
                "释放开始刷新");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Each branch waits 500 ms before acting. loadMore is cleared before a footer
                // request, so a second footer pull during that request only shows the no-more-data
                // message.
                if (listViewPullToRefreshBase.isShownHeader()) {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMore = false;
                            getrebate(REFRESH);
                        }
                    }, 500);
                }
                if (listViewPullToRefreshBase.isShownFooter()) {
                    if (loadMore) {
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadMore = false;
                                getrebate(LOAD_MORE);
                            }
                        }, 500);
                    } else {
                        // Even with nothing more to load, the footer is still told the refresh is
                        // complete so it leaves its loading state.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast("没有更多数据了", RebateDetailActivity.this);
                                listView.onRefreshComplete();
                            }
                        }, 500);
                    }

                }
            }
        });

        getrebate(INIT);
    }
    /**
     * Next page to request, starting at 1. It advances only after a successful page that has
     * records, so after a failed or empty request the same page number is sent again.
     */
    private int newsQueryPage = 1;
    private void getrebate(int DOWHAT) {
        if (DOWHAT == INIT || DOWHAT == REFRESH) {
            newsQueryPage = 1;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        if (DOWHAT == INIT) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        RequestParams params = new RequestParams("http://shop.example/?api/agentgetrewardrecord/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("page", newsQueryPage);
        params.addParameter("pagesize", 10);
        x.http().get(params, new Callback.CommonCallback<RebatesRet>() {
            @Override
            public void onSuccess(RebatesRet rebateRet) {
                if (rebateRet == null) {
                    loadMore = false;
                    ToastUtil.showToast("网络连接失败，请稍后再试", RebateDetailActivity.this);
                    return;
                }
                if (rebateRet.getRet() == 0) {
                    loadMore = false;
                    ToastUtil.showToast(rebateRet.getMsg(), RebateDetailActivity.this);
                }
                if (rebateRet.getRet() == 1) {
                    // An empty page marks the end of the list, and loadMore goes false so later
                    // footer pulls stop sending requests. Example: 23 records fill pages 1 to 3,
                    // and page 4 comes back empty.
                    if (rebateRet.getList() == null || rebateRet.getList().size() == 0) {
                        ToastUtil.showToast("没有更多数据了", RebateDetailActivity.this);
                        loadMore = false;
                        listView.onRefreshComplete();
                        return;
                    }
                    adapter.addAll(rebateRet.getList());
                    adapter.notifyDataSetChanged();
                    // Example: after INIT returns 10 records the page becomes 2, and the next
                    // footer pull asks for page 2.
                    newsQueryPage++;
                    loadMore = true;
                } else {
                    loadMore = false;
                    ToastUtil.showToast(rebateRet.getMsg(), RebateDetailActivity.this);
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // the page that failed is asked for again on the next pull
                loadMore = true;
                ToastUtil.showToast("网络连接失败，请稍后再试", RebateDetailActivity.this);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs when the request ends, so the header or footer spinner stops even when the
                // success branch returned early.
                listView.onRefreshComplete();
            }
        });
    }
}
