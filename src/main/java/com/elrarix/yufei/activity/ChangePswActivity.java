/*
 * Changes the logged-in user's password. The new password is trimmed, must be 6 to 18 characters,
 * and must match the repeated entry; then the member id and the old and new passwords are posted.
 * Whenever the server answers, its message is shown, and the screen closes when ret is 1.
 */
package com.elrarix.yufei.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 更改密码界面
 */
@ContentView(R.layout.activity_change_psw)
public class ChangePswActivity extends BaseActivity {


    @ViewInject(R.id.old_psw)
    private EditText old_psw;//旧密码
    @ViewInject(R.id.new_psw)
    private EditText new_psw;//新密码
    @ViewInject(R.id.re_new_psw)
    private EditText re_psw;//重复输入的新密码
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;

    /**
     * Member id of the logged-in user, sent with the change request.
     */
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }


    private void init() {
        Myapplication app = (Myapplication) getApplication();
        User user = app.getLoginUser();
        // Without a logged-in user, the screen closes before the title and back button are set up.
        if (user == null) {
            finish();
            return;
        }
        mid=user.getMid();
        title.setText("修改密码");


        //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Event(value = R.id.cg_psw, type = View.OnClickListener.class)
    private void changpsw(View view) {
        // The old password is not checked locally, so an empty value is sent as is.
        final String oldPsw = old_psw.getText().toString().trim();
        final String newPsw = new_psw.getText().toString().trim();
        // Length is counted after trim, so "  abc123  " counts as 6 and passes.
        if (newPsw.length()<6||newPsw.length()>18){
            ToastUtil.showToast("密码限制为6-18位",this);
            return;
        }
        String rePsw = re_psw.getText().toString().trim();
        if (!newPsw.equals(rePsw)) {
            ToastUtil.showToast("两次密码输入不一致",this);
            return;
        }
        //网络请求
        RequestParams params = new RequestParams("http://mall.example/?api/userupdatepasswordbyold/YOUR_SHOP_ID/11/");
        params.addParameter("mid",mid);
        params.addParameter("oldpassword",oldPsw);
        params.addParameter("newpassword",newPsw);
        // A null result gives a network toast, any other result shows the server message, and
        // transport errors show nothing.
        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",ChangePswActivity.this);
                }else{
                    ToastUtil.showToast(result.getMsg(),ChangePswActivity.this);
                    if (result.getRet()==1){
                        finish();
                    }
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

            }
        });


    }
}
