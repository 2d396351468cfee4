// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which no registry here serves.
// A layout around one content view (its first child). Pulling the content down at its top and
// letting go past the header's height calls OnRefreshListener.onRefresh; pulling it up at its end
// calls OnLoadmoreListener.onLoadmore, and so does the content reaching its end by scrolling while
// auto load-more is on. finishRefresh/finishLoadmore (now or after a delay) end the state.
// Own code, written from the app's calls: only the members the app uses.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableLoadmore = true;
    private boolean enableAutoLoadmore = true;
    private boolean enableHeaderTranslationContent = true;
    private boolean enableFooterTranslationContent = true;
    private boolean disableContentWhenRefresh;
    private boolean disableContentWhenLoading;

    private int state = STATE_NONE;
    private int pull = PULL_NONE;
    // > 0: the header shows that many pixels; < 0: the footer does.
    private float offset;
    private float downY;
    // What the last look found: the content could still scroll further down.
    private boolean couldScrollDown;

    private final int touchSlop;
    private final int headerHeight;
    private final Paint barPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable finishRefreshAction = new Runnable() {
        @Override
        public void run() {
            finishRefresh();
        }
    };
    private final Runnable finishLoadmoreAction = new Runnable() {
        @Override
        public void run() {
            finishLoadmore();
        }
    };
    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkAutoLoadmore();
        }
    };
    private final View.OnScrollChangeListener contentWatcher = new View.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            checkAutoLoadmore();
        }
    };
    private final ViewTreeObserver.OnPreDrawListener drawWatcher = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            checkAutoLoadmore();
            return true;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // One fixed 60dp threshold serves both the header and the footer; the SmartRefreshLayout
        // library sizes its header and footer separately and lets the app change them.
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());
        barPaint.setColor(Color.parseColor("#f2f2f2"));
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    public SmartRefreshLayout setEnableAutoLoadmore(boolean enable) {
        enableAutoLoadmore = enable;
        return this;
    }

    public SmartRefreshLayout setEnableHeaderTranslationContent(boolean enable) {
        enableHeaderTranslationContent = enable;
        return this;
    }

    public SmartRefreshLayout setEnableFooterTranslationContent(boolean enable) {
        enableFooterTranslationContent = enable;
        return this;
    }

    public SmartRefreshLayout setDisableContentWhenRefresh(boolean disable) {
        disableContentWhenRefresh = disable;
        return this;
    }

    public SmartRefreshLayout setDisableContentWhenLoading(boolean disable) {
        disableContentWhenLoading = disable;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        removeCallbacks(finishRefreshAction);
        if (state == STATE_REFRESHING) {
            state = STATE_NONE;
            // The content drops back at once; the library animates it back, and its
            // finishRefresh() with no delay keeps the refreshing state shown for a short minimum
            // time first.
            setOffset(0);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        removeCallbacks(finishRefreshAction);
        postDelayed(finishRefreshAction, Math.max(0, delayed));
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        removeCallbacks(finishLoadmoreAction);
        if (state == STATE_LOADING) {
            state = STATE_NONE;
            setOffset(0);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore(int delayed) {
        removeCallbacks(finishLoadmoreAction);
        postDelayed(finishLoadmoreAction, Math.max(0, delayed));
        return this;
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child == getContent() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            child.setOnScrollChangeListener(contentWatcher);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
        getViewTreeObserver().addOnPreDrawListener(drawWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        getViewTreeObserver().removeOnPreDrawListener(drawWatcher);
        removeCallbacks(finishRefreshAction);
        removeCallbacks(finishLoadmoreAction);
        super.onDetachedFromWindow();
    }

    // Auto load-more: starts when the content, which could scroll further down at the last look,
    // now has scrolled to its end.
    private void checkAutoLoadmore() {
        View content = getContent();
        if (content == null) {
            return;
        }
        boolean canScrollDown = content.canScrollVertically(1);
        boolean reachedEnd = couldScrollDown && !canScrollDown && content.canScrollVertically(-1);
        couldScrollDown = canScrollDown;
        if (reachedEnd && enableLoadmore && enableAutoLoadmore && loadmoreListener != null
                && state == STATE_NONE && pull == PULL_NONE) {
            startLoadmore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((state == STATE_REFRESHING && disableContentWhenRefresh)
                || (state == STATE_LOADING && disableContentWhenLoading)) {
            return true;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            checkAutoLoadmore();
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pull == PULL_NONE) {
                    startPullIfNeeded(ev.getY());
                }
                break;
            default:
                break;
        }
        return pull != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pull == PULL_NONE) {
                    startPullIfNeeded(ev.getY());
                }
                if (pull != PULL_NONE) {
                    movePull(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull != PULL_NONE) {
                    releasePull();
                }
                pull = PULL_NONE;
                break;
            default:
                break;
        }
        return true;
    }

    private void startPullIfNeeded(float y) {
        View content = getContent();
        if (state != STATE_NONE || content == null) {
            return;
        }
        float dy = y - downY;
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            pull = PULL_DOWN;
            downY += touchSlop;
        } else if (dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1)) {
            pull = PULL_UP;
            downY -= touchSlop;
        }
        ViewParent parent = getParent();
        if (pull != PULL_NONE && parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void movePull(float y) {
        // The content follows the finger at half the distance, capped at twice the threshold,
        // where the library damps the pull along a curve. Example: with a 180px threshold, a 100px
        // drag gives a 50px offset, and the offset never passes 360px.
        float dy = (y - downY) / 2;
        float max = headerHeight * 2;
        if (pull == PULL_DOWN) {
            setOffset(Math.max(0, Math.min(dy, max)));
        } else {
            setOffset(Math.min(0, Math.max(dy, -max)));
        }
    }

    private void releasePull() {
        if (pull == PULL_DOWN && offset >= headerHeight) {
            startRefresh();
        } else if (pull == PULL_UP && -offset >= headerHeight) {
            startLoadmore();
        } else {
            setOffset(0);
        }
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        // The offset jumps straight to the threshold; the library animates the content there.
        setOffset(headerHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            finishRefresh();
        }
    }

    private void startLoadmore() {
        state = STATE_LOADING;
        setOffset(-headerHeight);
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        } else {
            finishLoadmore();
        }
    }

    private void setOffset(float value) {
        offset = value;
        View content = getContent();
        if (content != null) {
            boolean follow = value > 0 ? enableHeaderTranslationContent
                    : value < 0 ? enableFooterTranslationContent : true;
            content.setTranslationY(follow ? value : 0);
        }
        invalidate();
    }

    /**
     * A flat bar with fixed text is drawn in place of header and footer views; the library draws
     * app-chosen header and footer views instead.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset == 0) {
            return;
        }
        float height = Math.abs(offset);
        float top = offset > 0 ? 0 : getHeight() - height;
        canvas.drawRect(0, top, getWidth(), top + height, barPaint);
        float baseline = top + height / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(barText(), getWidth() / 2f, baseline, textPaint);
    }

    private String barText() {
        if (offset > 0) {
            if (state == STATE_REFRESHING) {
                return "正在刷新...";
            }
            return offset >= headerHeight ? "释放立即刷新" : "下拉刷新";
        }
        if (state == STATE_LOADING) {
            return "正在加载...";
        }
        return -offset >= headerHeight ? "释放立即加载" : "上拉加载更多";
    }
}
