/*
 * Shows banner images in a ViewPager that loops by adding one extra page at each end of the real
 * pages. When one of those end pages is selected, onPageSelected jumps without animation to the
 * real page that shows the same banner. getActualDataIndex maps a pager position to a list index
 * for both page building and listener calls. A Handler moves the pager forward every 3000 ms and
 * posts itself again, but startDelayPlay only starts it when there are two or more banners. The
 * constructor must run first, since it makes this adapter the pager's page-change listener.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.Banner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter implements ImageLoadingListener, ViewPager.OnPageChangeListener {
	private static final int MSG_NEXT = 1;
	private static final long DELAYTIME = 3000;

	private static final int DEFAULT_COUNT = 1;

	private OnPageListener pageListener;

	private List<Banner> data;

	private ViewPager pager;
	private Banner defaultBanner; // 默认展示

	/**
	 * Each tick moves one page forward, or from the last padded page to position 0, where
	 * onPageSelected jumps again. The handler clears pending messages before posting the next one,
	 * so only one timer is ever queued.
	 */
	private Handler postHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (pager != null) {
				int currItem = pager.getCurrentItem();

				if (currItem == getCount() - 1) {
					pager.setCurrentItem(0);
				} else {
					pager.setCurrentItem(currItem + 1);
				}
			}

			cancelDelayPlay();
			postHandler.sendEmptyMessageDelayed(MSG_NEXT, DELAYTIME);
		}
	};

	public BannerAdapter(ViewPager pager) {
		data = new ArrayList<Banner>();

		this.pager = pager;
		pager.setOnPageChangeListener(this);

		defaultBanner = new Banner();
	}

	public BannerAdapter(ViewPager pager, OnPageListener listener,Context context) {
		this(pager);
		this.pageListener = listener;
		this.context = context;
		
		
	}

	/**
	 * Selects position 1, the first real page, and restarts the timer. A null or empty list leaves
	 * only the placeholder Banner.
	 */
	public void setDataSource(List<Banner> list) {
		data.clear();

		if (list != null && !list.isEmpty()) {
			data.addAll(list);
		}

		checkData(); // 数据有限性检测

		notifyDataSetChanged();
		
		pager.setCurrentItem(1);

		startDelayPlay(); // 打开循环
	}

	/**
	 * Unlike the list overload, this keeps the current position and does not start the timer.
	 */
	public void setDataSource(Banner banner) {
		if (banner == null) {
			return;
		}

		data.clear();
		data.add(banner);

		checkData(); // 数据有限性检测

		notifyDataSetChanged();
	}

	/**
	 * Keeps the list non-empty, so getActualDataIndex always finds an element.
	 */
	private void checkData() {
		if (data.isEmpty()) {
			data.add(defaultBanner);
		}
	}

	public void startDelayPlay() {
		if (data == null || data.size() < 2) {
			return;
		}

		cancelDelayPlay();
		postHandler.sendEmptyMessageDelayed(MSG_NEXT, DELAYTIME);
	}

	public void cancelDelayPlay() {
		if (postHandler != null) {
			postHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public int getCount() {
		// Real count plus two padding pages, and never less than 3. For example, 3 banners give 5
		// positions, 0 to 4, with the real pages at 1 to 3.
		int dataCount = DEFAULT_COUNT;

		if (data != null && !data.isEmpty()) {
			dataCount = data.size();
		}

		return dataCount + DEFAULT_COUNT + DEFAULT_COUNT;
	}

	public int getActualCount() {
		return getCount() - DEFAULT_COUNT - DEFAULT_COUNT;
	}

	/**
	 * With 3 banners, position 0 maps to index 2 (the last banner), position 4 maps to index 0,
	 * and position 2 maps to index 1.
	 */
	public int getActualDataIndex(int pos) { // 无限循环处理，默认多出第一个和最后一个
		int index = pos - 1;

		if (pos == 0) {
			index = data.size() - 1;
		} else if (pos == getCount() - 1) {
			index = 0;
		}

		return index;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		ImageView img = (ImageView) inflater.inflate(R.layout.img_layout, null);
		container.addView(img);

		if (data != null && !data.isEmpty()) {
			final Banner item = data.get(getActualDataIndex(position));

			// With no picture URL the page stays blank and has no click handler.
			if (item != null && !TextUtils.isEmpty(item.getPicture())) {
				ImageLoader.getInstance().displayImage(item.getPicture(), img);
				img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						String url = item.getUrl();
						if(!TextUtils.isEmpty(url)){
							// Uses the context from the three-argument constructor.
							Toast.makeText(context, url, Toast.LENGTH_SHORT).show();
						}
					}
				});
				
			}
		}

		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof ImageView) {
			ImageView img = (ImageView) object;
			container.removeView(img);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes the pager rebuild every page after notifyDataSetChanged, so new data replaces old
		// pages.
		return POSITION_NONE;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		if (getCount() < 3) {
			return;
		}

		// With 3 banners, selecting 0 jumps to 3 and selecting 4 jumps to 1.
		if (pos == 0) {
			pager.setCurrentItem(getCount() - DEFAULT_COUNT - DEFAULT_COUNT, false);
		} else if (pos == getCount() - 1) {
			pager.setCurrentItem(DEFAULT_COUNT, false);
		}

		if (pageListener != null) {
			// Reports the index of the selected position, which matches the real page jumped to.
			pageListener.onPageChanged(getActualDataIndex(pos));
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason reason) {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}
	private Context context;
	public interface OnPageListener {
		public void onPageChanged(int pos);
	}
}
