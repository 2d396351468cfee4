/*
 * Shows the logged-in member's stock as a paged list that can be pulled to refresh or scrolled to
 * load more. onCreate reads the member id from the application's login user, binds the shared
 * mList to a StockAdapter and fetches the first page. The refresh and load-more listeners both go
 * through getData, which posts mid, page and pagesize and appends each returned item to mList.
 * page, isLoadAll and mList persist across calls: INIT and REFRESH reset them, a full page
 * advances page, and a short page or a ret other than 1 marks the end so later load-more calls
 * return at once.
 */
package com.elrarix.yufei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.StockAdapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.InStockBean;
import com.elrarix.yufei.bean.User;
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

@ContentView(R.layout.activity_my_stock)
public class MyStockActivity extends BaseActivity implements View.OnClickListener {
    // 我的库存 查询当前用户名下的库存
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.rv_stock)
    private RecyclerView rvStock;
    @ViewInject(R.id.srl)
    private SmartRefreshLayout srl;
    @ViewInject(R.id.tv_number)
    private TextView tv_number;

    /**
     * Starts at 0 and is replaced by the login user's mid in getLoginUser; it is sent with every
     * page request.
     */
    private int mid = 0;
    //当前页 刷新时重置为1 加载满一页后加1
    private int page, pagesize;
    /**
     * Built over mList itself, so appending to or clearing mList only shows on screen after
     * notifyDataSetChanged.
     */
    private StockAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setEvent();
    }

    //设置监听事件
    private void setEvent() {
        title.setText("我的库存");
        back.setOnClickListener(this);
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(RefreshLayout refreshlayout) {
                //加载最新数据
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(REFRESH);
                    }
                }, 1500);

            }
        });

        srl.setEnableFooterTranslationContent(false);//内容跟随偏移
        srl.setDisableContentWhenLoading(true);//当加载时禁止内容的手势
        srl.setDisableContentWhenRefresh(true);//当刷新时禁止内容的手势
        srl.setEnableAutoLoadmore(true);//手指上滑就加载更多
        // Load-more calls getData(MORE) with no delay; once isLoadAll is true it only closes the
        // footer.
        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                //加载更多
                getData(MORE);

            }
        });
    }


    /**
     * Order matters: page and pagesize must be set before getData reads them, and setRecyclerView
     * must create mAdapter before getData calls notifyDataSetChanged on it.
     */
    private void initView() {
        pagesize = 10;
        page = 1;
        //从Application中的User 获取mid
        getLoginUser();
        //初始化设置列表
        setRecyclerView();
        //初始化数据
        getData(INIT);
    }

    /**
     * Reads the login user kept in Myapplication; with no user the activity is finished.
     */
    private void getLoginUser() {
        User user_2 = ((Myapplication) getApplication()).getLoginUser();
        if (user_2 == null) {
            finish();
            return;
        }
        mid = user_2.getMid();
    }

    //获取库存列表
    private void getData(final int type) {

        //刷新前 先清零
        if (type == INIT || type == REFRESH) {
            page = 1;
            isLoadAll = false;
            // mList is cleared in place rather than replaced, because the adapter holds this same
            // list.
            mList.clear();
            mAdapter.notifyDataSetChanged();
        }

        //已经到最后了
        if (type == MORE) {
            // After the last short page, a further scroll closes the footer after 500 ms and sends
            // no request.
            if (isLoadAll) {
                srl.finishLoadmore(500);
                return;
            }
        }

        //分页获取数据 不满一页代表到底部了
        RequestParams params = new RequestParams("http://shop.example/?api/getMyInventory/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("page", page);
        params.addParameter("pagesize", pagesize);
        x.http().post(params, new Callback.CommonCallback<InStockBean>() {
            @Override
            public void onSuccess(InStockBean inStocks) {
                if (inStocks != null) {
                    if (inStocks.getRet() == 1) {
                        List<InStockBean.InStock> data = inStocks.getData();
                        if (data != null) {
                            for (int i = 0; i < data.size(); i++) {
                                mList.add(data.get(i));
                            }
                            // With pagesize 10: page 1 returns 10 items, so page becomes 2; page 2
                            // returns 4 items, so isLoadAll becomes true and page stays 2.
                            if(data.size()<pagesize){
                                isLoadAll = true;
                            } else {
                                page++;
                            }
                        }
                    } else {
                        //结束了
                        isLoadAll = true;
                    }
                    // Runs for any non-null response, including when ret is not 1 or data is null.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // xUtils calls onFinished after success, error or cancel, so the refresh or load-more
            // indicator is always closed.
            @Override
            public void onFinished() {
                if (type == INIT || type == REFRESH) {
                    srl.finishRefresh(500);
                } else if (type == MORE) {
                    srl.finishLoadmore(500);
                }
            }
        });
    }

    /**
     * Request type codes passed to getData and compared by value.
     */
    private int INIT = 1, REFRESH = 2, MORE = 3;
    private boolean isLoadAll = false;
    /**
     * Backing list shared with StockAdapter; every page is appended here.
     */
    private List<InStockBean.InStock> mList = new ArrayList<>();

    //初始化设置list
    private void setRecyclerView() {
        rvStock.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StockAdapter(this,mList);
        rvStock.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener; it closes the screen.
        if(v.getId() == R.id.a_back){
            finish();
        }
    }
}
