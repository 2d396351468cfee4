/*
 * Guide screen with three full-screen pages in a ViewPager and a row of dot indicators that
 * follows the current page. init() builds two image pages and an inflated last page; touching the
 * last page's image opens MainActivity and closes this screen. updateHeadPic creates one dot per
 * page, stores them in mTextviews, resets firstSelect and hands the pages to the adapter. The page
 * listener then recolours dots through mTextviews.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_carousel)
public class CarouselActivity extends BaseActivity {

    private ViewPager viewPager;
    private LinearLayout pointbox;
    private ViewPagerAdapter pagerAdapter;
    /**
     * One dot per page, indexed by page position. It is null until updateHeadPic runs, which the
     * listener checks for.
     */
    private TextView[] mTextviews;
    /**
     * Stays true until the first scroll callback after the dots are built, so the starting dot is
     * highlighted exactly once.
     */
    private boolean firstSelect = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    private void init(){
        viewPager = (ViewPager) findViewById(R.id.carouse_viewpager);
        pointbox = (LinearLayout) findViewById(R.id.carouse_viewpager_pointbox);
        // The adapter starts empty and receives the real pages in updateHeadPic, after the
        // listener is attached.
        List<View> views = new ArrayList<>();
        pagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The starting page may never pass through onPageSelected, so the first scroll
                // callback highlights its dot instead.
                if (firstSelect) {
                    firstSelect = false;
                    if (mTextviews != null && mTextviews.length > position)
                        mTextviews[position].setBackgroundResource(R.drawable.circle_corner2_selected);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes move one page at a time, so resetting only the two neighbours clears the
                // old dot. Example: moving from page 1 to page 2 resets dot 1, skips index 3 since
                // only 3 dots exist, and highlights dot 2.
                if (mTextviews != null && mTextviews.length > position) {
                    if (position - 1 >= 0)
                        mTextviews[position - 1].setBackgroundResource(R.drawable.circle_corner2);
                    if (position + 1 < mTextviews.length)
                        mTextviews[position + 1].setBackgroundResource(R.drawable.circle_corner2);
                    mTextviews[position].setBackgroundResource(R.drawable.circle_corner2_selected);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        List<View> pages = new ArrayList<>();
        ImageView imageView1 = new ImageView(this);
        imageView1.setImageResource(R.mipmap.lead1);
        imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pages.add(imageView1);
        ImageView imageView2 = new ImageView(this);
        imageView2.setImageResource(R.mipmap.lead2);
        imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pages.add(imageView2);
        // Inflated without a parent, so the root's layout params from XML are not applied here.
        View view = LayoutInflater.from(this).inflate(R.layout.carouse_last_page,null,false);
        ImageView imageView3 = (ImageView) view.findViewById(R.id.img);
        // Consumes the touch and opens MainActivity. CLEAR_TOP removes any activities above an
        // existing MainActivity in the task, and finish() drops this screen so back does not
        // return to the guide.
        imageView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent i = new Intent();
                i.setClass(CarouselActivity.this,MainActivity.class);
                //清空核心代码
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // Must follow startActivity so the custom enter and exit animations replace the
                // default transition.
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
                return true;
            }
        });
        pages.add(view);
        updateHeadPic(pages);
    }
    private void updateHeadPic(final List<View> views) {
        // Removing the old dots lets this run again with a new page list without duplicating
        // indicators.
        pointbox.removeAllViews();
        int length = views.size();
        TextView[] pointviews = new TextView[length];
        for (int i = 0; i < length; i++) {
            TextView textView = new TextView(this);
            // Sizes are raw pixels. addView below replaces these params with wrap_content ones, so
            // the 30 px dot size holds through the min and max size calls. The 15 px margins on
            // each side leave 30 px between neighbouring dots.
            textView.setLayoutParams(new ViewGroup.LayoutParams(30,30));
            textView.setMinHeight(30);
            textView.setMaxHeight(30);
            textView.setMinWidth(30);
            textView.setBackgroundResource(R.drawable.circle_corner2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 15;
            params.rightMargin = 15;
            pointbox.addView(textView,params);
            pointviews[i] = textView;
        }
        // Published only after every dot exists, so the listener never sees a partly filled array.
        mTextviews = pointviews;
        firstSelect = true;
        // The count checked here is the adapter's count before update swaps in the new pages.
        if (length > 0 && pagerAdapter.getCount() > 0)
            viewPager.setCurrentItem(0);
        // The new pages reach the adapter only after the dots exist, so page callbacks can find a
        // dot for each position.
        pagerAdapter.update(views);
    }
}
