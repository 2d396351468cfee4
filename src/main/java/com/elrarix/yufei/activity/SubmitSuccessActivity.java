/*
 * Shows the screen reached after an order is submitted: the back arrow and the to_center button
 * close it, and the toindex button returns to MainActivity.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_submit_success)
public class SubmitSuccessActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private ImageView back;

    @ViewInject(R.id.a_title)
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title.setText("提交成功");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * One handler serves both buttons and tells them apart by view id.
     */
    @Event(value = {R.id.to_center, R.id.toindex}, type = View.OnClickListener.class)
    private void dosome(View view) {
        switch (view.getId()) {
            case R.id.to_center:
                finish();
                break;

            case R.id.toindex:
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing
                // MainActivity in the task, and finish() closes this screen as well, so the user
                // lands on MainActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }

}
