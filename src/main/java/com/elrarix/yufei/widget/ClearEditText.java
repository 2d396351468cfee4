/*
 * Adds a clear button to an EditText through its right compound drawable. The constructor takes
 * the drawable from the layout, or the framework close icon sized to one text line. onTextChanged
 * shows the icon only while there is text, and onTouchEvent empties the text when a finger lifts
 * on the icon.
 */
package com.elrarix.yufei.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/*
 * 带清除按钮的输入框：有文字时右侧显示清除图标，点击图标清空文字
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // editTextStyle as the default style keeps the look and behaviour of a plain EditText; 0
        // would drop them.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The right drawable from the layout, or the framework's clear icon sized to the text.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            // A square icon one line tall; setCompoundDrawables draws with the drawable's own
            // bounds, so they must be set.
            int size = getLineHeight();
            mClearDrawable.setBounds(0, 0, size, size);
        }
        // Matches the icon to any text already set from the layout.
        setClearIconVisible(length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables as they are.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // TextView's constructor sets the text before mClearDrawable is set.
        if (mClearDrawable != null) {
            setClearIconVisible(text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A right drawable means the icon is currently showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // A touch between the icon's left edge and the right padding clears the text.
            boolean onIcon = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            if (onIcon) {
                // Emptying the text goes through onTextChanged, which hides the icon.
                setText("");
            }
        }
        // The touch still reaches EditText, so focus and the cursor behave as usual.
        return super.onTouchEvent(event);
    }
}
