/*
 * Collects a bank card's holder name, card number, bank name, branch name, phone number and
 * default flag, then posts them to the server for the logged-in user. init runs from onCreate and
 * must finish before the confirm button is used, because it stores the user's mid and the caller's
 * "from" extra that addcard later reads. addcard checks the required fields in a fixed order and
 * builds the request. The xUtils callback then either shows the server's message or moves on to
 * another screen, chosen by the result code and by "from".
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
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

@ContentView(R.layout.activity_add_card)
public class AddCardActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.bank_name)
    private EditText etbname;
    @ViewInject(R.id.fen_name)
    private EditText etfname;
    @ViewInject(R.id.num)
    private EditText etnum;
    @ViewInject(R.id.mobile)
    private EditText etmobile;
    @ViewInject(R.id.de_check)
    private CheckBox defaul;
    @ViewInject(R.id.name)
    private EditText etname;
    /**
     * Member id of the logged-in user, sent as "mid" with the card; stays 0 if init closed the
     * screen for lack of a login.
     */
    private int mid;
    /**
     * Routing code from the "from" extra, default 0: after a successful add, 2 opens
     * ToTrueActivity and any other value opens CardActivity.
     */
    private int from=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("添加银行卡");
        User user = ((Myapplication) getApplication()).getLoginUser();
        // Without a logged-in user there is no mid to attach, so the screen closes; the return
        // also skips reading "from".
        if (user == null) {
            ToastUtil.showToast("请登录",AddCardActivity.this);
            finish();
            return;
        }
        mid = user.getMid();
        from=getIntent().getIntExtra("from",0);
    }

    /**
     * Bound by xUtils to clicks on the confirm view; reads the form on each click and sends one
     * POST if the required fields are filled.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.confirm})
    private void addcard(View v) {
        String name=etname.getText().toString().trim();
        String cardnum = etnum.getText().toString().trim();
        String bankname = etbname.getText().toString().trim();
        String fenname = etfname.getText().toString().trim();
        String mobile = etmobile.getText().toString().trim();
        // The checkbox becomes a number for the request: checked sends 1, unchecked sends 0.
        int isdefault = 0;
        if (defaul.isChecked()) {
            isdefault = 1;
        }
        // Phone, bank name, holder name and card number are checked in that order, and the first
        // empty one shows its own prompt and stops, so only one prompt appears per click; the
        // branch name is not checked and is sent even when empty.
        if (mobile.equals("")||mobile.equals(null)) {
            ToastUtil.showToast("请填写手机号",AddCardActivity.this);
            return;
        }
        if (bankname.equals("")||bankname.equals(null)) {
            ToastUtil.showToast("请填银行名称", AddCardActivity.this);
            return;
        }
        if (name.equals("")||name.equals(null)) {
            ToastUtil.showToast("请填写持卡人姓名", AddCardActivity.this);
            return;
        }
        if (cardnum.equals("")||cardnum.equals(null)) {
            ToastUtil.showToast("请填写卡号",AddCardActivity.this);
            return;
        }
        RequestParams params = new RequestParams("http://api.shop.example/?api/useraddbankcard/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("name", name);
        params.addParameter("card_num", cardnum);
        params.addParameter("mobile", mobile);
        params.addParameter("bank_name", bankname);
        params.addParameter("bank_nametwo", fenname);
        params.addParameter("is_default", isdefault);
        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                // A null parsed result gets the same network-failure toast as onError.
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", AddCardActivity.this);
                    return;
                }
                // Code 0 shows the server's own message and keeps the form open; code 1 is
                // success; any other code ends with no feedback.
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), AddCardActivity.this);
                } else if (result.getRet() == 1) {
                        // Both branches finish after starting the next screen, so Back does not
                        // return to the filled form.
                        if (from==2){
                            ToastUtil.showToast("添加成功", AddCardActivity.this);
                            Intent intent=new Intent();
                            intent.setClass(AddCardActivity.this,ToTrueActivity.class);
                            startActivity(intent);
                            finish();
                        }else {
                            ToastUtil.showToast("添加成功", AddCardActivity.this);
                            Intent intent=new Intent();
                            intent.setClass(AddCardActivity.this,CardActivity.class);
                            startActivity(intent);
                            finish();
                        }

                }
            }

            // Request failures only show a generic toast; cancellation and completion need no
            // handling here.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络连接失败，请稍后再试", AddCardActivity.this);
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
