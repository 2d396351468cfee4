/*
 * Puts a subclass-made view between a header and a footer in a vertical LinearLayout and turns a
 * vertical drag at the view's edge into a refresh. onInterceptTouchEvent takes the touch stream
 * once the finger passes the touch slop in an allowed direction while the view is at that edge.
 * onTouchEvent then sizes the pulled header or footer through setState, and a release past
 * mRefreshSize sets REFRESHING and calls the listener. Touches are left to the child until
 * onRefreshComplete puts the state back to RESET.
 */
package com.elrarix.yufei.widget.pulltorefreshold;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/*
 * 下拉刷新、上拉加载：头部和尾部夹着可刷新的视图，在顶部下拉或在底部上拉，拉过头部高度松开后回调 onRefresh
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * While dragging the state is PULL or RELEASE; letting go in RELEASE gives REFRESHING, and
     * letting go in PULL or calling onRefreshComplete gives RESET.
     */
    private static final int RESET = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
    // Finger travel is divided by this, so a 100px drag shows 50px of the header or footer.
    private static final int FRICTION = 2;

    private final T mRefreshableView;
    private final LoadingLayout mHeader, mFooter;
    /**
     * mRefreshSize is 60dp in pixels, e.g. 120 at density 2; it is both the pull needed to reach
     * RELEASE and the height held while refreshing.
     */
    private final int mTouchSlop, mRefreshSize;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private int mState = RESET;
    /**
     * mFromStart keeps its value after the pull ends and decides which of header and footer
     * setState sizes.
     */
    private boolean mBeingDragged, mFromStart;
    /**
     * Y of the down event; the pull is measured from here, so the slop crossed before the drag was
     * recognised counts toward the pull.
     */
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshSize = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新");
        mFooter = new LoadingLayout(context, "上拉加载", "松开加载", "正在加载");
        // createRefreshableView is called from this constructor, so it runs before a subclass's
        // own field initializers and constructor body and must not rely on them.
        mRefreshableView = createRefreshableView(context, attrs);
        // Header and footer start at height 0, and the weight of 1 gives the refreshable view all
        // the remaining height.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    // Whether the view shows its first item at its top, so that a pull down refreshes.
    protected abstract boolean isReadyForPullStart();

    // Whether the view shows its last item at its bottom, so that a pull up loads more.
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    // The labels of the header (start), the footer (end) or both.
    public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // Each call makes a new proxy that holds the live layouts, so label changes through it
        // show at once; with both flags false it changes nothing.
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.layouts.add(mHeader);
        }
        if (includeEnd) {
            proxy.layouts.add(mFooter);
        }
        return proxy;
    }

    // Whether the pull in progress or the refresh it started came from the header.
    public boolean isShownHeader() {
        // RESET makes both this and isShownFooter false even though mFromStart keeps its last
        // value.
        return mState != RESET && mFromStart;
    }

    // Whether the pull in progress or the refresh it started came from the footer.
    public boolean isShownFooter() {
        return mState != RESET && !mFromStart;
    }

    // Ends the refresh: the header and footer hide again.
    public void onRefreshComplete() {
        // Hides header and footer and sets RESET, after which touch handling can start new pulls
        // again.
        setState(RESET, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing every touch goes to the child, so the content can scroll but no second
        // pull starts.
        if (mState == REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                // The direction is decided when the finger first passes the slop: downward at the
                // top pulls the header unless the mode is PULL_FROM_END, upward at the bottom
                // pulls the footer unless it is PULL_FROM_START. A move that fits neither leaves
                // the touch with the child and is tested again on the next move.
                if (!mBeingDragged && Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && mMode != Mode.PULL_FROM_END && isReadyForPullStart()) {
                        mFromStart = true;
                        mBeingDragged = true;
                    } else if (dy < 0 && mMode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
                        mFromStart = false;
                        mBeingDragged = true;
                    }
                }
                break;
            // Up, cancel and any other action end the drag, so the next gesture decides again from
            // its own down.
            default:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState == REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // An empty view lets the down through; it is kept so that the pull can start.
                mInitialY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    // No child took the gesture, so the same slop and direction test used for
                    // interception decides whether this move starts the pull.
                    return onInterceptTouchEvent(ev);
                }
                // The sign makes a pull toward the content positive at either end, and max clamps
                // a finger moved back past its start to 0. Example with mRefreshSize 120: a 300px
                // drag gives 150 and RELEASE, a 200px drag gives 100 and PULL.
                int size = (int) Math.max(0, (mFromStart ? 1 : -1) * (ev.getY() - mInitialY) / FRICTION);
                setState(size >= mRefreshSize ? RELEASE : PULL, size);
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel ends the pull the same way as lifting the finger, so it can also start a
            // refresh.
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (mState == RELEASE) {
                        // The state is set before the listener runs, so a listener that finishes
                        // at once and calls onRefreshComplete leaves the view in RESET.
                        setState(REFRESHING, mRefreshSize);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh(this);
                        }
                    } else {
                        setState(RESET, 0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    // Shows the state's label and sets the height of the header or footer that is pulled.
    private void setState(int state, int size) {
        mState = state;
        // Both layouts get the state's label; only the pulled one gets the size and the other is
        // held at 0.
        mHeader.show(state, mFromStart ? size : 0);
        mFooter.show(state, mFromStart ? 0 : size);
    }

    // The header or footer: a spinner while refreshing and a label.
    static class LoadingLayout extends LinearLayout {

        private final TextView label;
        private final ProgressBar progress;
        private CharSequence pullLabel, releaseLabel, refreshingLabel;
        /**
         * Remembered so setLabels can redraw the label that matches the current state.
         */
        private int state = RESET;

        LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
            super(context);
            setGravity(Gravity.CENTER);
            pullLabel = pull;
            releaseLabel = release;
            refreshingLabel = refreshing;
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progress.setVisibility(GONE);
            addView(progress);
            label = new TextView(context);
            label.setTextColor(Color.parseColor("#666666"));
            label.setPadding(20, 0, 0, 0);
            label.setText(pullLabel);
            addView(label);
        }

        void show(int state, int height) {
            this.state = state;
            progress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
            label.setText(state == REFRESHING ? refreshingLabel : (state == RELEASE ? releaseLabel : pullLabel));
            // Relies on the layout params given by addView in the outer constructor; a layout not
            // yet added has none.
            getLayoutParams().height = height;
            requestLayout();
        }

        void setLabels(CharSequence pull, CharSequence release, CharSequence refreshing) {
            // A null argument keeps the current label, which lets each proxy setter change one
            // label alone.
            if (pull != null) {
                pullLabel = pull;
            }
            if (release != null) {
                releaseLabel = release;
            }
            if (refreshing != null) {
                refreshingLabel = refreshing;
            }
            // Redraws at the current height, so changing labels never moves the layout.
            show(state, getLayoutParams().height);
        }
    }

    // Sets the labels of the header, the footer or both at once.
    public static class LoadingLayoutProxy {

        /**
         * Filled only by getLoadingLayoutProxy.
         */
        private final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

        public void setPullLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.setLabels(label, null, null);
            }
        }

        public void setReleaseLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.setLabels(null, label, null);
            }
        }

        public void setRefreshingLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.setLabels(null, null, label);
            }
        }
    }
}
