/*
 * Shows the logged-in user's rebate balance, fetched from the server by member id, and sends
 * button clicks to the rebate details, withdrawal, password setting and withdrawal record screens.
 * init runs from both onCreate and onResume, so the login check, listener setup and balance
 * request repeat each time the screen comes back. If there is no login user or no cached user
 * info, it opens LoginActivity and closes this screen.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.UserInfo;
import com.elrarix.yufei.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_rebate)
public class RebateActivity extends BaseActivity {
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.balance)
    private TextView balance;
    /**
     * Balance string from the last successful request; it stays null until a request succeeds, and
     * it is passed to the withdrawal screen.
     */
    private String sbalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title.setText("返佣查询");
        User user = ((Myapplication) this.getApplication()).getLoginUser();
        if (user == null) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        mid = user.getMid();
        // User info comes from the application's cache; its withdraw value picks the branch in
        // tosome, while the displayed balance comes from the request below.
        userInfo= ((Myapplication) this.getApplication()).getUserInfo();
        if (userInfo==null){
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        getuserinfo(mid);
    }
    private int mid ;
    private UserInfo userInfo;
    @Event(type = View.OnClickListener.class,value = {R.id.to_rebate,R.id.tv_update_pass,R.id.toreal,R.id.toreal_record})
    private void tosome(View view) {
        Intent intent=new Intent();
        switch (view.getId()) {
            case R.id.to_rebate:
                intent.setClass(this,RebateDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.toreal:
                // When the withdraw value is 0, the password setting screen opens instead of the
                // withdrawal screen, without the "page" extra that tv_update_pass sends.
                if (userInfo.getWithdraw()==0){
                    intent.setClass(this,SettingPswActivity.class);
                    startActivity(intent);
                    break;
                }
                intent.setClass(this,ToTrueActivity.class);
                intent.putExtra("balance",sbalance);
                startActivity(intent);
                break;
            case R.id.tv_update_pass:
                intent.setClass(this,SettingPswActivity.class);
                intent.putExtra("page",1);
                startActivity(intent);
                break;
            case R.id.toreal_record:
                intent.setClass(this,WithdrawRecordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void getuserinfo(int mid) {
        RequestParams params = new RequestParams("http://shop.example/?api/getuserinfo/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        // The callback's parameter shadows the userInfo field, so the fetched info updates only
        // the balance text and sbalance, not the cached object that tosome reads.
        x.http().get(params, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (userInfo == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", RebateActivity.this);
                    return;
                } else {
                    balance.setText(userInfo.getBalance());
                    sbalance=userInfo.getBalance();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.showToast("网络连接失败，请稍后再试", RebateActivity.this);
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
        // Running init on every resume refreshes the balance after the user returns from the
        // withdrawal or password screens; on first start it also runs after the call in onCreate.
        init();
    }
}
