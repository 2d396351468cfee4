/*
 * Adds pull-to-refresh and load-more to a header grid. Touch events drive a state machine (NONE,
 * PULL, RELEASE, REFRESHING) by measuring the vertical drag that begins while the first item is at
 * the top, and shift the header's top padding to follow the finger. Lifting the finger in RELEASE
 * shows the whole header and calls the refresh listener. The caller must then call resetHeadview,
 * which starts a background thread that posts padding steps to the handler, so the header slides
 * away and the state returns to NONE. Load-more fires when scrolling stops at the last item while
 * loadMore is set.
 */
package com.elrarix.yufei.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.widget.DragListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * 实现了下拉刷新、上拉加载事件的监听
 */
public class DragGridView extends HeaderGridView implements AbsListView.OnScrollListener {

	/**
	 * Pull states kept in mState; RELEASE means the drag has passed the header height, so lifting
	 * the finger starts a refresh.
	 */
	public final static int RELEASE = 2;
	/**
	 * Divides finger travel, so the header moves at half the drag speed.
	 */
	private final static int RATIO = 2;
	private View mHeadView;
	public final static int NONE = 0, PULL = 1, REFRESHING = 3;

	private TextView lastModView, refreshView;
	private ImageView pushImage;

	private int mState = NONE, mStartY, mMoveY; // 当前刷新状态，记录开始、滑动时Y坐标
	private boolean isScroller = true;
	/**
	 * Measured once in initHeadView; a top padding of minus this height hides the header.
	 */
	private int mHeadViewHeight; // 记录头部高度，避免多次调用

	private DragListView.OnRefreshListener onRefreshListener;// 刷新事件监听接口
	private DragListView.OnLoadListener onLoadListener;// 加载事件监听接口

	private DragListView.OnFloatListener onFloatListener;

	private boolean mIsRecord = false; // 是否可以记录滑动数据
	/**
	 * Updated by onScroll; -1 blocks drag recording until the first scroll callback arrives.
	 */
	private int mFirstItemIndex = -1, mLastItemIndex = -1; // 记录列表首尾元素标识

	// loadMore变量用于防止上拉一次多次调用加载更多，resetLoadMore用于标识下拉刷新完成后是否可以加载更多
	private boolean loadMore = false, resetLoadMore = false;

