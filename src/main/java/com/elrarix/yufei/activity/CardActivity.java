/*
 * Lists the logged-in user's bank cards and offers a button that opens AddCardActivity. Setup runs
 * from onResume rather than onCreate. Every return to the screen re-reads the login, builds a
 * fresh empty adapter and refetches the list by member id, so coming back from the add screen
 * shows the new card. A ret of 0 shows the server message, a ret of 1 replaces the adapter
 * contents with the returned cards, and other codes leave the list untouched.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.CardAdapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Card;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.ret.CardRet;
import com.elrarix.yufei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_card)
public class CardActivity extends BaseActivity {

    @ViewInject(R.id.card_list)
    private ListView cardlist;
    /**
     * Recreated on each init() call and filled only by the success callback in getcards().
     */
    private CardAdapter adapter;
    //传递数据
    private int mid;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    private void init(){
        title.setText("我的银行卡");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing login closes the screen before any request is made.
        User user = ((Myapplication)getApplication()).getLoginUser();
        if(user == null){
            ToastUtil.showToast("请登录",this);
            finish();
            return;
        }
        mid = user.getMid();
        List<Card> cards = new ArrayList<>();
        adapter = new CardAdapter(this,R.layout.item_card_layout,cards);
        cardlist.setAdapter(adapter);
        getcards();
    }
    /**
     * Only opens the add screen. The refreshed list comes from onResume calling init() again
     * afterwards.
     */
    @Event(value = R.id.btn_addcard,type = View.OnClickListener.class)
    private void toadd(View view){
        Intent intent = new Intent();
        intent.setClass(this,AddCardActivity.class);
        startActivity(intent);
    }
    private void getcards(){
        // The mid sent here is the value set by the most recent init() call.
        RequestParams params = new RequestParams("http://api.example/?api/getuserbankcard/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<CardRet>() {
            @Override
            public void onSuccess(CardRet ret) {
                if(ret==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",CardActivity.this);
                    return;
                }
                if(ret.getRet()==0){
                    ToastUtil.showToast(ret.getMsg(),CardActivity.this);
                }else if(ret.getRet()==1){
                    // Clearing first keeps repeated fetches from stacking duplicate rows.
                    adapter.clear();
                    adapter.addAll(ret.getCard());
                    adapter.notifyDataSetChanged();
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

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the screen comes back to the foreground, so the
        // list is reloaded every time.
        init();
    }
}
