/*
 * A confirmation screen shown after a payment proof is submitted. It offers a return to the main
 * screen, clearing activities stacked above it, or a jump to the order list. Both of those
 * choices, and the back button, finish this screen.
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

/**
 * @Description 上传成功
 */
@ContentView(R.layout.activity_upload_success)
public class UploadSuccessActivity extends BaseActivity {
    @ViewInject(R.id.a_title)
    private TextView a_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("上传成功");
    }

    @Event({R.id.a_back, R.id.upload_success_toindex, R.id.upload_success_toorder})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.a_back:
                finish();
                break;
            case R.id.upload_success_toindex:
                Intent intents = new Intent();
                intents.setClass(UploadSuccessActivity.this, MainActivity.class);
                // CLEAR_TOP closes the activities above an existing main screen in the task, which
                // removes the order and upload screens from the back stack.
                intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intents);
                finish();
                break;
            case R.id.upload_success_toorder:
                Intent intent = new Intent();
                // The order list opens on top, and finishing here keeps back from returning to the
                // success page.
                intent.setClass(UploadSuccessActivity.this, MyOrderActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