	// 该变量用于标识是否可以刷新
	private boolean refreshable = true;

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDragListView(context);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDragListView(context);
	}

	public DragGridView(Context context) {
		super(context);
		initDragListView(context);
	}

	private void initDragListView(Context context) {
		initHeadView(context);
		// The view listens to its own scrolling so the index fields stay current; another
		// setOnScrollListener call would replace it and stop those updates.
		this.setOnScrollListener(this);
	}

	private void onRefresh() {

		if (onRefreshListener != null)
			onRefreshListener.onRefresh(this.getAdapter());

	}

	private void onLoad() {

		if (onLoadListener != null)
			onLoadListener.onLoad();

	}

	// 初始化头部栏，初始时将其隐藏
	private void initHeadView(Context context) {

		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The header is inflated with no parent, so its layout params may be null, which
		// measureView handles with defaults.
		this.mHeadView = LayoutInflater.from(context).inflate(
				R.layout.listview_header_layout, null);

		pushImage = (ImageView) mHeadView.findViewById(R.id.pushImage);
		refreshView = (TextView) mHeadView.findViewById(R.id.refreshInfo);
		lastModView = (TextView) mHeadView.findViewById(R.id.lastModifyTime);

		// 计算mHeadViewHeight高度
		measureView(mHeadView);
		// The header is measured before layout so its height is known for hiding it right away.
		mHeadViewHeight = mHeadView.getMeasuredHeight();

		// 在列表内容前添加headview
		mHeadView.setBackgroundColor(Color.WHITE);
		this.addHeaderView(mHeadView, null, false);

		// A negative top padding equal to the height moves the header content out of view.
		mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
		pushImage.setVisibility(View.GONE);

		refreshView.setText("下拉刷新");
		this.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA).format(new Date()));

	}

	// 用于计算头部view的高度
	public void measureView(View child) {

		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 is UNSPECIFIED mode, so the header is measured before layout without
		// a width limit, and at its declared height if it has a fixed one, else without a limit.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// Only a fixed positive height is measured EXACTLY; MATCH_PARENT (-1) and WRAP_CONTENT
		// (-2) are negative and fall back to UNSPECIFIED.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidthSpec, childHeightSpec);

	}

	// 停止滚动且最后一项可见时触发加载更多
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// loadMore is cleared before onLoad, so one pull gives one load until setLoadMore
				// or resetHeadview sets it again.
				if (!loadMore)
					return;
				// mLastItemIndex is totalItemCount - 1 from the latest onScroll, so this is true
				// only when the final item is on screen.
				if (view.getLastVisiblePosition() == mLastItemIndex) {
					loadMore = false;
					this.onLoad();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		mFirstItemIndex = firstVisibleItem;
		// For example, 30 items give 29.
		mLastItemIndex = totalItemCount - 1;
		if (onFloatListener != null)
			onFloatListener.onFloat(mFirstItemIndex);
	}

	// 根据不同状态设置不同事件的监听方法
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With refresh disabled, touches go straight to the grid and the pull state never changes.
		if (refreshable == false)
			return super.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				doActionDown(event);
				break;
			case MotionEvent.ACTION_UP:
				doActionUp(event);
				break;
			case MotionEvent.ACTION_MOVE:
				doActionMove(event);
				break;
			default:
				break;
		}
		// While isScroller is false, the event is consumed without reaching the grid, so the grid
		// does not scroll for the rest of that gesture; ACTION_UP resets it.
		return !isScroller || super.onTouchEvent(event);
	}

	private void doActionDown(MotionEvent event) {
		if (!mIsRecord && mFirstItemIndex == 0) {
			mStartY = (int) event.getY();
			mIsRecord = true;
		}
	}

	private void doActionMove(MotionEvent ev) {
		// Starts recording in the middle of a gesture if the grid reaches its top during the move,
		// so the pull is measured from that point.
		if (!mIsRecord && mFirstItemIndex == 0) {
			mStartY = (int) ev.getY();
			mIsRecord = true;
		}
		// 当状态处于刷新状态时直接退出
		if (mState == REFRESHING || !mIsRecord)
			return;
		// 获取当前输入点和记录状态
		mMoveY = (int) ev.getY();
		// For example, start 200 and now 320 give scroll 60, and top padding becomes 60 minus the
		// header height.
		int scroll = (mMoveY - mStartY) / RATIO;
		// With a header height of 100: scroll 60 in NONE gives padding -40 and PULL; scroll 120
		// gives padding 20 and RELEASE; going back to 80 returns to PULL.
		switch (mState) {
			case NONE:// 刚刚初始化未进入任何刷新状态
				if (scroll > 0) {// 开始下滑
					mHeadView.setPadding(0, scroll - mHeadViewHeight, 0, 0);
					changePullStatus(PULL);
				}
				break;
			case PULL:
				// Keeps the grid pinned to its top while the header stretches.
				setSelection(0);
				mHeadView.setPadding(0, scroll - mHeadViewHeight, 0, 0);
				if (scroll < 0) {
					isScroller = false;
					changePullStatus(NONE);
				} else if (scroll > mHeadViewHeight)// 当滑动距离超过头部栏高度则可以加载了
					changePullStatus(RELEASE);
				break;
			case RELEASE:
				setSelection(0);
				mHeadView.setPadding(0, scroll - mHeadViewHeight, 0, 0);
				if (scroll > 0 && scroll <= mHeadViewHeight)// 滑动可下拉刷新
					changePullStatus(PULL);
				else if (scroll < 0)// 取消下拉
					changePullStatus(NONE);
				break;
			default:
				break;
		}
	}

	private void doActionUp(MotionEvent ev) {
		// Clearing the flag makes the next gesture take a new start Y.
		mIsRecord = false;
		isScroller = true;
		switch (mState) {
			case NONE:
				changePullStatus(NONE);
				break;
			case PULL:
				// Released before the threshold: the header is hidden again with no refresh.
				mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
				changePullStatus(NONE);
				break;
			case RELEASE:
				// Zero padding shows the header at its natural height; REFRESHING makes
				// doActionMove ignore moves until the hide animation sets NONE.
				mHeadView.setPadding(0, 0, 0, 0);
				changePullStatus(REFRESHING);
				onRefresh();
				break;
			default:
				break;
		}
	}

	private void changePullStatus(int status) {
		mState = status;
		switch (status) {
			case NONE:
				refreshView.setText("下拉刷新");
				break;
			case PULL:
				refreshView.setText("下拉刷新");
				break;
			case RELEASE:
				refreshView.setText("松开刷新");
				break;
			case REFRESHING:
				refreshView.setText("正在刷新");
				break;
			default:
				break;
		}
	}

	// 完成刷新后重置为原先状态
	public void resetHeadview(boolean resetMore) {
		// resetMore takes effect only when the hide animation ends; until then loadMore stays
		// false, so load-more cannot fire mid-animation.
		this.resetLoadMore = resetMore;
		this.loadMore = false;
		refreshView.setText("刷新成功");
		this.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA).format(new Date()));
		// 在下拉刷新成功等待一段时间后将头部栏再次隐藏
		final int step = mHeadViewHeight / 24;

		new Thread(new Runnable() {

			@Override
			public void run() {
				int paddingTop = 0;
				try {
					Thread.sleep(350);
					// The thread only computes values; padding changes go through the handler,
					// whose Handler() constructor binds it to the looper of the thread that built
					// the view.
					while (paddingTop < mHeadViewHeight) {
						Thread.sleep(16);

						paddingTop += step;
						// The clamp makes the last message carry exactly the height, which the
						// handler treats as the end.
						if (paddingTop > mHeadViewHeight)
							paddingTop = mHeadViewHeight;
						Message m = new Message();

						m.what = 1;
						m.arg1 = paddingTop;
						handler.sendMessage(m);

					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	// 使用handler在主线程中对头部布局进行修改
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// The last message, with arg1 at least the height, leaves the header hidden, returns
			// to NONE and restores loadMore.
			if (msg.what == 1) {
				mHeadView.setPadding(0, -1 * msg.arg1, 0, 0);
				if (msg.arg1 >= mHeadViewHeight) {
					changePullStatus(NONE);
					loadMore = resetLoadMore;
				}
			}

		}

	};

	public interface OnRefreshListener {
		public void onRefresh(ListAdapter adapter);
	}

	public void setOnRefreshListener(DragListView.OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public interface OnLoadListener {
		public void onLoad();
	}

	public void setOnLoadListener(DragListView.OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/**
	 * Sets up a single load-more, consumed when onLoad fires.
	 */
	public void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
	}

	public void setRefreshTime(String time) {
		// findViewById returns null if the inflated layout lacks that id, so the text is only set
		// when the view exists.
		if (lastModView != null)
			lastModView.setText("上次刷新：" + time);
	}

	// 列表滑动监听事件
	public interface OnFloatListener {
		public void onFloat(int firstPos);
	}

	public void setOnFloatListener(DragListView.OnFloatListener onFloatListener) {
		this.onFloatListener = onFloatListener;
	}

	public boolean isRefreshable() {
		return refreshable;
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}
}
