/*
 * Shows an order number and amount taken from the launching Intent. On the pay button it maps the
 * checked radio button to a pay type code. Type 5 hands the order to LinePayOrderActivity, while
 * types 1 and 2 go through PayService.pay. That call's callback opens PaySuccessActivity on
 * success or shows the returned message otherwise.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.util.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import pay.PayService;

/**
 * 支付订单: shows the order number and the amount; pays online (1 支付宝, 2 微信) through the
 * payment service, or goes to the offline transfer (5 线下支付).
 */
@ContentView(R.layout.activity_go_pay)
public class GoPayActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.order_code)
    private TextView tv_code;
    @ViewInject(R.id.order_fee)
    private TextView tv_fee;
    @ViewInject(R.id.pay_group)
    private RadioGroup payGroup;

    private String code;
    private String fee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        title.setText("支付订单");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        // fee stays the string it arrived as and is passed on unchanged to both the transfer
        // screen and the pay call.
        code = intent.getStringExtra("code");
        fee = intent.getStringExtra("fee");
        tv_code.setText(code);
        tv_fee.setText("￥" + fee);
    }

    @Event(value = R.id.go_pay, type = View.OnClickListener.class)
    private void topay(View view) {
        // Returns -1 when no button is checked, which falls through to the "choose a method"
        // toast.
        int checked = payGroup.getCheckedRadioButtonId();
        final int paytype;
        if (checked == R.id.rb_alipay) {
            paytype = 1;
        } else if (checked == R.id.rb_wechat) {
            paytype = 2;
        } else if (checked == R.id.rb_line) {
            paytype = 5;
        } else {
            ToastUtil.showToast("请选择支付方式", this);
            return;
        }
        if (paytype == 5) {//线下支付
            Intent intent = new Intent();
            intent.setClass(GoPayActivity.this, LinePayOrderActivity.class);
            intent.putExtra("moneyall", fee);
            intent.putExtra("ordercode", code);
            startActivity(intent);
            // This screen closes after the hand-off, so back from the transfer screen does not
            // return here.
            finish();
            return;
        }
        PayService.pay(this, paytype, code, fee, new PayService.Callback() {
            @Override
            public void onResult(boolean paid, String msg) {
                if (paid) {
                    Intent intent = new Intent();
                    intent.setClass(GoPayActivity.this, PaySuccessActivity.class);
                    // The type goes out as a string, for example "2" for the second online method.
                    intent.putExtra("type", String.valueOf(paytype));
                    intent.putExtra("code", code);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showToast(msg, GoPayActivity.this);
                }
            }
        });
    }
}
