/*
 * Builds a title-less waiting dialog in code: a white vertical panel with a spinner above a
 * message text. createDialog is the way to get one with content. setMsg needs a dialog made there,
 * since the plain constructor leaves msgView unset.
 */
package com.elrarix.yufei.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/*
 * 等待对话框：转圈加提示文字
 */
public class MyProgressDialog extends Dialog {

    private TextView msgView;

    public MyProgressDialog(Context context) {
        super(context);
    }

    public static MyProgressDialog createDialog(Context context) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        // This must come before setContentView, which the window requires for feature requests.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        // 20 dp in pixels: 60 px at density 3.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        dialog.msgView = new TextView(context);
        dialog.msgView.setTextColor(Color.parseColor("#333333"));
        // A size without a unit is in sp, so it follows the user's font scale.
        dialog.msgView.setTextSize(15);
        // Puts half the panel padding between the spinner and the text.
        dialog.msgView.setPadding(0, padding / 2, 0, 0);
        dialog.msgView.setText("加载中...");
        layout.addView(dialog.msgView);
        dialog.setContentView(layout);
        return dialog;
    }

    // 设置提示文字
    public void setMsg(String msg) {
        msgView.setText(msg);
    }
}
