// Stand-in for SwipeDelMenuLayout (com.mcxtzhang.swipemenulib), which no registry here serves.
// A list row: the first child is the content, the next children (the delete button) lie to its
// right and show when the row is swiped to the left. Taps and long presses on the content still
// reach the content, or the list's item listeners when no child takes them; a short tap on content
// that takes only long presses also reaches the list's item click. quickClose() hides the
// menu at once; setIos(true) makes a touch on another row only close the open one.
// Own code, written from the app's calls: only the members the app uses.
package com.mcxtzhang.swipemenulib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

public class SwipeMenuLayout extends ViewGroup {

    // The row whose menu is open, if any.
    private static SwipeMenuLayout openRow;

    private boolean ios = true;
    private int menuWidth;
    private final int touchSlop;

    private float downX;
    private float downY;
    private int downScrollX;
    private boolean dragging;
    private boolean moved;
    private boolean swallow;
    private boolean childHandled;
    private boolean longPressed;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            rowLongClick();
        }
    };

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuLayout setIos(boolean ios) {
        this.ios = ios;
        return this;
    }

    public void quickClose() {
        scrollTo(0, 0);
        if (openRow == this) {
            openRow = null;
        }
    }

    private void open() {
        // The menu jumps open at once with scrollTo, where the SwipeDelMenuLayout library animates
        // the row open.
        scrollTo(menuWidth, 0);
        openRow = this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            } else {
                int childWidth = child.getLayoutParams().width;
                int widthSpec = childWidth >= 0
                        ? MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                menuWidth += child.getMeasuredWidth();
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        if (getScrollX() > menuWidth) {
            scrollTo(menuWidth, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Menu children always go to the content's right, so only a left swipe opens them; the
            // library can also place the menu on the left.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downScrollX = getScrollX();
                dragging = false;
                moved = false;
                swallow = false;
                longPressed = false;
                if (openRow != null && openRow != this) {
                    openRow.quickClose();
                    if (ios) {
                        swallow = true;
                        return true;
                    }
                }
                if (getScrollX() > 0 && x < getWidth() - getScrollX()) {
                    // A touch on the content of an open row closes it.
                    swallow = true;
                    return true;
                }
                childHandled = super.dispatchTouchEvent(ev);
                if (!childHandled) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (swallow) {
                    return true;
                }
                float dx = x - downX;
                if (!dragging && menuWidth > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(y - downY)) {
                    dragging = true;
                    removeCallbacks(longPress);
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    if (childHandled) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        childHandled = false;
                    }
                }
                if (!moved && (Math.abs(dx) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    moved = true;
                    removeCallbacks(longPress);
                }
                if (dragging) {
                    scrollTo((int) Math.max(0, Math.min(menuWidth, downScrollX - dx)), 0);
                    return true;
                }
                return childHandled ? super.dispatchTouchEvent(ev) : true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (swallow) {
                    if (getScrollX() > 0) {
                        quickClose();
                    }
                    return true;
                }
                if (dragging) {
                    dragging = false;
                    boolean opening = x < downX;
                    // On release the row jumps fully open or fully closed, with no animation and
                    // no regard for fling speed; the library animates the row and also weighs how
                    // fast it was flung. Example: with a 200px menu, a left swipe left at 70px
                    // opens (over 30% is 60px), while a right swipe left at 130px closes (under
                    // 70% is 140px).
                    if (opening ? getScrollX() > menuWidth * 0.3f : getScrollX() > menuWidth * 0.7f) {
                        open();
                    } else {
                        quickClose();
                    }
                    return true;
                }
                if (childHandled) {
                    boolean handled = super.dispatchTouchEvent(ev);
                    // A short tap on content that takes only long presses is still the row's tap.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && !moved && !clickableAt(this, downX, downY)
                            && ev.getEventTime() - ev.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                        rowClick();
                    }
                    return handled;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && !moved && !longPressed) {
                    rowClick();
                }
                return true;
            default:
                return childHandled ? super.dispatchTouchEvent(ev) : true;
        }
    }

    // Whether a view under the point (in v's coordinates) takes taps itself.
    private static boolean clickableAt(View v, float x, float y) {
        if (v.isClickable()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                float cx = x + g.getScrollX() - c.getLeft();
                float cy = y + g.getScrollY() - c.getTop();
                if (c.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight()
                        && clickableAt(c, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    // The list holding this row, if any.
    private AdapterView<?> list() {
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            parent = parent.getParent();
        }
        return parent instanceof AdapterView ? (AdapterView<?>) parent : null;
    }

    private void rowClick() {
        AdapterView<?> list = list();
        int position = list == null ? AdapterView.INVALID_POSITION : list.getPositionForView(this);
        if (position != AdapterView.INVALID_POSITION) {
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                    list.getItemIdAtPosition(position));
        } else {
            performClick();
        }
    }

    private void rowLongClick() {
        AdapterView<?> list = list();
        int position = list == null ? AdapterView.INVALID_POSITION : list.getPositionForView(this);
        if (position != AdapterView.INVALID_POSITION && list.getOnItemLongClickListener() != null) {
            list.getOnItemLongClickListener().onItemLongClick(list,
                    list.getChildAt(position - list.getFirstVisiblePosition()), position,
                    list.getItemIdAtPosition(position));
        } else {
            performLongClick();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(longPress);
        if (openRow == this) {
            openRow = null;
        }
        super.onDetachedFromWindow();
    }
}
