/*
 * Supplies a ViewPager with pages from a caller-owned list of views, using each page view itself
 * as the key object. instantiateItem adds the page to the container and destroyItem removes it.
 * Every item reports POSITION_NONE, so notifyDataSetChanged after update makes the pager rebuild
 * all of its pages.
 */
package com.elrarix.yufei.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> mViews;
    public ViewPagerAdapter(List<View> mViews) {
        this.mViews = mViews;
    }
    @Override
    public int getCount() {
        return mViews.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViews.get(position));
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViews.get(position));
        return mViews.get(position);
    }
    public void update(List<View> list){
        // The constructor kept the caller's list reference, so addAll grows that same list; a null
        // list makes update do nothing.
        if(mViews!=null){
            mViews.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        return super.instantiateItem(container, position);
    }

    public List<View> getmViews() {
        return mViews;
    }
}
