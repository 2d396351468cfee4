/*
 * Passes every vertical scroll change to one listener and also reports a move between top, middle
 * and bottom once, when it happens. mPlace keeps the last place seen, so further scrolls inside
 * the same place stay quiet.
 */
package com.elrarix.yufei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/*
 * 能告诉监听者滚动到顶部、底部、中间以及每次滚动的ScrollView
 */
public class SmartScrollView extends ScrollView {

    private static final int TOP = 0, MIDDLE = 1, BOTTOM = 2;

    private ISmartScrollChangedListener mSmartScrollChangedListener;
    private int mPlace = TOP;

    public SmartScrollView(Context context) {
        super(context);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface ISmartScrollChangedListener {
        // 滚动到底部
        void onScrolledToBottom();

        // 滚动到顶部
        void onScrolledToTop();

        // 离开顶部和底部
        void onScrolledToMiddle();

        // 每次滚动：y 为现在的滚动距离，oldy 为之前的
        void onScrolllisten(int y, int oldy);
    }

    public void setScanScrollChangedListener(ISmartScrollChangedListener smartScrollChangedListener) {
        mSmartScrollChangedListener = smartScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // While no listener is set mPlace is not updated either, so the first place reported after
        // setting one is compared with the place last seen before that.
        if (mSmartScrollChangedListener == null) {
            return;
        }
        mSmartScrollChangedListener.onScrolllisten(t, oldt);
        // Top, bottom and middle are told once each time the view gets there.
        View child = getChildAt(0);
        // range is the largest offset: the child's height less the inner height of this view.
        // Example: child 1500, view 800, no padding gives 700, so t = 0 is TOP, 350 is MIDDLE and
        // 700 is BOTTOM. With no child, range is 0 and any positive t counts as BOTTOM.
        int range = child == null ? 0 : child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom());
        int place = t <= 0 ? TOP : (t >= range ? BOTTOM : MIDDLE);
        if (place == mPlace) {
            return;
        }
        mPlace = place;
        if (place == TOP) {
            mSmartScrollChangedListener.onScrolledToTop();
        } else if (place == BOTTOM) {
            mSmartScrollChangedListener.onScrolledToBottom();
        } else {
            mSmartScrollChangedListener.onScrolledToMiddle();
        }
    }
}
