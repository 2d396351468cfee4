/*
 * Shows the agent agreement, fetched from the server, together with a button that leads to the
 * application form. When the screen opens, getdeal requests the agreement. With ret 1 its content
 * is rendered as HTML into the deal view; with ret 0 the server's message is shown instead. The go
 * image opens Agency2Activity and closes this screen.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.ret.DealRet;
import com.elrarix.yufei.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_agency)
public class AgencyActivity extends BaseActivity {
	@ViewInject(R.id.a_title)
	private TextView title;
	@ViewInject(R.id.a_back)
	private ImageView back;
	@ViewInject(R.id.about)
	private TextView about;
	@ViewInject(R.id.deal)
	private TextView deal;
	@ViewInject(R.id.gogo)
	private ImageView go;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.init();
	}

	private void init() {
		this.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AgencyActivity.this.finish();
			}
		});
		this.title.setText("成为服务商");
		this.go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AgencyActivity.this, Agency2Activity.class);
				startActivity(intent);
				// Finishing here means going back from the form skips this agreement page.
				AgencyActivity.this.finish();
			}
		});
		this.getdeal();
	}
	/**
	 * 获取协议
	 */
	private void getdeal(){
		// The agreement text arrives as HTML, which Html.fromHtml turns into styled text for the
		// TextView.
		RequestParams param = new RequestParams("http://api.example/?api/getagentagreement/YOUR_API_KEY/11/");
		x.http().get(param, new Callback.CommonCallback<DealRet>() {
			@Override
			public void onSuccess(DealRet dealRet) {
				if (dealRet==null){
					ToastUtil.showToast("网络连接失败，请稍后再试", AgencyActivity.this);
					return;
				}
				if (dealRet.getRet()==0){
					ToastUtil.showToast(dealRet.getMsg(), AgencyActivity.this);
				}else if (dealRet.getRet()==1){
					deal.setText(Html.fromHtml(dealRet.getContent()));
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {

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
