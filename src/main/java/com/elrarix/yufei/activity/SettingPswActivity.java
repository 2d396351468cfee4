/*
 * Lets a signed-in user set or change a withdrawal password after confirming a code sent by SMS.
 * Each onResume runs init, which picks the title from the "page" extra, loads the user from the
 * application object and sends the user to LoginActivity when none is stored. Tapping send_code
 * issues a GET for an SMS code and, once that request finishes, starts a background countdown
 * thread that posts TIMER messages to the main-thread handler, which updates the button label.
 * Submitting checks the three inputs and POSTs them with the user id; on success the stored user
 * is marked as having a withdrawal password and ToTrueActivity opens.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.yufei.R;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.bean.UserInfo;
import com.elrarix.yufei.widget.MyProgressDialog;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting_psw)
public class SettingPswActivity extends BaseActivity{
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;

    @ViewInject(R.id.et_code)
    private EditText code;
    @ViewInject(R.id.send_code)
    private TextView send_code;
    @ViewInject(R.id.et_psw)
    private EditText psw;
    @ViewInject(R.id.et_repsw)
    private EditText re_psw;

    /**
     * Read from the application in init; changepsw reads its id, so a submission depends on init
     * having found a user.
     */
    private UserInfo userInfo;
    //正在获取验证码
    private boolean isQuering = false;
    //正在注册
    private boolean isRegisting = false;
    //倒计时中断
    private boolean isInterrupted = false;


    //访问网络
    private boolean isApplying = false;
    private MyProgressDialog dialog;

    /**
     * Message codes for handler; an ERROR message whose arg1 equals GET_VALID_CODE also resets the
     * send button.
     */
    private static final int ERROR = 10;
    private static final int SEND = 11;
    private static final int TIMER = 12;
    private static final int VALID = 13;
    private static final int STOP = 14;
    private static final int GET_VALID_CODE = 20;

    private String tel;
    private String mobile;
    private String validCode;
    private String password;
    private String repsw;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on every onResume, so the dialog, the back listener and the user are set up again each
     * time the screen returns to the front.
     */
    private void init() {
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A page extra of 1 selects the change-password title; a missing extra defaults to 0 and
        // gives the set-password title.
        if(getIntent().getIntExtra("page",0) == 1){
            title.setText("修改提现密码");
        }else{
            title.setText("设置提现密码");
        }


        userInfo = ((Myapplication) getApplication()).getUserInfo();
        // With no stored user, LoginActivity is started and this screen finishes, leaving mobile
        // null.
        if(userInfo == null){
            Intent intent = new Intent();
            intent.setClass(this,LoginActivity.class);
            startActivity(intent);
            finish();
        }else{
            mobile = userInfo.getMobile();
        }

    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages posted from the countdown thread are handled on the UI thread, where the views may
     * be changed.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case ERROR:
                    Bundle bundle = msg.getData();
                    if(bundle != null){
                        String error  = bundle.getString("error");
                        if(!TextUtils.isEmpty(error)){
                            showToast("发送验证失败,"+error);
                        }else{
                            showToast("发送验证失败");
                        }
                    }else{
                        showToast("发送验证失败");
                    }
                    // An error closes the dialog and ends the request state, and setting
                    // isInterrupted makes a running countdown loop exit at its next check.
                    dialog.dismiss();
                    isApplying = false;
                    isInterrupted = true;
                    if(msg.arg1 == GET_VALID_CODE){
                        send_code.setBackgroundResource(R.drawable.text_style);
                        send_code.setText("立即获取");
                        isQuering = false;
                    }
                    break;
                case TIMER://时间
                    int timer = msg.arg1;
                    // Starting from 40, the countdown thread sends 39 down to -1, so both 0 and -1
                    // land here, restore the send button and allow another request.
                    if(timer <= 0){
                        send_code.setBackgroundResource(R.drawable.text_style);
                        send_code.setText("立即获取");
                        isQuering = false;
                    }else {
                        send_code.setText(timer + "秒");
                    }
                    break;
                case SEND:
                    showToast("已发送验证码到手机");
                    // Starts the same 40-second countdown that a finished code request starts.
                    countDown(40);
                    break;
                case STOP:
                    send_code.setBackgroundResource(R.drawable.text_style);
                    send_code.setText("立即获取");
                    isQuering = false;
                    isInterrupted = false;
                    break;
                default:
                    break;
            }
        }
    };


    @Event(value = R.id.btn_submit2)
    private void getback(View view){//提交
        changepsw();
    }

    @Event(value = R.id.send_code)
    private void getcode(View view) {//发送验证码

        // isQuering stays true from the tap until the countdown reaches zero, so taps during a
        // request or a countdown are ignored.
        if (isQuering) {
            return;
        }
        isQuering = true;
        if ("".equals(mobile)) {
            showToast("账号信息异常");
            isQuering = false;
            return;
        } else {
            send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style4));
            send_code.setText("正在发送");

            RequestParams rp = new RequestParams("http://api.example/?api/sendsmscode/YOUR_API_KEY/11/");
            rp.addParameter("identity", 1);
            rp.addParameter("mobile", mobile);//手机号
            rp.addParameter("smstype", 2);
            rp.addParameter("source",2);

            x.http().get(rp, new org.xutils.common.Callback.CommonCallback<Result>() {
                @Override
                public void onSuccess(Result result) {
                    showToast(result.getMsg());
                    // tel keeps the number only when ret is 1 and is cleared otherwise.
                    if(result.getRet()==1){
                        tel = mobile;
                    }else{
                        tel = null;
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    showToast("服务器异常，请稍后再试" + throwable);
                }

                @Override
                public void onFinished() {
                    // onFinished follows success, error or cancel alike, so the 40-second
                    // countdown starts whatever the outcome and the button stays locked for that
                    // time.
                    countDown(40);
                }
            });

        }
    }

    /**
     * The loop sleeps one second before each TIMER message and stops once the counter is below
     * zero or isInterrupted is set. The thread clears isInterrupted when it starts, so an earlier
     * interruption does not stop a new countdown.
     */
    private void countDown(final int setTime){
        isQuering = true;
        send_code.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.button_style4));
        //计时效果

        new Thread(new Runnable() {
            @Override
            public void run() {
                isInterrupted = false;
                int timer = setTime;
                while (true) {
                    if (timer < 0 || isInterrupted) {
                        break;
                    }
                    timer--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("threadException",
                                "thread interrupted when sleep", e);
                    }
                    Message msg = new Message();
                    msg.what = TIMER;
                    msg.arg1 = timer;
                    handler.sendMessage(msg);
                }
            }
        }).start();

    }

    /**
     * Checks run in the order code, password, confirmation, and the first failure shows a toast
     * and returns before any request is made; for example, a 5-character password fails the 6-18
     * length rule.
     */
    private void changepsw(){

        validCode = code.getText().toString().trim();//验证码
        if("".equals(validCode)){
            showToast("请输入验证码");
            return;
        }

        password = psw.getText().toString().trim();
        if("".equals(password)){
            showToast("请输入提现密码");
            return;
        }else if(password.length()<6||password.length()>18){
            showToast("提现密码限制为6-18位");
            return;
        }
        repsw = re_psw.getText().toString().trim();
        if("".equals(repsw)){
            showToast("请再次输入提现密码");
            return;
        }else{
            if(!password.equals(repsw)){
                showToast("两次密码输入不一致");
                return;
            }
        }


        // isRegisting blocks a second submission while a POST is pending; each callback path
        // clears it again.
        if(isRegisting) {
            return;
        }
        isRegisting = true;


        RequestParams rp = new RequestParams("http://api.example/?api/agentupdatewithdrawal/YOUR_API_KEY/11/");

        rp.addParameter("withdrawal",password);//提现密码
        rp.addParameter("mobile",mobile);//手机号
        rp.addParameter("code",validCode);//验证码
        rp.addParameter("source",2);
        rp.addParameter("mid",userInfo.getId());//用户id

        x.http().post(rp, new org.xutils.common.Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if(result.getRet()==1){
                    showToast("设置成功");
                    // Marks the cached user as having a withdrawal password and stores it back in
                    // the application before ToTrueActivity opens.
                    userInfo.setWithdraw(1);
                    ((Myapplication) getApplication()).setUserInfo(userInfo);
                    Intent intent = new Intent();
                    intent.setClass(SettingPswActivity.this,ToTrueActivity.class);
                    startActivity(intent);
                    finish();

                }else{
                    showToast(result.getMsg());
                    isRegisting =false;
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                isRegisting =false;
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                showToast(String.valueOf(throwable));
                isRegisting =false;
            }
            @Override
            public void onFinished() {
                isRegisting =false;
            }
        });


    }

    /**
     * Shows a long-duration toast centred on the screen instead of at the default position.
     */
    private void showToast(String msg){
        Toast toast = Toast.makeText(this,msg,Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }
}
