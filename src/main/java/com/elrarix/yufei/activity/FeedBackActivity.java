/*
 * Collects feedback text and an optional mobile number and sends them to the server together with
 * the logged-in user's mid. init requires a login user, sets the title and the handle label, and
 * wires the back button. submit is bound to the send view through the xUtils @Event annotation and
 * is the only place a request is made. On ret 1 it shows a toast and closes the screen; on ret 0
 * it shows the server's message.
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

@ContentView(R.layout.activity_feed_back)
public class FeedBackActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.handle)
    private TextView handle;
    @ViewInject(R.id.mobile)
    private EditText etmobile;
    @ViewInject(R.id.detail)
    private EditText detail;

    /**
     * Member id copied from the login user in init and sent as "mid" with each submission.
     */
    private  int mid=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    /**
     * Without a login user it shows a toast and finishes before the title or the button label is
     * set.
     */
    private  void  init(){
        User user=((Myapplication)this.getApplication()).getLoginUser();
        if(user==null){
            ToastUtil.showToast("请登录", this);
            finish();
            return;
        }

        title.setText("意见反馈");
        handle.setText("提交");

        mid=user.getMid();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The feedback text is trimmed, and an empty result is rejected with a toast before any
     * request is built.
     */
    @Event(value = R.id.send,type = View.OnClickListener.class)
    private  void submit(View v){
        final  String msg=detail.getText().toString().trim();
        if(msg.equals("")||msg.equals(null)){
            ToastUtil.showToast("请填写意见",this);
            return;
        }
        // The mobile number is trimmed but not checked, so it is sent even when empty.
        String mobile=etmobile.getText().toString().trim();

        RequestParams params=new RequestParams("http://shop.example/?api/userfeedback/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        params.addParameter("mobile",mobile);
        params.addParameter("content",msg );

        // Sent as a GET with mid, mobile and content as parameters.
        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                // A null result means a connection failure; ret 0 shows the server message, ret 1
                // confirms and closes the screen, and other ret values do nothing.
                if(result==null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", FeedBackActivity.this);
                }else if(result.getRet()==0){
                    ToastUtil.showToast(result.getMsg(),FeedBackActivity.this);
                }
                else if(result.getRet()==1){
                    ToastUtil.showToast("提交成功",FeedBackActivity.this);
                    finish();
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
