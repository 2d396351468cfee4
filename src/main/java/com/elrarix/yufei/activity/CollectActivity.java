/*
 * Shows the logged-in user's saved products in a list, where a tap opens the product's detail
 * screen and a long press removes the product after a confirmation dialog. init reads the login
 * user's mid, which both requests send, binds the list to an adapter that starts empty, and then
 * calls get to fill it. deleteCollection posts the removal and, when the server answers with ret
 * 1, calls get again, so the list is reloaded from the server rather than edited locally. Both
 * requests go through xUtils and report back in callbacks whose error, cancel and finish handlers
 * do nothing.
 */
package com.elrarix.yufei.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.CollectAdapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Collect;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.ret.CollectRet;
import com.elrarix.yufei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_collect)
public class CollectActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private  TextView title;
    @ViewInject(R.id.handle)
    private TextView handle;
    @ViewInject(R.id.collect)
    private ListView collect;
    private  CollectAdapter adapter;
    /**
     * Member id of the logged-in user, copied in init and sent as "mid" by both requests; it stays
     * 0 only if init returns early.
     */
    private  int mid=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * With no login user the activity finishes at once, before any listener is attached or any
     * request is sent.
     */
    private  void init(){
        User user=((Myapplication)this.getApplication()).getLoginUser();
        if(user==null){
            finish();
            return;
        }
        mid=user.getMid();
        title.setText("我的收藏");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CollectActivity.this.finish();
            }
        });

        // The adapter starts empty; only get fills it, once the server response arrives.
        List<Collect> collects=new ArrayList<>();
        adapter=new CollectAdapter(CollectActivity.this,R.layout.item_collect,collects);
        collect.setAdapter(adapter);

        collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row is read back from the adapter by position, so it reflects the latest
                // list that get loaded, and its pid is passed on under the "pid" extra.
                Collect collect=(Collect)adapterView.getAdapter().getItem(i);
                Intent intent=new Intent();
                intent.setClass(CollectActivity.this,ProductDetailActivity.class);
                intent.putExtra("pid",collect.getPid());
                startActivity(intent);
            }
        });

        collect.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapterView, View view, final int position, long l) {
                // The long press only opens a yes/no dialog; the removal request is sent only from
                // the positive button.
                new AlertDialog.Builder(CollectActivity.this)
                        .setTitle("提示")
                        .setMessage("是否取消收藏？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The row is looked up again by the captured position when the
                                // user confirms, not when the long press happens.
                                Collect collect=(Collect)adapterView.getAdapter().getItem(position);
                                deleteCollection(collect.getPid());
                            }
                        })
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }}).show();


                // Returning true consumes the long press, so the ordinary item click does not also
                // open the detail screen.
                return true;
            }
        });

        get();
    }

    /**
     * Sends mid and pid as a POST; pid is final because the anonymous callback captures it.
     */
    private void deleteCollection(final int pid){
        try {
            RequestParams params = new RequestParams("http://shop.example/?api/userdeletecollection/YOUR_API_KEY/11/");
            params.addParameter("mid",mid);
            params.addParameter("pid",pid);

            x.http().post(params, new Callback.CommonCallback<Result>() {
                @Override
                public void onSuccess(Result result) {
                    // A null result is treated as a connection failure.
                    if (result == null) {
                        ToastUtil.showToast("网络连接失败，请稍后再试", CollectActivity.this);
                    } else if (result.getRet()==1) {
                        ToastUtil.showToast("删除成功",CollectActivity.this);
                        get();
                    }else{
                        ToastUtil.showToast("删除失败",CollectActivity.this);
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Always asks for page 1 with a page size of 20, so at most 20 saved items are requested.
     */
    private void get(){

        RequestParams params=new RequestParams("http://shop.example/?api/getusercollection/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        params.addParameter("page",1);
        params.addParameter("pagesize",20);
        x.http().get(params, new Callback.CommonCallback<CollectRet>() {
            @Override
            public void onSuccess(CollectRet ret) {
                // ret 0 shows the server's own message; ret values other than 0 and 1 leave the
                // list unchanged without a toast.
                if(ret==null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", CollectActivity.this);
                }else if(ret.getRet()==0){
                    ToastUtil.showToast(ret.getMsg(),CollectActivity.this);
                }
                else if(ret.getRet()==1){
                    // Clearing before addAll replaces the contents, so reloading after a deletion
                    // does not duplicate rows.
                    adapter.clear();
                    adapter.addAll(ret.getCollections());
                    adapter.notifyDataSetChanged();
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
}
