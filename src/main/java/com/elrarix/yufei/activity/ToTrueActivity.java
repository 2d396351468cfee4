/*
 * Lets the logged-in member request a cash withdrawal to a bank card. init checks for a login user
 * and cached user info, then loads the default card and afterwards the balance hint. It also wires
 * a card picker whose choice comes back through onActivityResult. Tapping submit checks the amount
 * and asks for the withdrawal password in an input dialog: amounts below 2000 go straight to
 * gettrue, while larger ones open an SMS code panel whose agree button submits again with the
 * code. getcode and countDown drive the send-code button through the handler, sharing the
 * isQuering and isInterrupted flags with a background timer thread, while issub keeps gettrue from
 * posting twice at once.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.yufei.R;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Card;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.UserInfo;
import com.elrarix.yufei.bean.ret.NewCardRet;
import com.elrarix.yufei.util.ToastUtil;
import com.elrarix.yufei.widget.ClearEditText;
import com.elrarix.yufei.widget.MyProgressDialog;
import com.necer.ndialog.NDialog;

import java.text.DecimalFormat;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 申请提现
 */
@ContentView(R.layout.activity_to_true)
public class ToTrueActivity extends BaseActivity {

    /**
     * Message codes for handler; GET_VALID_CODE is not used as a what value but as an arg1 marker
     * on ERROR messages that also resets the send-code button.
     */
    private static final int ERROR = 10;
    private static final int SEND = 11;
    private static final int TIMER = 12;
    private static final int VALID = 13;
    private static final int STOP = 14;
    private static final int GET_VALID_CODE = 20;
    @ViewInject(R.id.send_code)
    private TextView send_code;
    @ViewInject(R.id.card_rel)
    private RelativeLayout rel;
    @ViewInject(R.id.bank_name)
    private TextView bank_name;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.checkcode)
    private EditText code;
    @ViewInject(R.id.certify_cover)
    private View cover;
    @ViewInject(R.id.code_layout)
    private LinearLayout code_lin;
    @ViewInject(R.id.close)
    private ImageView close;
    @ViewInject(R.id.agree)
    private TextView agree;
    @ViewInject(R.id.totrue_money)
    private ClearEditText get_money;
    @ViewInject(R.id.card)
    private TextView tvcard;
    @ViewInject(R.id.lin1)
    private LinearLayout linearLayout;
    /**
     * Set while a withdrawal post is in flight so further taps return early; cleared in onFinished
     * or whenever gettrue exits on a validation failure.
     */
    private boolean issub = false;
    /**
     * Card id sent with the withdrawal; first taken from the default card, then replaced by any
     * card picked in the card list.
     */
    private int cardid;
    private int mid;
    /**
     * Balance text from the server, used to build the amount field's hint.
     */
    private String sbalance;
    private MyProgressDialog dialog;
    private UserInfo userInfo;
    private PopupWindow popupWindow;
    private View view;
    /**
     * Password from the dialog, kept in a field so the code panel's agree button can reuse it in a
     * later gettrue call.
     */
    private String psw;
    /**
     * True while a code is being sent or the countdown runs; getcode ignores taps while it is set,
     * and the timer, STOP and code-request ERROR paths clear it.
     */
    private boolean isQuering = false;
    /**
     * Polled by the countdown thread before each tick; setting it ends that thread's loop. It is
     * written from both the main thread and the timer thread.
     */
    private boolean isInterrupted = false;
    /**
     * Created on the main thread, so its messages are handled there; the timer thread posts TIMER
     * messages here rather than touching send_code itself.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 验证码发送错误
                case ERROR:
                    // The reason text is read from the "error" key of the message bundle and
                    // appended to the toast when present.
                    String errormsg = null;
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        errormsg = bundle.getString("error");
                        if (!TextUtils.isEmpty(errormsg)) {
                            showToast("发送验证失败," + errormsg);
                        } else {
                            showToast("发送验证失败");
                        }
                    } else {
                        showToast("发送验证失败");
                    }
                    dialog.dismiss();
                    // Makes a running countdown thread stop at its next check.
                    isInterrupted = true;
                    // Only a failed code request restores the button; other errors leave its state
                    // as it is.
                    if (msg.arg1 == GET_VALID_CODE) {
                        send_code.setBackgroundResource(R.drawable.text_style);
                        send_code.setText("立即获取");
                        isQuering = false;
                    }
                    break;
                case VALID:
                    break;
                case SEND:
                    showToast("已发送验证码到手机");
                    // Starts a 40-second countdown on the send-code button.
                    countDown(40);
                    break;
                case TIMER:
                    int time = msg.arg1;
                    // With countDown(40) the thread posts 39 down to -1, so the label runs from 39
                    // to 1, the button resets at 0, and the -1 tick repeats that reset.
                    if (time <= 0) {
                        send_code.setBackgroundResource(R.drawable.text_style);
                        send_code.setText("立即获取");
                        isQuering = false;
                    } else {
                        send_code.setText(time + "秒");
                    }
                    break;
                // Clears both flags, so a new code request and a new countdown can start.
                case STOP:
                    send_code.setBackgroundResource(R.drawable.text_style);
                    send_code.setText("立即获取");
                    isQuering = false;
                    isInterrupted = false;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // The progress dialog is dismissed by the ERROR branch of handler.
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("提现");
        User user = ((Myapplication) getApplication()).getLoginUser();
        // Without a login user or cached user info no request can be built, so the user is sent to
        // login and this screen finishes; the return skips wiring the listeners.
        if (null == user) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        } else {
            mid = user.getMid();
        }
        // userInfo supplies the mobile number that getcode sends the code to.
        userInfo = ((Myapplication) getApplication()).getUserInfo();
        if (null == userInfo) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Tapping the dim cover or the close icon hides the code panel without submitting.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code_lin.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cover.setVisibility(View.GONE);
                code_lin.setVisibility(View.GONE);
            }
        });
        rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ToTrueActivity.this, CardActivity2.class);
                // Request code 1 is matched in onActivityResult to take the picked card.
                startActivityForResult(intent, 1);
            }
        });
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm button of the code panel: reuses the password stored from the dialog and
                // passes flag 1, so gettrue adds the SMS code to the request.
                String getmoey = get_money.getText().toString().trim();
                if (getmoey.equals("")) {
                    ToastUtil.showToast("请填写提现金额", ToTrueActivity.this);
                } else {
                    Float getMoney = Float.valueOf(getmoey);
                    gettrue(psw, getMoney, 1);
                }
            }
        });
        // Loads the default card; that request's onFinished then fetches user info for the balance
        // hint, so the two calls run one after the other.
        getdefaultcard();
    }

    /**
     * Bound to the send_code click; while a send or countdown is active, repeated taps return here
     * without sending another code.
     */
    @Event(R.id.send_code)
    private void getcode(View v) {
        if (isQuering) {
            return;
        }
        isQuering = true;
        String phone = userInfo.getMobile();
        send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style4));
        send_code.setText("正在发送");
        RequestParams params = new RequestParams("http://api.example/?api/sendsmscode/YOUR_API_KEY/11/");
        params.addParameter("identity", 2);
        params.addParameter("mobile", phone);
        params.addParameter("source", 2);
        // The server message is shown whatever ret it carries, and onFinished starts the 40-second
        // countdown after success and error alike.
        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                showToast(result.getMsg());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("服务器异常，请稍后再试" + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                countDown(40);
            }

        });
    }

    // 倒计时处理
    private void countDown(final int setTime) {
        // Marks the button busy and starts a thread that ticks once a second, posting the
        // remaining seconds through handler. isInterrupted is reset when the thread starts, so a
        // stop flag set before that point has no effect on this thread.
        isQuering = true;
        send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_style4));
        new Thread(new Runnable() {

            @Override
            public void run() {
                int time = setTime;
                isInterrupted = false;
                while (time >= 0) {
                    if (isInterrupted) {
                        return;
                    }
                    time--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Log.e("threadException", "thread interrupted when sleep", ex);
                    }
                    Message msg = new Message();
                    msg.what = TIMER;
                    msg.arg1 = time;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Checks that the amount is a number, a multiple of 10 and at least 100 before asking for the
     * password: 250 passes, 255 fails the modulo check and 90 fails the minimum.
     */
    @Event(value = R.id.totrue, type = View.OnClickListener.class)
    private void totrue(View v) {
        String getmoey = get_money.getText().toString().trim();
        if (getmoey.equals("") || getmoey.equals(null)) {
            ToastUtil.showToast("请填写提现金额", ToTrueActivity.this);
            return;
        }
        final Float getMoney;
        try {
            getMoney = Float.valueOf(getmoey);
        } catch (NumberFormatException e) {
            ToastUtil.showToast("金额输入有误，请重新输入！", this);
            return;
        }
        if (getMoney % 10 != 0) {
            ToastUtil.showToast("金额输入有误，请重新输入！", this);
            return;
        }
        if (getMoney < 100) {
            ToastUtil.showToast("提现金额不能小于100元", this);
            return;
        }

        // Input type 129 is the text class with the password variation, so the dialog masks what
        // is typed; create(200) builds the dialog before it is shown.
        new NDialog(this).setTitle("输入提现密码").setTitleColor(Color.parseColor("#363636"))
                .setTitleSize(13).setTitleCenter(true).setInputTextColor(Color.parseColor("#363636"))
                .setInputHintText("请输入提现密码").setInputHintTextColor(Color.parseColor("#333333"))
                .setInputTextSize(13).setInputType(129).setInputLineColor(Color.parseColor("#ffffff"))
                .setPositiveButtonText("确定").setNegativeButtonText("取消")
                .setNegativeTextColor(Color.parseColor("#c1c1c1")).setOnInputListener(new NDialog.OnInputListener() {
            @Override
            public void onClick(String result, int which) {
                // The entered text is stored even when the dialog is cancelled.
                psw = result;
                // which 0 is treated as cancel; 1 and any other value submit. From 2000 upward the
                // code panel opens and submission waits for its agree button, while a smaller
                // amount posts at once with flag 0 and no code: 1500 is posted directly, 2000
                // opens the panel.
                switch (which) {
                    case 0:
                        break;
                    case 1:
                        if (getMoney >= 2000) {
                            code_lin.setVisibility(View.VISIBLE);
                            cover.setVisibility(View.VISIBLE);
                        } else {
                            gettrue(psw, getMoney, 0);
                        }
                        break;
                    default:
                        if (getMoney >= 2000) {
                            code_lin.setVisibility(View.VISIBLE);
                            cover.setVisibility(View.VISIBLE);
                        } else {
                            gettrue(psw, getMoney, 0);
                        }
                        break;
                }
            }
        }).create(200).show();
    }

    // 请求提现
    private void gettrue(String psw, Float money, final int flag) {
        // Guard against double submission; each early return below clears issub again so the user
        // can retry.
        if (issub) return;
        issub = true;
        if (money % 10 != 0) {
            issub = false;
            ToastUtil.showToast("金额输入有误，请重新输入！", ToTrueActivity.this);
            return;
        }
        // The pattern ".00" always gives two decimals, so 100 is sent as "100.00".
        DecimalFormat df = new DecimalFormat(".00");
        final String getMoney = df.format(money);
        RequestParams params = new RequestParams("http://api.example/?api/cashapply/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("cardid", cardid);
        params.addParameter("money", getMoney);
        params.addParameter("withdraw", psw);
        // With flag 1 the code from the panel is added; an empty code clears issub and stops
        // before anything is posted.
        if (flag == 1) {
            params.addParameter("checkcode", code.getText().toString().trim());
            if (code.getText().toString().trim().equals("")
                    || code.getText().toString().trim() == null) {
                issub = false;
                ToastUtil.showToast("请输入验证码", ToTrueActivity.this);
                return;
            }
        }

        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                // ret 0 shows the server message and keeps the screen open, ret 1 closes it after
                // a success message, and other ret values show nothing.
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ToTrueActivity.this);
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), ToTrueActivity.this);
                } else if (result.getRet() == 1) {
                    ToastUtil.showToast("提交成功", ToTrueActivity.this);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络连接失败，请稍后再试", ToTrueActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so issub is released for another
                // attempt in every case.
                issub = false;
            }
        });
    }

    /**
     * Long, centred toast used for the code-sending messages.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A card picked in the list replaces the default card. The label shows the last four
        // characters of its number, so a number ending in 5678 is shown as 尾号5678.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Card card = (Card) data.getSerializableExtra("card");
            bank_name.setText(card.getBank_name());
            tvcard.setText("尾号" + card.getCard_num().substring(card.getCard_num().length() - 4, card.getCard_num().length()));
            cardid = card.getId();
        }
    }

    /**
     * Fetches user info again only to put the current balance into the amount hint; failures are
     * ignored, so the hint keeps its layout text.
     */
    private void getuserinfo(int mid) {
        RequestParams params = new RequestParams("http://api.example/?api/getuserinfo/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (userInfo == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ToTrueActivity.this);
                } else {
                    sbalance = userInfo.getBalance();
                    get_money.setHint("本次最多提现" + sbalance + "元");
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

    // 默认银行卡
    private void getdefaultcard() {
        // ret 1 fills the card label and cardid. ret 2 shows the server message, opens the
        // add-card screen with "from" set to 2 and finishes. A null result or ret 0 shows a
        // network error. onFinished always moves on to getuserinfo, even after finish.
        RequestParams params = new RequestParams("http://api.example/?api/getuserdefaultbankcard/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<NewCardRet>() {
            @Override
            public void onSuccess(NewCardRet newCardRet) {
                if (newCardRet == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ToTrueActivity.this);
                } else if (newCardRet.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", ToTrueActivity.this);
                } else if (newCardRet.getRet() == 1) {
                    cardid = newCardRet.getCard().getId();
                    bank_name.setText(newCardRet.getCard().getBank_name());
                    tvcard.setText("尾号" + newCardRet.getCard().getCard_num().substring(newCardRet.getCard().getCard_num().length()
                            - 4, newCardRet.getCard().getCard_num().
                            length()));
                } else if (newCardRet.getRet() == 2) {
                    ToastUtil.showToast(newCardRet.getMsg(), ToTrueActivity.this);
                    Intent intent = new Intent();
                    intent.setClass(ToTrueActivity.this, AddCardActivity.class);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                    finish();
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
                getuserinfo(mid);
            }
        });
    }
}
