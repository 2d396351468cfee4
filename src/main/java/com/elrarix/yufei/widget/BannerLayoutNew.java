/*
 * Shows a paged image carousel that advances itself. setViewUrls copies the URLs, builds one
 * ImageView per URL and gives the pager an adapter over that fixed list; a click reports the page
 * index. Auto play is a self-repeating delayed message on handler. startAutoPlay clears any
 * pending message before posting and posts only when autoPlay is on and there are at least two
 * pages. Touch, attaching to or detaching from the window, and setAutoPlay stop and restart it.
 */
package com.elrarix.yufei.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yyydjk.library.BannerLayout;

import java.util.ArrayList;
import java.util.List;

/*
 * 图片轮播：每张图一页，自动播放时定时翻到下一页，点击图片回调 onItemClick(position)
 */
public class BannerLayoutNew extends FrameLayout {

    private static final int WHAT_AUTO_PLAY = 1000;
    /**
     * 4000 ms: four seconds on each page.
     */
    private static final long AUTO_PLAY_DURATION = 4000;

    private ViewPager pager;
    private final List<String> urls = new ArrayList<String>();
    private BannerLayout.ImageLoader imageLoader;
    private BannerLayout.OnBannerItemClickListener onBannerItemClickListener;
    private boolean autoPlay = true;

    /**
     * The callback runs on the looper of the thread that builds the view, so paging happens there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The size check ends the loop when the list has dropped below two pages since the
            // message was posted.
            if (msg.what == WHAT_AUTO_PLAY && urls.size() > 1) {
                // After the last page the banner goes back to the first one without sliding.
                int next = (pager.getCurrentItem() + 1) % urls.size();
                // With 3 pages: 0 to 1 and 1 to 2 slide, then (2 + 1) % 3 = 0 jumps back without
                // animation.
                pager.setCurrentItem(next, next != 0);
                // Posting again here is what keeps the loop running.
                handler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, AUTO_PLAY_DURATION);
            }
            // True marks the message as handled.
            return true;
        }
    });

    public BannerLayoutNew(Context context) {
        this(context, null);
    }

    public BannerLayoutNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerLayoutNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageLoader(BannerLayout.ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (autoPlay) {
            startAutoPlay();
        } else {
            stopAutoPlay();
        }
    }

    // One page per picture, loaded by the image loader set before.
    public void setViewUrls(List<String> viewUrls) {
        urls.clear();
        urls.addAll(viewUrls);
        final List<ImageView> views = new ArrayList<ImageView>();
        for (int i = 0; i < urls.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Copies the index into a final local so each click listener reports its own page.
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerItemClickListener != null) {
                        onBannerItemClickListener.onItemClick(position);
                    }
                }
            });
            // The loader must be set before this call, or the pages stay empty.
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), urls.get(i), imageView);
            }
            views.add(imageView);
        }
        // All pages are built above. instantiateItem only attaches the existing view and
        // destroyItem detaches it, so each page keeps its loaded image.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page key is the view itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Restarts the timer so a new list gets a full delay on its first page.
        startAutoPlay();
    }

    private void startAutoPlay() {
        // Clearing first keeps repeated starts from queuing extra messages, which would speed up
        // the paging.
        stopAutoPlay();
        if (autoPlay && urls.size() > 1) {
            handler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY, AUTO_PLAY_DURATION);
        }
    }

    private void stopAutoPlay() {
        handler.removeMessages(WHAT_AUTO_PLAY);
    }

    // The banner holds still while a finger is on it.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pauses on touch down and resumes on up or cancel.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            stopAutoPlay();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        // The event still reaches the children, so the pager can swipe and the images can be
        // clicked.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes after the view returns to a window.
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // No more messages once detached, so nothing pages a banner that is off screen.
        stopAutoPlay();
        super.onDetachedFromWindow();
    }
}
