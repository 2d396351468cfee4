/*
 * Holds only listener interfaces, with no behaviour: refresh gets the adapter, load-more takes
 * nothing, and the scroll callback gets the first visible position.
 */
package com.elrarix.yufei.widget;

import android.widget.ListAdapter;

/*
 * 下拉刷新、上拉加载的监听接口（DragGridView 使用）
 */
public class DragListView {

    // 下拉刷新
    public interface OnRefreshListener {
        public void onRefresh(ListAdapter adapter);
    }

    // 上拉加载更多
    public interface OnLoadListener {
        public void onLoad();
    }

    // 列表滑动，firstPos 为第一个可见项
    public interface OnFloatListener {
        public void onFloat(int firstPos);
    }
}
