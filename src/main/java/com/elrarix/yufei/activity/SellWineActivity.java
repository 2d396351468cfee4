/*
 * Collects a product supply offer in text fields and sends it to the server together with the
 * logged-in member's mid. init finishes the activity with a toast if Myapplication holds no user,
 * and otherwise stores mid. sub, bound to btn_set, checks name, brand, quantity, contact, mobile
 * and area in that order. It toasts about the first empty one, or sends a GET request with all
 * values. The form closes only when the server answers with ret 1.
 */
package com.elrarix.yufei.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.util.ToastUtil;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我要供货
 * */
@ContentView(R.layout.activity_sell_wine)
public class SellWineActivity extends BaseActivity {

	@ViewInject(R.id.a_back)
	private ImageView back;
	@ViewInject(R.id.a_title)
	private TextView title;

	@ViewInject(R.id.et_name)
	private EditText etname;
	@ViewInject(R.id.et_brand)
	private EditText etbrand;
	@ViewInject(R.id.et_du)
	private EditText etdu;
	@ViewInject(R.id.et_pro)
	private EditText etpro;
	@ViewInject(R.id.et_num)
	private EditText etnum;
	@ViewInject(R.id.et_price)
	private EditText etprice;
	@ViewInject(R.id.et_cname)
	private EditText etcname;
	@ViewInject(R.id.et_mobile)
	private EditText etmobile;
	@ViewInject(R.id.et_area)
	private EditText etarea;
	@ViewInject(R.id.et_remark)
	private EditText etremark;

	/**
	 * Set in init from the logged-in user and sent with every submission.
	 */
	private int mid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		// 返回键
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SellWineActivity.this.finish();
			}
		});
		// 设置title
		title.setText("我要供货");

		// 获得存储在Myapplication中的user信息
		User user = ((Myapplication) this.getApplication()).getLoginUser();
		if (user == null) {
			// 没登录
			ToastUtil.showToast("请登录", this);
			finish();
			// Returning stops getMid from being called on a null user, because finish does not end
			// the method.
			return;
		}
		mid = user.getMid();

	}

	@Event(type = OnClickListener.class, value = { R.id.btn_set })
	private void sub(View v) {
		// 商品名称
		String name = etname.getText().toString().trim();
		// Each value is trimmed first, so a field holding only spaces counts as empty and is
		// rejected.
		if (!name.equals("") && !name.equals(null)) {
			// 品牌
			String brand = etbrand.getText().toString().trim();
			if (!brand.equals("") && !brand.equals(null)) {
				// 商品数量（非空）
				String num = etnum.getText().toString().trim();
				if (!num.equals("") && !num.equals(null)) {
					// 度数
					String du = etdu.getText().toString().trim();
					// 性质
					String pro = etpro.getText().toString().trim();
					// 价格
					String price = etprice.getText().toString().trim();
					// 联系人(非空)
					String cname = etcname.getText().toString().trim();
					// du, pro and price are never checked, so they may be sent as empty strings.
					if (!cname.equals("") && !cname.equals(null)) {
						// 手机号码
						String mobile = etmobile.getText().toString().trim();
						if (!mobile.equals("") && !mobile.equals(null)) {
							// 所在地
							String area = etarea.getText().toString().trim();
							if (!area.equals("") && !area.equals(null)) {
								// 申请
								RequestParams params = new RequestParams(
										"http://shop.example/?api/userwantsell/YOUR_API_TOKEN/11/");
								// Server field names differ from the form: du goes as degree, num
								// as quantity, pro as property and cname as contact.
								params.addParameter("name", name);
								params.addParameter("brand", brand);
								params.addParameter("price", price);
								params.addParameter("degree", du);
								params.addParameter("quantity", num);
								params.addParameter("property", pro);
								params.addParameter("contact", cname);
								params.addParameter("mobile", mobile);
								params.addParameter("area", area);
								params.addParameter("mid", mid);
								x.http().get(params, new CommonCallback<Result>() {

									@Override
									public void onCancelled(CancelledException arg0) {
									}

									@Override
									public void onError(Throwable arg0,
											boolean arg1) {
									}

									@Override
									public void onFinished() {
									}

									@Override
									public void onSuccess(Result ret) {
										if (ret == null) {
											ToastUtil.showToast("网络连接失败，请稍后再试", SellWineActivity.this);
										} else {
											// The server's message is shown for every reply; only
											// ret 1 closes the form, so on any other code the
											// entries stay for editing.
											ToastUtil.showToast(ret.getMsg(), SellWineActivity.this);
											if(ret.getRet()==1){
												SellWineActivity.this.finish();
											}
										}
									}
								});
							} else {
								ToastUtil.showToast("请填写所在地区", this);
							}
						} else {
							ToastUtil.showToast("请填写手机号码", this);
						}
					} else {
						ToastUtil.showToast("请填写联系人", this);
					}
				} else {
					ToastUtil.showToast("请填写商品数量", this);
				}
			} else {
				ToastUtil.showToast("请填写商品品牌", this);
			}
		} else {
			ToastUtil.showToast("请填写商品名称", this);
		}

	}

}
