/*
 * Draws a rounded bar whose filled part shows the current value as a share of the maximum. Each
 * setter stores its value and redraws. onDraw paints the full-width track, then the fill from the
 * left edge over the width times that share.
 */
package com.elrarix.yufei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/*
 * 抢购进度条：已售部分占整条的比例
 */
public class CustomProgressBar extends View {

    private int maxProgress = 100;
    private int curProgress = 0;
    /**
     * The paint and rect are reused so that onDraw allocates nothing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CustomProgressBar(Context context) {
        super(context);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height makes both ends fully round.
        float radius = getHeight() / 2f;
        // 底色
        paint.setColor(Color.parseColor("#F5D5D5"));
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        // 已售部分，按比例从左画起
        float share = maxProgress <= 0 ? 0 : Math.max(0, Math.min(1f, (float) curProgress / maxProgress));
        paint.setColor(Color.parseColor("#E83A3A"));
        rect.set(0, 0, getWidth() * share, getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
