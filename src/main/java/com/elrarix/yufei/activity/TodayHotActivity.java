/*
 * Shows a paged list of items from a news-list endpoint, with pull-to-refresh and automatic
 * load-more. init sends anyone not logged in to the login screen; otherwise it wires the listeners
 * and asks for the first page. getnews does every fetch: INIT and REFRESH go back to page 1 and
 * replace the list, and LOAD_MORE appends the next page. Paging state is shared between the
 * load-more listener and the request callbacks: the next page number, and a flag that says whether
 * another page may exist.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.TodayHotAdapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.TodayHot;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.ret.TodayHotRet;
import com.elrarix.yufei.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_today_hot)
public class TodayHotActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.hot_list)
    private ListView listView;
    @ViewInject(R.id.smart_layout)
    private SmartRefreshLayout smartRefreshLayout;


    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    /**
     * Gate for the next load-more pull. A successful non-empty page or an error sets it true. It
     * is cleared before each LOAD_MORE request, so a pull while that request is pending takes the
     * "no more" branch.
     */
    private boolean loadMore = false;
    /**
     * 1-based number of the next page to request. It is only incremented after a success with ret
     * 1, so after INIT loads page 1 it holds 2.
     */
    private int newsQueryPage = 1;
    private TodayHotAdapter adapter;
    /**
     * Member id of the logged-in user, sent with every page request.
     */
    private int mid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        // Without a logged-in user the activity hands off to login and returns early, so no
        // listeners or adapter are set up.
        User user = ((Myapplication)TodayHotActivity.this.getApplication()).getLoginUser();
        if (user == null){
            Intent intents = new Intent();
            intents.setClass(this, LoginActivity.class);
            startActivity(intents);
            finish();
            return ;
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TodayHotActivity.this.finish();
            }
        });
        mid = user.getMid();
        ArrayList<TodayHot> list = new ArrayList<>();
        adapter = new TodayHotAdapter(this, R.layout.item_today_hot, list);
        listView.setAdapter(adapter);
        //下拉刷新和上拉加载
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Waits 1500 ms before fetching; the refresh spinner stays until onFinished calls
                // finishRefresh.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        //延迟后刷新数据
                        getnews(REFRESH);
                    }
                }, 1500);
            }
        });
        smartRefreshLayout.setEnableFooterTranslationContent(false);
        smartRefreshLayout.setDisableContentWhenLoading(true);//<!--是否在加载的时候禁止列表的操作-->
        smartRefreshLayout.setDisableContentWhenRefresh(true);//<!--是否在刷新的时候禁止列表的操作-->
        smartRefreshLayout.setEnableAutoLoadmore(true);//<!--是否启用自动加载功能-->
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(final RefreshLayout refreshLayout) {
                // Example: page 2 came back non-empty, so loadMore is true and page 3 is
                // requested. If page 3 is empty, loadMore becomes false and the next pull turns
                // the footer off.
                if (loadMore) {
                    loadMore = false;
                    getnews(LOAD_MORE);
                } else {
                    smartRefreshLayout.finishLoadmore();
                    // Once disabled here, load-more is only turned back on by an INIT or REFRESH
                    // fetch in getnews.
                    smartRefreshLayout.setEnableLoadmore(false);
                    ToastUtil.showToast("没有更多数据了", TodayHotActivity.this);
                }
            }
        });
        getnews(INIT);
    }

    //加载数据
    private void getnews(final int type){
        RequestParams params = new RequestParams("http://api.example/?api/getnewslist/API_KEY/11/");
        // Captured before the reset. Example: pages 1 and 2 are shown, so newsQueryPage is 3; a
        // refresh sets it to 1, and if the refresh fails onError puts 3 back.
        final int shownPage = newsQueryPage;
        if(type == INIT || type == REFRESH){
            newsQueryPage = 1;
            smartRefreshLayout.setEnableLoadmore(true);
        }
        params.addParameter("page", newsQueryPage);
        params.addParameter("pagesize", 10);
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<TodayHotRet>() {
            @Override
            public void onSuccess(TodayHotRet ret){
                if(ret == null){
                    ToastUtil.showToast("网络连接失败，请稍后再试", TodayHotActivity.this);
                }else {
                    // ret 0 shows the server's message and ret 1 is data; any other value changes
                    // nothing.
                    if(ret.getRet()==0) {
                        ToastUtil.showToast(ret.getMsg(), TodayHotActivity.this);
                    }else if(ret.getRet()==1){
                        if(type == REFRESH || type == INIT) {
                            adapter.clear();
                        }
                        // An empty page still counts as a success. The page number advances, and
                        // loadMore goes false below.
                        if(ret.getNewslist().size() == 0){
                            ToastUtil.showToast("已无更多产品", TodayHotActivity.this);
                        }
                        adapter.addAll(ret.getNewslist());
                        newsQueryPage ++;
                        loadMore = ret.getNewslist().size() > 0;
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed page is asked for again on the next pull. A failed refresh keeps the
                // pages shown, so paging goes on after them.
                if (type == REFRESH) {
                    newsQueryPage = shownPage;
                }
                // For LOAD_MORE the page number was never advanced, so the retry asks for the same
                // page.
                loadMore = true;
                ToastUtil.showToast("网络连接失败，请稍后再试", TodayHotActivity.this);
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {}
            @Override
            public void onFinished() {
                // INIT has no spinner to close, so only LOAD_MORE and REFRESH end an animation
                // here.
                if(type == LOAD_MORE) {
                    smartRefreshLayout.finishLoadmore(1000);
                }else if(type == REFRESH){
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
    }
}
