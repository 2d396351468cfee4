/*
 * Resets a login password in two server steps. getcode sends an SMS code to an 11-digit mobile and
 * starts a countdown on the send button, and submit checks the form and posts the mobile, code and
 * new password. The countdown runs on a background thread that posts TIMER messages to handler,
 * which updates send_code on the UI thread and clears isQuering at zero so another code can be
 * requested. tel remembers the number the last successful send went to, and submit refuses a
 * different one. isQuering and isSubmitting make repeated taps return early while a request or
 * countdown is open.
 */
package com.elrarix.yufei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.widget.MyProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 忘记密码: mobile, SMS code and the new password twice; the server resets the login password.
 */
@ContentView(R.layout.activity_forget_psw)
public class ForgetPswActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    @ViewInject(R.id.et_code)
    private EditText code;
    @ViewInject(R.id.send_code)
    private TextView send_code;
    @ViewInject(R.id.et_psw)
    private EditText psw;
    @ViewInject(R.id.et_repsw)
    private EditText re_psw;

    private MyProgressDialog dialog;
    private String tel;
    private boolean isQuering = false;//正在获取验证码
    private boolean isSubmitting = false;//正在提交
    /**
     * Set by a successful reset so the countdown loop stops after its current second.
     */
    private boolean isInterrupted = false;

    /**
     * what-code that marks countdown messages for handler.
     */
    private static final int TIMER = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("忘记密码");
    }

    @Event(R.id.send_code)
    private void getcode(View v) {//发送验证码
        if (isQuering) {
            return;
        }
        // Set before validation, so a second tap during the request or countdown returns at once.
        // Bad input clears it again.
        isQuering = true;
        final String account = et_mobile.getText().toString().trim();
        if (account.length() != 11) {
            showToast("请输入11位手机号码");
            isQuering = false;
            return;
        }
        send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style4));
        send_code.setText("正在发送");
        RequestParams params = new RequestParams("http://api.example/?api/sendsmscode/YOUR_API_KEY/11/");
        params.addParameter("identity", 1);
        params.addParameter("mobile", account);
        params.addParameter("smstype", 3);
        params.addParameter("source", 2);
        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                showToast(result.getMsg());
                // tel is kept only when the server reports success. A failed send clears it, so
                // submit then skips the number-match check.
                if (result.getRet() == 1) {
                    tel = account;
                } else {
                    tel = null;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("服务器异常，请稍后再试" + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished follows onSuccess or onError, so the 40 second countdown starts even
                // when the send failed.
                countDown(40);
            }
        });
    }

    private void countDown(final int setTime) {
        isQuering = true;
        send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style4));
        new Thread(new Runnable() {
            public void run() {
                // With setTime 40 the loop decrements before sleeping and posts after each sleep.
                // It sends 39, 38 … 0, -1, which is 41 messages over about 41 seconds, and handler
                // treats both 0 and -1 as done.
                int time = setTime;
                // Cleared at the start so an earlier reset does not stop a new countdown.
                isInterrupted = false;
                while (time >= 0 && !isInterrupted) {
                    time--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("threadException", "thread interrupted when sleep", e);
                    }
                    Message message = new Message();
                    message.what = TIMER;
                    message.arg1 = time;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Created on the main thread with this activity, so handleMessage runs on the UI thread. The
     * worker thread cannot touch send_code directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIMER) {
                int second = msg.arg1;
                // Zero or below ends the countdown: the button style and text are restored and
                // isQuering is cleared so getcode works again.
                if (second <= 0) {
                    send_code.setBackgroundResource(R.drawable.text_style);
                    send_code.setText("立即获取");
                    isQuering = false;
                } else {
                    send_code.setText(second + "秒");
                }
            }
        }
    };

    @Event(value = R.id.btn_submit)
    private void submit(View view) {//提交
        final String mobile = et_mobile.getText().toString().trim();
        if (mobile.length() != 11) {
            showToast("请输入11位手机号码");
            return;
        }
        // Only checked after a successful send. While tel is null, any 11-digit number passes.
        if (tel != null && !tel.equals(mobile)) {
            showToast("手机号码输入不一致");
            return;
        }
        String validCode = code.getText().toString().trim();
        if ("".equals(validCode)) {
            showToast("请输入验证码");
            return;
        }
        String password = psw.getText().toString().trim();
        if ("".equals(password)) {
            showToast("请输入新密码");
            return;
        }
        // Length is measured after trimming and must be 6 to 18 inclusive. For example, 5
        // characters are rejected and 18 are accepted.
        if (password.length() < 6 || password.length() > 18) {
            showToast("密码限制为6-18位");
            return;
        }
        String repsw = re_psw.getText().toString().trim();
        if ("".equals(repsw)) {
            showToast("请再次输入密码");
            return;
        }
        if (!password.equals(repsw)) {
            showToast("两次密码输入不一致");
            return;
        }
        // Checked after validation, so invalid input still gets its toast while a request is open.
        if (isSubmitting) {
            return;
        }
        isSubmitting = true;
        dialog.setMsg("提交中...");
        dialog.show();
        RequestParams params = new RequestParams("http://api.example/?api/userforgetpassword/YOUR_API_KEY/11/");
        params.addParameter("mobile", mobile);
        params.addParameter("code", validCode);
        params.addParameter("password", password);
        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result == null) {
                    showToast("网络连接失败，请稍后再试");
                } else if (result.getRet() == 1) {
                    showToast("密码重置成功，请重新登录");
                    // Stops the countdown thread's loop so it does not keep posting to the handler
                    // after the screen closes.
                    isInterrupted = true;
                    finish();
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("服务器异常，请稍后再试" + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs for every outcome, so the flag is cleared and the dialog closed whether the
                // post succeeded or failed.
                isSubmitting = false;
                dialog.dismiss();
            }
        });
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(ForgetPswActivity.this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
