/*
 * Shows the application terms for one of three roles, chosen by the "flag" intent extra, and posts
 * a request for that role when the user taps the agree text. onCreate reads the logged-in user
 * from the application object and fills the title, condition, terms and agree labels. It also
 * routes the back and agree clicks to onClick, which either closes the screen or calls apply.
 * apply sends the mid and mFlag fields set in onCreate, so it relies on onCreate having passed the
 * login check.
 */
package com.elrarix.yufei.activity;

import android.os.Bundle;
import android.view.View;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 申请
 */
@ContentView(R.layout.activity_to_apply)
public class ToApplyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Role code from the launching intent: 2, 3 and 4 each pick a set of texts, and the same
     * number is posted unchanged as the "type" parameter.
     */
    private int mFlag;
    /**
     * These start empty, so a flag other than 2, 3 or 4 shows blank labels rather than failing on
     * null text.
     */
    private String titleStr = "";
    private String conditionStr = "";
    private String agreeStr = "";
    private String contentStr = "";
    private int mid;
    @ViewInject(R.id.a_back)
    private ImageView a_back;
    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.tv_condition)
    private TextView tvCondition;
    @ViewInject(R.id.tv_content)
    private TextView tvContent;
    @ViewInject(R.id.tv_agree)
    private TextView tvAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = ((Myapplication) getApplication()).getLoginUser();
        // Without a logged-in user there is no member id to send, so the screen closes before any
        // view is filled; the return stops the rest of onCreate from running after finish.
        if (user == null) {
            finish();
            return;
        }
        mid = user.getMid();
        // A missing extra defaults to 2, so the village-head texts are shown.
        mFlag = getIntent().getIntExtra("flag", 2);
        if (mFlag == 2) {
            //村长
            titleStr = "成为村长";
            conditionStr = "成为村长的条件";
            agreeStr = "我已阅读，申请成为村长";
            contentStr = getResources().getString(R.string.cz_content);
        } else if (mFlag == 3) {
            //乡长
            titleStr = "成为乡长";
            conditionStr = "成为乡长的条件";
            agreeStr = "我已阅读，申请成为乡长";
            contentStr = getResources().getString(R.string.xz_content);
        } else if (mFlag == 4) {
            //渠道商
            titleStr = "成为渠道商";
            conditionStr = "成为渠道商的条件";
            agreeStr = "我已阅读，申请成为渠道商";
            contentStr = getResources().getString(R.string.qds_content);
        }
        a_title.setText(titleStr);
        tvCondition.setText(conditionStr);
        tvContent.setText(contentStr);
        tvAgree.setText(agreeStr);
        a_back.setOnClickListener(this);
        tvAgree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.tv_agree:
                apply();
                break;
        }
    }

    /**
     * Posts the member id and role flag. With ret 1 the server message is shown and the screen
     * closes. With any other ret only the message is shown, so the user stays here and can tap
     * agree again.
     */
    private void apply() {
        RequestParams params = new RequestParams("http://api.example/?api/userChangeId/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("type", mFlag);
        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result.getRet() == 1) {
                    ToastUtil.showToast(result.getMsg(), ToApplyActivity.this);
                    finish();
                } else {
                    ToastUtil.showToast(result.getMsg(), ToApplyActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or parse error only shows a generic message; the screen stays open.
                ToastUtil.showToast("网络连接失败，请稍后再试", ToApplyActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
