/*
 * Registration screen: the user enters a phone number, requests an SMS code, types a password
 * twice, may add an inviter number, accepts the platform agreement and submits. On start the
 * agreement text is fetched and inflated into a view, which is later shown in a popup over a
 * dimming cover view; the popup's agree image ticks the checkbox. A successful SMS request stores
 * the number in tel, and the registration step rejects a different number. A background thread
 * counts down the resend delay and posts ticks to the Handler, which updates the button from the
 * main thread. The isQuering and isRegisting flags block repeat requests while one is running.
 */
package com.elrarix.yufei.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.util.ToastUtil;
import com.elrarix.yufei.widget.MyProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_regist)
public class RegistActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.real_name)
    private EditText etname;
    @ViewInject(R.id.send_code)
    private TextView send_code;
    @ViewInject(R.id.re_psw)
    private EditText re_psw;
    @ViewInject(R.id.psd)
    private EditText psw;
    @ViewInject(R.id.checkcode)
    private EditText code;
    @ViewInject(R.id.checkBox)
    private CheckBox agree_check;
    @ViewInject(R.id.mobile)
    private EditText remobile;
    @ViewInject(R.id.certify_cover)
    private View cover;
    @ViewInject(R.id.main_lin)
    private LinearLayout linearLayout;
    @ViewInject(R.id.et_invite)
    private EditText et_invite;

    /**
     * Built on the first call to showPopupWindow and reused for every later showing.
     */
    private PopupWindow popupWindow;
    /**
     * Inflated agreement view; it stays null until the agreement request succeeds, and
     * showPopupWindow treats null as text not yet loaded.
     */
    private View view;
    private MyProgressDialog dialog;
    private String name;
    private String mobile;
    /**
     * Number the server accepted an SMS request for (ret 1), else null; registstep compares the
     * typed number against it only when it is non-null.
     */
    private String tel;
    private String password;
    private String repsw;
    private String validCode;
    /**
     * True from the tap on the send button until the countdown reaches zero or a STOP or ERROR
     * message resets it; getcode ignores taps while it is set.
     */
    private boolean isQuering = false;
    private boolean isRegisting = false;//是否正在注册
    /**
     * Set by an ERROR message to end the countdown loop early; each new countdown thread clears it
     * before looping.
     */
    private boolean isInterrupted = false;
    private boolean isApplying = false;//是否正在申请认证

    /**
     * Handler message codes; TIMER carries the remaining seconds in arg1, while GET_VALID_CODE is
     * compared against arg1 of an ERROR message rather than used as a what code.
     */
    private static final int TIMER = 12;
    private static final int SEND = 11;
    private static final int ERROR = 10;
    private static final int VALID = 13;
    private static final int GET_VALID_CODE = 20;
    private static final int STOP = 14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * getdeal starts here so the agreement view is usually ready before the user taps the
     * agreement link.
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
        title.setText("注册");
        getdeal();
    }

    /**
     * Tapping the agreement link opens the popup, or shows a network failure toast if the text has
     * not loaded.
     */
    @Event(type = View.OnClickListener.class, value = R.id.agree_dead)
    private void showcompact(View v) {
        showPopupWindow();
    }

    /**
     * Hides the cover first, then dismisses the popup, whose dismiss listener hides the cover as
     * well.
     */
    @Event(type = View.OnClickListener.class, value = R.id.close)
    private void dis(View v) {
        cover.setVisibility(View.GONE);
        popupWindow.dismiss();
    }

    @Event(type = View.OnClickListener.class, value = R.id.a_close)
    private void fin(View view) {
        finish();
    }

    @Event(type = View.OnClickListener.class, value = R.id.regist)
    private void doregist(View v) {
        registstep();
    }

    /**
     * The flag is set before validation and cleared on each early return, so a rejected number
     * still lets the user tap again.
     */
    @Event(R.id.send_code)
    private void getcode(View v) {
        if (isQuering) {
            return;
        }
        isQuering = true;

        final String account = remobile.getText().toString().trim();
        if ("".equals(account)) {
            showToast("请输入11位手机号码");
            isQuering = false;
            return;
        }
        // Only the length is checked: a 10-character entry is rejected, while any 11 characters
        // pass to the server.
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
        params.addParameter("smstype", 1);
        params.addParameter("source", 2);
        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                showToast(result.getMsg());
                // Only ret 1 records the number; any other ret clears tel so registstep does not
                // compare against a number from an earlier request.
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

            // Runs after the request ends whatever the outcome, so the 40-second resend delay
            // starts even after a failed send.
            @Override
            public void onFinished() {
                countDown(40);

            }
        });
    }

    /**
     * With setTime 40 the loop decrements before sleeping: the first tick after one second carries
     * 39, the tick carrying 0 arrives after 40 seconds and restores the button, and one more tick
     * carries -1.
     */
    private void countDown(final int setTime) {
        isQuering = true;
        send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style4));
        new Thread(new Runnable() {
            public void run() {
                int time = setTime;
                // Cleared here so an ERROR received before this countdown does not stop it at
                // once.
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
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and can change the views that the countdown thread must not touch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER:
                    int second = msg.arg1;
                    // At zero or below the button gets its normal background and label back and
                    // isQuering is cleared, so a new code can be requested.
                    if (second <= 0) {
                        send_code.setBackgroundResource(R.drawable.text_style);
                        send_code.setText("立即获取");
                        isQuering = false;
                        break;
                    }
                    send_code.setText(second + "秒");
                    break;
                // STOP resets the button and clears both the query flag and the interrupt flag.
                case STOP:
                    send_code.setBackgroundResource(R.drawable.text_style);
                    send_code.setText("立即获取");
                    isQuering = false;
                    isInterrupted = false;
                    break;
                // SEND shows a sent toast and starts a fresh 40-second countdown.
                case SEND:
                    showToast("已发送验证码到手机");
                    countDown(40);
                    break;
                // ERROR shows the "error" string from the message data when it is present,
                // otherwise a plain failure toast.
                case ERROR:
                    Bundle data = msg.getData();
                    if (data != null) {
                        String errorMsg = data.getString("error");
                        if (!TextUtils.isEmpty(errorMsg)) {
                            showToast("发送验证失败," + errorMsg);
                        } else {
                            showToast("发送验证失败");
                        }
                    } else {
                        showToast("发送验证失败");
                    }
                    // Closes the progress dialog, clears isApplying and sets isInterrupted to stop
                    // a running countdown; the button is restored only when arg1 equals
                    // GET_VALID_CODE.
                    dialog.dismiss();
                    isApplying = false;
                    isInterrupted = true;
                    if (msg.arg1 == GET_VALID_CODE) {
                        send_code.setBackgroundResource(R.drawable.text_style);
                        send_code.setText("立即获取");
                        isQuering = false;
                    }
                    break;
            }
        }
    };

    //获取平台协议内容
    private void getdeal() {
        RequestParams params = new RequestParams("http://api.example/?api/getplatformagreement/YOUR_API_KEY/11/");
        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                // A null result or ret 0 gives a toast; ret 1 builds the agreement view; any other
                // ret leaves view null.
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", RegistActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), RegistActivity.this);
                } else if (result.getRet() == 1) {
                    String content = result.getContent();
                    initAgreementView(content);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络连接失败，请稍后再试", RegistActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //初始化协议视图
    private void initAgreementView(String content) {
        // Html.fromHtml renders the server's HTML markup as styled text; the close image only
        // dismisses, while the agree image also ticks the checkbox.
        view = LayoutInflater.from(this).inflate(R.layout.compact, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.agree);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        TextView show = (TextView) view.findViewById(R.id.deal);
        show.setText(Html.fromHtml(content));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cover.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                agree_check.setChecked(true);
                cover.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
        });
    }

    //注册

    private void registstep() {
        // Checks run in order: agreement ticked, number equal to tel, code non-empty, password 6
        // to 18 characters after trimming (so "abc12" with 5 fails), confirmation non-empty and
        // equal.
        if (!agree_check.isChecked()) {
            showToast("请同意协议");
            return;
        }
        mobile = remobile.getText().toString().trim();
        if (tel != null && !tel.equals(mobile)) {
            showToast("手机号码输入不一致");
            return;
        }
        validCode = code.getText().toString().trim();
        if ("".equals(validCode)) {
            showToast("请输入验证码");
            return;
        }
        password = psw.getText().toString().trim();
        if ("".equals(password)) {
            showToast("请输入密码");
            return;
        }
        if (password.length() < 6 || password.length() > 18) {
            showToast("密码限制为6-18位");
            return;
        }
        repsw = re_psw.getText().toString().trim();
        if ("".equals(repsw)) {
            showToast("请再次输入密码");
            return;
        }
        if (!password.equals(repsw)) {
            showToast("两次密码输入不一致");
            return;
        }
        // The in-flight guard comes after validation, so input errors are still reported while a
        // request is pending.
        if (isRegisting) {
            return;
        }
        isRegisting = true;
        // The inviter number is optional and is sent empty when left blank.
        String inviterMobile = et_invite.getText().toString().trim();
        RequestParams params = new RequestParams("http://api.example/?api/register/YOUR_API_KEY/11/");
        params.addParameter("mobile", mobile);
        params.addParameter("password", password);
        params.addParameter("code", validCode);
        params.addParameter("identity", 1);
        params.addParameter("source", 2);
        params.addParameter("inviter_mobile", inviterMobile);
        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                // Ret 1 closes the screen; ret 0 and 2 show the server message; for other values
                // the flag is cleared only by onFinished.
                if (result.getRet() == 1) {
                    isRegisting = false;
                    showToast("注册成功");
                    finish();
                } else if (result.getRet() == 0) {
                    showToast(result.getMsg());
                    isRegisting = false;
                } else if (result.getRet() == 2) {
                    showToast(result.getMsg());
                    isRegisting = false;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast(String.valueOf(ex));
                isRegisting = false;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                isRegisting = false;
            }

            // Clears the flag after every outcome, including ret values not handled above, so the
            // user can submit again.
            @Override
            public void onFinished() {
                isRegisting = false;
            }
        });
    }

    private void showPopupWindow() {
        if (view == null) {
            ToastUtil.showToast("网络连接失败，请稍后再试", RegistActivity.this);
            return;
        }
        cover.setVisibility(View.VISIBLE);
        // Focusable with a transparent background and outside touch enabled, so a touch outside
        // the popup or the back key dismisses it, and the dismiss listener hides the cover on
        // every path.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cover.setVisibility(View.GONE);
                }
            });
        }
        // Centered on the main layout; the cover was made visible just before.
        popupWindow.showAtLocation(linearLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Long, screen-centered toast used for all of this screen's own messages.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(RegistActivity.this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
