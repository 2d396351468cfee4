/*
 * Shows the details of a paid order. init wires the buttons: back and to-order close this screen,
 * and to-index returns to MainActivity. It reads the "type" and "code" extras from the launching
 * Intent and calls getinfo, which fetches the order by its full code with a GET request. A ret of
 * 1 fills in the product label, code, pay time, pay method, receiver and address.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.OrderInfo;
import com.elrarix.yufei.bean.ret.OrderInfoRet;
import com.elrarix.yufei.util.DateUtils;
import com.elrarix.yufei.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pay_success)
public class PaySuccessActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;

    @ViewInject(R.id.a_title)
    private TextView title;

    //订单名称
    @ViewInject(R.id.pro_name)
    private TextView pro_name;
    //订单编号
    @ViewInject(R.id.codes)
    private TextView tvcodes;
    //支付类型
    @ViewInject(R.id.pay_type)
    private TextView pay_type;
    //支付时间
    @ViewInject(R.id.pay_time)
    private TextView pay_time;
    //收货人
    @ViewInject(R.id.receive_name)
    private TextView re_name;
    //收货地址
    @ViewInject(R.id.address)
    private TextView address;

    @ViewInject(R.id.to_index)
    private TextView toindex;
    @ViewInject(R.id.to_order)
    private TextView toorder;

    /**
     * Filled from the launching Intent: codes keeps the whole "code" extra, used as ordercode and
     * displayed, while code keeps only the part before the first '-'.
     */
    private String type;
    private String codes;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        title.setText("支付成功");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toindex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PaySuccessActivity.this, MainActivity.class);
                    // CLEAR_TOP removes any activities above an existing MainActivity in the task
                    // and brings it forward; this screen then finishes.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
            }
        });

        toorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        codes = intent.getStringExtra("code");

        // For a code of "A123-2" this gives "A123"; a code with no '-' is kept whole.
        code = intent.getStringExtra("code").split("-")[0];
        getinfo();

    }

    private void getinfo() {
        // Looks the order up by the full code; a null result or ret 0 shows a toast, and only ret
        // 1 updates the views.
        RequestParams params = new RequestParams("http://shop.example/?api/getorderinfobyordercode/YOUR_API_KEY/11/");
        params.addParameter("ordercode", codes);
        x.http().get(params, new Callback.CommonCallback<OrderInfoRet>() {

            @Override
            public void onSuccess(OrderInfoRet result) {

                if (result == null) {
                    ToastUtil.showToast("网络异常，请稍后再试", PaySuccessActivity.this);
                } else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), PaySuccessActivity.this);
                } else if (result.getRet() == 1) {
                    OrderInfo info = result.getOrderinfo();
                    pro_name.setText("酒");
                    tvcodes.setText(codes);
                    // The raw paytime is passed to DateUtils.timedate before it is shown.
                    pay_time.setText(DateUtils.timedate(info.getPaytime()));
                    // Pay types 1, 2 and 3 map to labels; any other value leaves the layout's text
                    // unchanged.
                    if (info.getPaytype() == 1) {
                        pay_type.setText("支付宝");
                    } else if (info.getPaytype() == 2) {
                        pay_type.setText("微信");
                    } else if (info.getPaytype() == 3) {
                        pay_type.setText("银行卡支付");
                    }
                    re_name.setText(info.getReceive_name() + " " + info.getReceive_mobile());

                    // Province, city, county and street are joined with no separator.
                    address.setText(info.getProvincename() + info.getCityname() + info.getCountryname() + info.getAddress());

                }

            }

            // Network errors and cancellation leave the screen unfilled, with no message.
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
