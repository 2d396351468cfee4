/*
 * A screen that only sets its title and closes when the back view is clicked.
 */
package com.elrarix.yufei.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrarix.yufei.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_alcohol_detailed)
public class AlcoholDetailedActivity extends BaseActivity {
	@ViewInject(R.id.a_title)
	private TextView a_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.a_title.setText("酒宝明细");
	}

	/**
	 * The annotation already binds this method to a_back; the id check inside repeats that
	 * condition.
	 */
	@Event(R.id.a_back)
	private void onClick(View v) {
		if (v.getId() == R.id.a_back) {
			this.finish();
		}
	}
}
