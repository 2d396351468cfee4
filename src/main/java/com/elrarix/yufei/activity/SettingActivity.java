/*
 * Settings screen that shows the installed version name and routes row clicks to password change,
 * update check, internal cache clearing and logout. init opens the "userinfo" preferences and
 * reads the version name. checkupdate later compares that version with the server's and offers a
 * download link through a dialog. logout clears the user held in Myapplication and every stored
 * preference, then opens MainActivity with a type extra of 1.
 */
package com.elrarix.yufei.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.ret.UpdateRet;
import com.elrarix.yufei.util.DataCleanManager;
import com.elrarix.yufei.util.DoubleTrans;
import com.elrarix.yufei.util.ToastUtil;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

	/**
	 * Opened in init, which runs in onCreate before any click; logout clears every key in it.
	 */
	private SharedPreferences sp;

	@ViewInject(R.id.a_back)
	private ImageView back;
	@ViewInject(R.id.a_title)
	private TextView title;

	@ViewInject(R.id.version_name)
	private TextView version_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		// 设置title
		title.setText("设置");
		// 返回键
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});

		// 得到版本名称
		try {
			// If the package lookup fails, only the stack trace is printed; versionname stays an
			// empty string and the label keeps its layout text.
			versionname = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			version_name.setText(versionname);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A click on any bound view whose id has no case below falls through to default and does
	 * nothing.
	 */
	@Event(type = OnClickListener.class, value = { R.id.change_rel,
			R.id.version_rel, R.id.clear_rel, R.id.logout,R.id.about_rel })
	private void dosome(View v) {
		switch (v.getId()) {
		case R.id.change_rel:
			// 修改登录密码
			Intent change = new Intent();
			change.setClass(SettingActivity.this, ChangePswActivity.class);
			SettingActivity.this.startActivity(change);
			break;
		case R.id.version_rel:
			// 版本检验
			checkupdate();
			break;
		case R.id.clear_rel:
			// 清除内部缓存
			DataCleanManager.cleanInternalCache(SettingActivity.this);
			ToastUtil.showToast("清除缓存成功", this);
			break;
		case R.id.logout:
			// 注销
			logout();
			break;
		default:
			break;

		}

	}

	private void logout() {
		// 清除登录信息（保存的）
		Myapplication app = (Myapplication) this.getApplication();
		// Nulling both fields signs the user out for the running process; the cleared preferences
		// below stop the login from being restored later.
		app.setLoginUser(null);
		app.setUserInfo(null);

		// 清除本地存储
		Editor ed = sp.edit();
		// clear removes every key in "userinfo", not only login data; commit writes the change
		// synchronously.
		ed.clear();
		ed.commit();

		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, MainActivity.class);
		// NO_HISTORY keeps this MainActivity instance out of the back stack once the user leaves
		// it; the type extra is passed for MainActivity to read.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("type",1);
		SettingActivity.this.startActivity(intent);
		SettingActivity.this.finish();

	}

	/**
	 * Saved when a newer version is found and read later by the dialog's update button.
	 */
	private String versionurl;
	/**
	 * Starts empty and is filled in init; it is the local side of the version comparison.
	 */
	private String versionname = new String();

	private void checkupdate() {
		RequestParams params = new RequestParams(
				"http://shop.example/?api/androidupdate/YOUR_API_TOKEN/11/");
		x.http().get(params, new CommonCallback<UpdateRet>() {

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
			public void onSuccess(UpdateRet ret) {
				// A null reply and ret 0 both show the network-failure toast; codes other than 0
				// and 1 show nothing.
				if (ret == null) {
					ToastUtil.showToast("网络连接失败，请稍后再试", SettingActivity.this);
				} else if (ret.getRet() == 0) {
					ToastUtil.showToast("网络连接失败，请稍后再试", SettingActivity.this);
				} else if (ret.getRet() == 1) {
					// The dialog appears only when DoubleTrans.newer returns true for the server
					// version against the installed versionname; otherwise the user is told the
					// app is up to date.
					if (DoubleTrans.newer(ret.getVersion(), versionname)) {
						// 将网址保存起来
						versionurl = ret.getVersion_url();

						// 有新版本（是否更新？）
						AlertDialog.Builder builder = new AlertDialog.Builder(
								SettingActivity.this);
						builder.setMessage("有新版本可用,是否更新？");
						builder.setTitle("提示"); // 设置标题信息

						// 设置提示框不可取消，即用户不能通过返回键退出该对话框
						builder.setCancelable(false);
						// 增加按钮
						builder.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// 去更新
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										// ACTION_VIEW hands the saved URL to whichever app can
										// open it; the app itself downloads nothing.
										intent.setData(Uri.parse(versionurl));
										SettingActivity.this
												.startActivity(intent);
									}

								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
									}
								});
						// 显示对话框
						builder.show();

					} else {
						ToastUtil.showToast("已是最新版本", SettingActivity.this);
					}

				}

			}
		});

	}

}
