// Stand-in for NDialog (com.necer.ndialog), which no registry here serves.
// Builds an AlertDialog from chained settings: create(INPUT) a text field, any other type a
// message with buttons; the listener hears which button was pressed (1 positive,
// 0 negative) and, for the input, the text typed. An empty button text leaves that button out.
// Own code, written from the app's calls: only the members the app uses.
package com.necer.ndialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NDialog {

    public static final int INPUT = 200;

    public static final int POSITIVE = 1;
    public static final int NEGATIVE = 0;

    private final Context context;

    private String title;
    private int titleColor = Color.BLACK;
    private int titleSize = 16;
    private boolean titleCenter;

    private String message;
    private int messageColor = Color.DKGRAY;
    private int messageSize = 14;
    private boolean messageCenter;

    private int inputTextColor = Color.BLACK;
    private int inputTextSize = 14;
    private String inputHintText;
    private int inputHintTextColor = Color.GRAY;
    private int inputType;
    private int inputLineColor;
    private boolean hasInputLineColor;

    private String positiveButtonText = "确定";
    private String negativeButtonText = "取消";
    private int positiveTextColor;
    private int negativeTextColor;
    private boolean hasPositiveTextColor;
    private boolean hasNegativeTextColor;
    private int buttonSize;
    private boolean buttonCenter;

    private OnConfirmListener onConfirmListener;
    private OnInputListener onInputListener;

    public interface OnConfirmListener {
        void onClick(int which);
    }

    public interface OnInputListener {
        void onClick(String inputText, int which);
    }

    public NDialog(Context context) {
        this.context = context;
    }

    public NDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public NDialog setTitleColor(int color) {
        titleColor = color;
        return this;
    }

    public NDialog setTitleSize(int size) {
        titleSize = size;
        return this;
    }

    public NDialog setTitleCenter(boolean center) {
        titleCenter = center;
        return this;
    }

    public NDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public NDialog setMessageColor(int color) {
        messageColor = color;
        return this;
    }

    public NDialog setMessageSize(int size) {
        messageSize = size;
        return this;
    }

    public NDialog setMessageCenter(boolean center) {
        messageCenter = center;
        return this;
    }

    public NDialog setInputTextColor(int color) {
        inputTextColor = color;
        return this;
    }

    public NDialog setInputTextSize(int size) {
        inputTextSize = size;
        return this;
    }

    public NDialog setInputHintText(String hint) {
        inputHintText = hint;
        return this;
    }

    public NDialog setInputHintTextColor(int color) {
        inputHintTextColor = color;
        return this;
    }

    public NDialog setInputType(int type) {
        inputType = type;
        return this;
    }

    public NDialog setInputLineColor(int color) {
        inputLineColor = color;
        hasInputLineColor = true;
        return this;
    }

    public NDialog setPositiveButtonText(String text) {
        positiveButtonText = text;
        return this;
    }

    public NDialog setNegativeButtonText(String text) {
        negativeButtonText = text;
        return this;
    }

    public NDialog setPositiveTextColor(int color) {
        positiveTextColor = color;
        hasPositiveTextColor = true;
        return this;
    }

    public NDialog setNegativeTextColor(int color) {
        negativeTextColor = color;
        hasNegativeTextColor = true;
        return this;
    }

    public NDialog setButtonSize(int size) {
        buttonSize = size;
        return this;
    }

    public NDialog setButtonCenter(boolean center) {
        buttonCenter = center;
        return this;
    }

    public NDialog setOnConfirmListener(OnConfirmListener listener) {
        onConfirmListener = listener;
        return this;
    }

    public NDialog setOnInputListener(OnInputListener listener) {
        onInputListener = listener;
        return this;
    }

    public AlertDialog create(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        int padding = dp(20);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(titleColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
            titleView.setGravity(titleCenter ? Gravity.CENTER : Gravity.START);
            titleView.setPadding(padding, padding, padding, 0);
            builder.setCustomTitle(titleView);
        }
        final EditText input = type == INPUT ? new EditText(context) : null;
        LinearLayout body = new LinearLayout(context);
        body.setPadding(padding, dp(12), padding, 0);
        if (input != null) {
            input.setTextColor(inputTextColor);
            input.setTextSize(TypedValue.COMPLEX_UNIT_SP, inputTextSize);
            input.setHint(inputHintText);
            input.setHintTextColor(inputHintTextColor);
            if (inputType != 0) {
                input.setInputType(inputType);
            }
            if (hasInputLineColor && input.getBackground() != null) {
                input.getBackground().mutate().setColorFilter(inputLineColor, PorterDuff.Mode.SRC_ATOP);
            }
            body.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextColor(messageColor);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSize);
            messageView.setGravity(messageCenter ? Gravity.CENTER : Gravity.START);
            body.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        builder.setView(body);
        DialogInterface.OnClickListener clicks = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int pressed = which == DialogInterface.BUTTON_POSITIVE ? POSITIVE : NEGATIVE;
                if (input != null) {
                    if (onInputListener != null) {
                        onInputListener.onClick(input.getText().toString(), pressed);
                    }
                } else if (onConfirmListener != null) {
                    onConfirmListener.onClick(pressed);
                }
            }
        };
        if (!TextUtils.isEmpty(positiveButtonText)) {
            builder.setPositiveButton(positiveButtonText, clicks);
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            builder.setNegativeButton(negativeButtonText, clicks);
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                styleButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE), hasPositiveTextColor, positiveTextColor);
                styleButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), hasNegativeTextColor, negativeTextColor);
            }
        });
        return dialog;
    }

    private void styleButton(Button button, boolean hasColor, int color) {
        if (button == null || button.getVisibility() != View.VISIBLE) {
            return;
        }
        if (hasColor) {
            button.setTextColor(color);
        }
        if (buttonSize > 0) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSize);
        }
        if (buttonCenter && button.getParent() instanceof LinearLayout) {
            // The buttons share the bar's width, their text in the middle; the bar's other
            // (empty) views go.
            LinearLayout bar = (LinearLayout) button.getParent();
            for (int i = 0; i < bar.getChildCount(); i++) {
                View child = bar.getChildAt(i);
                if (!(child instanceof Button) || child.getVisibility() != View.VISIBLE) {
                    child.setVisibility(View.GONE);
                }
            }
            button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            button.setGravity(Gravity.CENTER);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
