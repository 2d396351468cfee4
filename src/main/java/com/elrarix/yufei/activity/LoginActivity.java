/*
 * Logs a user in by mobile number and password against a remote endpoint. On success it stores a
 * User holding only the member id, plus the full user info, in the application object, and saves
 * the mobile number in the "userinfo" preferences. The type intent extra decides what follows: 0
 * opens MainActivity and 1 returns RESULT_OK to the caller. A ret of 2 covers accounts whose
 * submitted details are under review or missing, and sends audit 0 or -1 to ApplyActivity. Clicks
 * are bound through xUtils @Event.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.ret.LoginRet;
import com.elrarix.yufei.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;

    @ViewInject(R.id.mobile)
    private EditText mobile;
    @ViewInject(R.id.psw)
    private EditText psw;

    private SharedPreferences sp;

    /**
     * Read from the intent in init, defaulting to 0; any value other than 0 or 1 leaves this
     * screen open after a successful login.
     */
    private int type=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        type=getIntent().getIntExtra("type",0);

        sp=getSharedPreferences("userinfo",MODE_PRIVATE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("登录");
    }

    @Event(type = View.OnClickListener.class,value = R.id.regt)
    private void toregit(View view){
        Intent intent=new Intent();
        intent.setClass(LoginActivity.this,RegistActivity.class);
        startActivity(intent);
    }

    @Event(type = View.OnClickListener.class,value = 2131165395)
    private void toforget(View view){
        Intent intent=new Intent();
        intent.setClass(LoginActivity.this,ForgetPswActivity.class);
        startActivity(intent);
    }

    @Event(type = View.OnClickListener.class,value = R.id.loginbutton)
    private void dologin(View view){

        // Both inputs are trimmed, so whitespace-only entries fail the empty checks below.
        final String smobile=mobile.getText().toString().trim();
        final String spsw=psw.getText().toString().trim();

        if(smobile.equals("")){
            ToastUtil.showToast("请填写手机号码",LoginActivity.this);
            return;
        }

        if(spsw.equals("")){
            ToastUtil.showToast("请填写密码",LoginActivity.this);
            return;
        }

        String url="http://api.example/?api/login/YOUR_APP_KEY/11/";
        RequestParams ps=new RequestParams(url);

        ps.addParameter("mobile",smobile);
        ps.addParameter("password",spsw);

        // The reply is parsed into LoginRet and delivered to onSuccess; network failures reach the
        // empty onError and show nothing.
        x.http().post(ps, new Callback.CommonCallback<LoginRet>() {
            @Override
            public void onSuccess(LoginRet result) {
                if(result.getRet()==1){
                    User user=new User();
                    // Only the id goes into the User object; the rest of the user info is kept
                    // separately through setUserInfo.
                    int id=result.getUserinfo().getId();
                    user.setMid(id);
                    Myapplication application=(Myapplication) getApplication();
                    application.setLoginUser(user);
                    application.setUserInfo(result.getUserinfo());

                    SharedPreferences.Editor editor=sp.edit();
                    editor.putString("mobile",smobile);
                    // Keeps only the mobile number and removes any stored "psw" entry; commit
                    // writes to disk synchronously before navigation.
                    editor.remove("psw");
                    editor.commit();

                    // Type 0 goes to MainActivity and clears activities above it, while type 1
                    // hands control back to the activity that started this one for a result.
                    if(type==0){
                        Intent intent=new Intent();
                        intent.setClass(LoginActivity.this,MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }else if(type==1){
                        Intent intent=new Intent();
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }else if(result.getRet()==2){
                    // Audit 1 only shows a waiting message; audit values other than 1, 0 or -1
                    // produce no message at all.
                    if(result.getAudit()==1){
                        ToastUtil.showToast("您的资料正在审核中，请等待审核通过",LoginActivity.this);
                    }else if(result.getAudit()==0||result.getAudit()==-1){
                        ToastUtil.showToast("您的资料审核未通过或者未上传，请重新上传",LoginActivity.this);
                        Intent intent=new Intent();
                        intent.setClass(LoginActivity.this,ApplyActivity.class);
                        // Passes the member id from the reply so that ApplyActivity can resubmit
                        // details for this account.
                        intent.putExtra("mid",result.getMid());
                        startActivity(intent);
                    }
                }else{
                    // Any other ret shows the server's message text to the user.
                    ToastUtil.showToast(result.getMsg(),LoginActivity.this);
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
