/*
 * Shows a paged list of stock-in records for the sp_id passed in the launching intent, fetched
 * from a remote endpoint and appended to a RecyclerView. onCreate runs initView, which reads the
 * intent and logged-in user, wires the adapter and loads the first page, and then setEvent, which
 * attaches pull-to-refresh and auto load-more. getData and its network callback share page,
 * isLoadAll and mList. INIT and REFRESH restart from page 1 with an empty list, while MORE
 * continues from the current page until a short page marks the end.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.InStockAdapter;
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
public class InStockActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.srl)
    private SmartRefreshLayout srl;
    @ViewInject(R.id.rv_stock)
    private RecyclerView rvStock;

    /**
     * Backing list handed to the adapter; getData clears and appends to this same instance, so the
     * adapter sees each change after notifyDataSetChanged.
     */
    private List<InStockBean.InStock> mList = new ArrayList<>();
    private InStockAdapter mAdapter;

    /**
     * Defaults to 0 when the intent carries no sp_id; sent with every page request.
     */
    private int sp_id;

    private int mid=0;
    private int pagesize=10;
    /**
     * Next page to request, starting at 1. With pagesize 10, a reply of 10 rows moves it to 2,
     * while a reply of 7 rows leaves it and sets isLoadAll.
     */
    private int page=1;
    /**
     * Request type codes passed to getData; they decide whether the list is reset and which
     * indicator is closed.
     */
    private int INIT=1;
    private int REFRESH=2;
    private int MORE=3;
    /**
     * Set once a short page or a ret other than 1 arrives; further load-more calls then return
     * without a request.
     */
    private boolean isLoadAll=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setEvent();
    }

    private void setEvent() {
        title.setText("入库记录");
        back.setOnClickListener(this);
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh reloads only after a 1500 ms delay; the Handler is created on the UI
                // thread, so getData runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(REFRESH);
                    }
                },1500);
            }
        });
        // Content is frozen during loading and refreshing, and load-more fires automatically when
        // the list is scrolled to its end.
        srl.setEnableFooterTranslationContent(false);
        srl.setDisableContentWhenLoading(true);
        srl.setDisableContentWhenRefresh(true);
        srl.setEnableAutoLoadmore(true);
        srl.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                getData(MORE);
            }
        });
    }

    private void initView() {
        getDataFromIntent();
        getLoginUser();
        // The adapter must exist before getData(INIT), because getData calls
        // mAdapter.notifyDataSetChanged on reset and in its callback.
        setRecyclerView();
        getData(INIT);
    }

    private void getDataFromIntent() {
        Intent mIntent=getIntent();
        sp_id=mIntent.getIntExtra("sp_id",0);
    }

    private void getLoginUser() {
        User user2=((Myapplication)getApplication()).getLoginUser();
        if(user2==null){
            finish();
            return;
        }
        mid=user2.getMid();
    }

    private void getData(final int type) {
        // Reset before the request so that a refresh drops old rows and starts paging again from
        // 1.
        if(type==INIT||type==REFRESH){
            page=1;
            isLoadAll=false;
            mList.clear();
            mAdapter.notifyDataSetChanged();
        }
        if(type==MORE){
            if(isLoadAll){
                // Nothing left to fetch, but the footer still has to be closed or it keeps
                // spinning.
                srl.finishLoadmore(500);
                return;
            }
        }
        String url="http://api.example/?api/getMyInventoryRecord/YOUR_APP_KEY/11/";
        RequestParams ps=new RequestParams(url);
        ps.addParameter("sp_id",sp_id);
        ps.addParameter("page",page);
        ps.addParameter("pagesize",pagesize);
        x.http().post(ps, new Callback.CommonCallback<InStockBean>() {
            @Override
            public void onSuccess(InStockBean result) {
                // A null reply leaves the list, page and isLoadAll as they were, so the next
                // load-more asks for the same page again.
                if(result!=null){
                    if(result.getRet()==1){
                        List<InStockBean.InStock> mdata=result.getData();
                        if(mdata!=null){
                            for(int i=0;i<mdata.size();i++){
                                mList.add(mdata.get(i));
                            }
                            // A page shorter than pagesize is taken as the last one; only a full
                            // page advances page.
                            if(mdata.size()<pagesize){
                                isLoadAll=true;
                            }else{
                                page++;
                            }
                        }
                    }else{
                        // Any ret other than 1 is treated as the end of the data.
                        isLoadAll=true;
                    }
                    mAdapter.notifyDataSetChanged();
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
                // Closes whichever indicator matches the request type after 500 ms.
                if(type==INIT||type==REFRESH){
                    srl.finishRefresh(500);
                }else if(type==MORE){
                    srl.finishLoadmore(500);
                }
            }
        });
    }

    private void setRecyclerView(){
        LinearLayoutManager manager=new LinearLayoutManager(this);
        rvStock.setLayoutManager(manager);
        mAdapter=new InStockAdapter(this,mList);
        rvStock.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.a_back:
                finish();
                break;
        }
    }
}
