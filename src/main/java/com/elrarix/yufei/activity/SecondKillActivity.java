/*
 * Shows two flash-sale lists with countdowns: the session running now and the next one. init reads
 * the "mode" extra, wires the back button and both countdown end listeners, then calls geting,
 * whose onFinished calls getwaiting, so the two lists load one after the other. When either
 * countdown reaches zero, init runs again, which refetches both lists and restarts the timers. Tab
 * clicks on rel1 and rel2 only recolour the tabs and swap which of ing and wait_in is visible,
 * with flag recording the selected tab.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.CountdownView.OnCountdownEndListener;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.KillAdapter1;
import com.elrarix.yufei.adapter.KillAdapter2;
import com.elrarix.yufei.bean.ret.KillsRet;
import com.elrarix.yufei.util.DateUtils;
import com.elrarix.yufei.util.ToastUtil;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_second_kill)
public class SecondKillActivity extends BaseActivity{
	
	@ViewInject(R.id.a_back)
	private ImageView back;
	@ViewInject(R.id.timedown1)
	private CountdownView timedown1;
	@ViewInject(R.id.timedown2)
	private CountdownView timedown2;
	@ViewInject(R.id.listview1)
	private ListView listview1;
	@ViewInject(R.id.listview2)
	private ListView listView2;
	@ViewInject(R.id.state1)
	private TextView state1;
	@ViewInject(R.id.state2)
	private TextView state2;
	@ViewInject(R.id.rel1)
	private RelativeLayout rel1;
	@ViewInject(R.id.rel2)
	private RelativeLayout rel2;
	@ViewInject(R.id.wait_in)
	private LinearLayout wait_in;
	@ViewInject(R.id.ing)
	private LinearLayout ing;
	@ViewInject(R.id.time1)
	private TextView time1;
	@ViewInject(R.id.time2)
	private TextView time2;
	@ViewInject(R.id.ingtext)
	private TextView ingtext;
	@ViewInject(R.id.ingtext2)
	private TextView ingtext2;
	
	private KillAdapter1 adapter;
	private KillAdapter2 adapter2;
	
	/**
	 * Starts at 1, so the first tab shown is the running session and clicking rel1 before rel2
	 * changes nothing.
	 */
	private int flag = 1;//1是正在抢购，2是即将抢购
	/**
	 * Read from the intent extra in init, defaulting to 0; both the back icon and the hardware
	 * back key use it to choose between returning to MainActivity and simply finishing.
	 */
	private int mode = 0;//1是返回主页

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	
	private void init(){
		mode = getIntent().getIntExtra("mode",0);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mode==1){
					Intent intent = new Intent();
					intent.setClass(SecondKillActivity.this, MainActivity.class);
					// CLEAR_TOP finishes any activities above an existing MainActivity so it comes
					// to the top, and this activity then finishes itself.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					SecondKillActivity.this.startActivity(intent);
					SecondKillActivity.this.finish();
				}
				else{
				SecondKillActivity.this.finish();
				}
				
			}
		});
		timedown1.setOnCountdownEndListener(new OnCountdownEndListener() {
			
			@Override
			public void onEnd(CountdownView cv) {
				// Re-running init refetches both lists, so the ended session is replaced by fresh
				// server data; it also re-registers both listeners and re-reads mode.
				init();
			}
		});
		timedown2.setOnCountdownEndListener(new OnCountdownEndListener() {
			
			@Override
			public void onEnd(CountdownView cv) {
				init();
			}
		});
		//请求数据
		geting();
		
	}
	
	//tab切换
		@Event(type = OnClickListener.class,value = {R.id.rel1,R.id.rel2})
		private void onTabClick(View v) {
			switch (v.getId()) {
			case R.id.rel1:
				// Clicking the tab that is already selected skips all recolouring and visibility
				// changes.
				if(flag==1){}
				else{
					flag = 1;
					// doclear first greys both tabs, so after the chosen one is painted red only
					// one tab is highlighted.
					doclear();
					rel1.setBackgroundColor(Color.parseColor("#f80019"));
					time1.setTextColor(Color.WHITE);
					state1.setTextColor(Color.WHITE);
					ing.setVisibility(View.VISIBLE);
					wait_in.setVisibility(View.GONE);
				}
				break;
			case R.id.rel2:
				if(flag==2){}else{
					flag = 2;
					doclear();
					rel2.setBackgroundColor(Color.parseColor("#f80019"));
					time2.setTextColor(Color.WHITE);
					state2.setTextColor(Color.WHITE);
					ing.setVisibility(View.GONE);
					wait_in.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
			
			
		}

	

	//正在抢购
	private void geting() {
		// 正在抢购的参数
		RequestParams params = new RequestParams(
				"http://shop.example/?api/getprokillnow/YOUR_API_TOKEN/11/");
		//请求
		x.http().get(params, new CommonCallback<KillsRet>() {

			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				ToastUtil.showToast("网络连接失败，请稍后再试", SecondKillActivity.this);
			}

			@Override
			public void onFinished() {
				//抢购中请求完成后，请求下一场的数据
				getwaiting();
			}

			@Override
			public void onSuccess(KillsRet ret) {
				if (ret == null) {
					ToastUtil.showToast("网络连接失败，请稍后再试", SecondKillActivity.this);
				} else {
					// ret 0 shows the server's message; 2 marks the session ended; 1 starts the
					// countdown; any other nonzero code still fills the list with mode 1 but
					// starts no timer.
					if (ret.getRet() == 0) {
						ToastUtil.showToast(ret.getMsg(),SecondKillActivity.this);
					} else {
						time1.setText(DateUtils.timeMinute(ret.getStarttime()));
						// This local mode shadows the field and only tells KillAdapter1 whether
						// the session is live (1) or ended (2); it does not affect back
						// navigation.
						int mode = 1;
						//已结束
						if(ret.getRet()==2){
							mode = 2;
							state1.setText("已结束");
							ingtext.setText("已结束");
							ingtext2.setText("已结束");
						}
						if (ret.getRet() == 1) {// 有数据设置本次活动时间
							// 获得现在的时间戳
							long now_date = System.currentTimeMillis() / 1000;
							// Endtime is a seconds timestamp string; if it lies 90 seconds after
							// now, times is 90 and the countdown gets 90000 ms. A non-numeric
							// endtime makes Integer.valueOf throw NumberFormatException.
							int times = (int) (Integer.valueOf(ret.getEndtime()) - now_date);
							// 设置结束时间
							timedown1.start(times * 1000);// 设置毫秒时间
						}
						//添加数据
						adapter = new KillAdapter1(SecondKillActivity.this, R.layout.kill_item2,
								ret.getPros(), mode);
						// A new adapter replaces the old one on every load, so a refresh after a
						// countdown shows only the new data.
						listview1.setAdapter(adapter);// 设置数据
					}
				}
			}

			
		});

	}
	//即将抢购
	private void getwaiting() {
		// 即将抢购的参数
		RequestParams params2 = new RequestParams(
				"http://shop.example/?api/getprokillnext/YOUR_API_TOKEN/11/");
		x.http().get(params2, new CommonCallback<KillsRet>() {

			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(KillsRet ret) {
				if (ret == null) {
					ToastUtil.showToast("网络连接失败，请稍后再试", SecondKillActivity.this);
				} else {
					if (ret.getRet() == 0) {
						ToastUtil.showToast(ret.getMsg(),SecondKillActivity.this);
					} else {
						// Only ret 1 replaces the upcoming list and timer; other nonzero codes
						// leave whatever was shown before.
						if (ret.getRet() == 1) {// 有数据
							// 设置即将抢购的列表
							adapter2 = new KillAdapter2(SecondKillActivity.this,
									R.layout.kill_item1, ret.getPros());
							listView2.setAdapter(adapter2);

							// 设置时间
							long now_date = System.currentTimeMillis() / 1000;
							//开始时间
							long endtime_date = Integer.valueOf(ret.getStarttime());
							// endtime_date holds the next session's start time, so this is the
							// number of seconds until it begins; for example, a start 600 s away
							// gives a 600000 ms countdown, and when it ends init reloads both
							// lists.
							long times_date = endtime_date - now_date;
							timedown2.start(times_date*1000);
							
							time2.setText(DateUtils.timeMinute(ret.getStarttime()));

						}
					}
				}
			
			}
		});
	}
	
	//点击返回键（与activity带回不一样）
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key gets the same mode-based handling as the back icon; returning
		// false leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mode==1){
				Intent intent = new Intent();
				intent.setClass(SecondKillActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SecondKillActivity.this.startActivity(intent);
				SecondKillActivity.this.finish();
			}
			else{
			SecondKillActivity.this.finish();
			}
		}
		return false;
	}

	
	//改变背景的颜色
	private void doclear(){
		// Resets both tabs to the grey unselected style; onTabClick then highlights the chosen
		// one.
		rel1.setBackgroundColor(Color.parseColor("#2e2d33"));
		rel2.setBackgroundColor(Color.parseColor("#2e2d33"));
		time1.setTextColor(Color.parseColor("#848991"));
		time2.setTextColor(Color.parseColor("#848991"));
		state1.setTextColor(Color.parseColor("#848991"));
		state2.setTextColor(Color.parseColor("#848991"));
	}
	
}
