/*
 * Confirms a submission and returns to MainActivity when either the "no" view or the back view is
 * clicked, then finishes itself.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrarix.yufei.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_apply_success)
public class ApplySuccessActivity extends BaseActivity {
	@ViewInject(R.id.a_title)
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("提交成功");
	}

	@Event(value = {R.id.no, R.id.a_back}, type = View.OnClickListener.class)
	private void toindex(View v) {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the activities
		// above it are removed instead of a new one being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
