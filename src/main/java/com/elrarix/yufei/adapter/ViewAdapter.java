/*
 * PagerAdapter over a fixed list of prebuilt views. Each page's object is the view itself, so
 * isViewFromObject compares by identity. Pages are never detached in destroyItem. instantiateItem
 * removes a view from any existing parent before adding it to the pager.
 */
package com.elrarix.yufei.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewAdapter extends PagerAdapter {

    private List<View> list;

    public ViewAdapter(List<View> list) {
        super();
        this.list = list;
    }

    @Override
    public int getCount() {
        // The page count follows the list's current size.
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Leaves the view attached. The next instantiateItem for this page detaches it from its parent
     * first.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 直接添加view 刷新会报错 先添加remove
        if (list.get(position).getParent() != null) {
            ((ViewGroup) list.get(position).getParent()).removeView(list.get(position));
        }
        // addView throws IllegalStateException for a child that already has a parent, which is why
        // the view was detached above. The view itself is returned as the page key.
        container.addView(list.get(position));
        return list.get(position);
    }
}
