/*
 * Base class for the app's screens. In onCreate it injects views and events through xUtils, then
 * sets the status bar. Because subclasses call super.onCreate first, their annotated fields are
 * filled before their own setup code runs.
 */
package com.elrarix.yufei.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.elrarix.yufei.R;

import org.xutils.x;

public class BaseActivity extends AppCompatActivity {

	public boolean useThemestatusBarColor = false;
	protected boolean useStatusBarColor = true;// 是否使用状态栏文字和图标为暗色，android6.0以上可以设置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		setStatusTextColor(1);
		updateStatus(1);
	}

	/**
	 * themeCode 0 gives a primary-dark status bar on API 21+, and any other value makes it
	 * transparent. API 19–20 get the translucent status flag instead. On API 23+ with
	 * useStatusBarColor set, the last call replaces the earlier visibility flags, so LAYOUT_STABLE
	 * is dropped in favour of LIGHT_STATUS_BAR.
	 */
	protected void updateStatus(int themeCode) {
		if (Build.VERSION.SDK_INT >= 21) {
			// 5.x开始需要状态栏透明
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			if (themeCode == 0) {
				getWindow().setStatusBarColor(
						getResources().getColor(R.color.colorPrimaryDark));
			} else {
				getWindow().setStatusBarColor(Color.TRANSPARENT);
			}
		} else if (Build.VERSION.SDK_INT >= 19) {
			WindowManager.LayoutParams localLayoutParams = getWindow()
					.getAttributes();
			localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
		}
		if (Build.VERSION.SDK_INT >= 23 && useStatusBarColor) { // android6.0以后可以对状态栏文字颜色和图标进行修改
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		}
	}

	/**
	 * Mode 1 asks for dark status bar icons and mode 0 for the default light ones; any other mode
	 * leaves the flags unchanged. Each call replaces every system UI visibility flag set before
	 * it.
	 */
	public void setStatusTextColor(int mode) {
		if (mode == 1) {
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		} else if (mode == 0) {
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}

	}

	public interface OnButton2ClickListener {
		void OnButton2ClickListener(int status);
	}
}
