/*
 * Bulk purchase request form. On creation it requires a logged-in user and keeps that user's
 * member id. The submit handler reads the text fields, stops at the first empty required field
 * with a toast, then sends every field plus the member id as query parameters of an xUtils GET.
 * The screen closes itself when no user is logged in, or when the server replies with ret 1. Any
 * other reply only shows the server's message.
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

@ContentView(R.layout.activity_buy_wine)
public class BuyWineActivity extends BaseActivity {

    @ViewInject(R.id.et_name)
    private EditText etname;
    @ViewInject(R.id.et_brand)
    private EditText etbrand;
    @ViewInject(R.id.et_price)
    private EditText etprice;
    @ViewInject(R.id.et_num)
    private EditText etnum;
    @ViewInject(R.id.et_du)
    private EditText etdu;
    @ViewInject(R.id.et_pro)
    private EditText etpro;
    @ViewInject(R.id.et_cname)
    private EditText etcname;
    @ViewInject(R.id.et_mobile)
    private EditText etmobile;
    @ViewInject(R.id.et_area)
    private EditText etarea;
    @ViewInject(R.id.et_remark)
    private EditText etremark;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;

    /**
     * Member id of the logged-in user, copied in init() and sent as the mid parameter. It keeps
     * its default 0 if init() returned early because no user was logged in.
     */
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the injected views are in place when init() touches them.
        init();
    }

    private void init(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("大量买米");
        User user = ((Myapplication)getApplication()).getLoginUser();
        // Without a login there is no member id to attach, so the screen closes before mid is set.
        // finish() does not stop execution, hence the explicit return.
        if(user == null){
            ToastUtil.showToast("请登录",this);
            finish();
            return;
        }
        mid = user.getMid();
    }
    /**
     * xUtils wires this to the submit button. Checks run in the order name, brand, quantity,
     * contact, mobile, area, and only the first empty one is reported.
     */
    @Event(value = R.id.btn_sub,type = View.OnClickListener.class)
    private void sub(View view){
        String name = etname.getText().toString().trim();
        if(name.equals("")||name.equals(null)){
            ToastUtil.showToast("请填写商品名称",this);
            return;
        }
        String brand = etbrand.getText().toString().trim();
        if(brand.equals("")||brand.equals(null)){
            ToastUtil.showToast("请填写商品品牌",this);
            return;
        }
        String num = etnum.getText().toString().trim();
        if(num.equals("")||num.equals(null)){
            ToastUtil.showToast("请填写商品数量",this);
            return;
        }
        // Degree, property and price are optional and are sent as empty strings when left blank.
        String degree = etdu.getText().toString().trim();
        String type = etpro.getText().toString().trim();
        String price = etprice.getText().toString().trim();
        String cname = etcname.getText().toString().trim();
        if(cname.equals("")||cname.equals(null)){
            ToastUtil.showToast("请填写联系人",this);
            return;
        }
        String mobile = etmobile.getText().toString().trim();
        if(mobile.equals("")||mobile.equals(null)){
            ToastUtil.showToast("请填写手机号码",this);
            return;
        }
        String area = etarea.getText().toString().trim();
        if(area.equals("")||area.equals(null)){
            ToastUtil.showToast("请填写所在地区",this);
            return;
        }
        // Every value travels as a query parameter of a GET request; mid is the int read in
        // init().
        RequestParams params = new RequestParams("http://api.example/?api/userwantbuy/YOUR_API_KEY/11/");
        params.addParameter("name",name);
        params.addParameter("brand",brand);
        params.addParameter("price",price);
        params.addParameter("degree",degree);
        params.addParameter("quantity",num);
        params.addParameter("property",type);
        params.addParameter("contact",cname);
        params.addParameter("mobile",mobile);
        params.addParameter("area",area);
        params.addParameter("mid",mid);

        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result ret) {
                // A null result gets the same toast as a network error.
                if(ret==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",BuyWineActivity.this);
                }else{
                    ToastUtil.showToast(ret.getMsg(),BuyWineActivity.this);
                    // Only ret 1 closes the form. Any other code leaves the entered values in
                    // place so the user can correct them and submit again.
                    if(ret.getRet()==1){
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.showToast("网络连接失败，请稍后再试",BuyWineActivity.this);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
