/*
 * Confirmation screen for an offline payment order. It shows the amount from the moneyall extra
 * and lets the user copy two displayed numbers to the clipboard. The user can also return to
 * MainActivity or open UploadProofActivity with the ordercode extra. Clicks reach onClic through
 * the xUtils @Event binding rather than per-view listeners.
 */
package com.elrarix.yufei.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.yufei.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_line_pay_order)
public class LinePayOrderActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private ImageView a_back;
    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.line_pay_order_text0)
    private TextView line_pay_order_text0;
    @ViewInject(R.id.line_pay_order_text2_number)
    private TextView line_pay_order_text2_number;
    @ViewInject(R.id.line_pay_order_text3_number)
    private TextView line_pay_order_text3_number;


    // 系统剪贴板管理对象
    private ClipboardManager mClipboardManager;
    // 系统剪贴板数据对象
    private ClipData mClipData;

    private String moneyall;
    private String ordercode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        a_title.setText("线下支付订单已生成");
        // The header back icon is hidden, so its case in onClic runs only if the icon is made
        // visible again.
        a_back.setVisibility(View.GONE);

        Intent mIntent=getIntent();
        moneyall=mIntent.getStringExtra("moneyall");
        ordercode=mIntent.getStringExtra("ordercode");

        // A missing moneyall extra is concatenated as the text "null" after the currency sign.
        line_pay_order_text0.setText("￥"+moneyall);

    }

    /**
     * xUtils binds clicks on each listed id to this private method, so each id here needs a
     * matching case in the switch.
     */
    @Event(value = {R.id.a_back,
            R.id.line_pay_order_text2_copy,
            R.id.line_pay_order_text3_copy,
            R.id.line_pay_order_toindex,
            R.id.line_pay_order_toupload
    })
    private void onClic(View view){
        switch (view.getId()){
            case R.id.a_back:
                finish();
                break;
            case R.id.line_pay_order_text2_copy:
                //得到剪贴板管理器
                mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the trimmed text shown in the number view as plain text, with "Simple
                // test" as the clip label.
                mClipData= ClipData.newPlainText("Simple test",
                        line_pay_order_text2_number.getText().toString().trim());
                // 将ClipData内容放到系统剪贴板里。
                mClipboardManager.setPrimaryClip(mClipData);
                Toast.makeText(getApplicationContext(), "复制成功！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.line_pay_order_text3_copy:
                //得到剪贴板管理器
                mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                mClipData= ClipData.newPlainText("Simple test",
                        line_pay_order_text3_number.getText().toString().trim());
                // 将ClipData内容放到系统剪贴板里。
                mClipboardManager.setPrimaryClip(mClipData);
                Toast.makeText(getApplicationContext(), "复制成功！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.line_pay_order_toindex:
                Intent intent1=new Intent();
                intent1.setClass(LinePayOrderActivity.this,MainActivity.class);
                // With CLEAR_TOP, any activities stacked above an existing MainActivity are
                // removed, and this screen finishes as well.
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
                break;
            case R.id.line_pay_order_toupload:
                Intent intent2=new Intent();
                intent2.setClass(LinePayOrderActivity.this,UploadProofActivity.class);
                // Forwards the order code to the upload screen; this screen stays on the back
                // stack beneath it.
                intent2.putExtra("ordercode",ordercode);
                startActivity(intent2);
                break;
        }
    }
}
