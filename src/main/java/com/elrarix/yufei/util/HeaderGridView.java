/*
 * Lets a GridView show full-width header rows above its cells. addHeaderView records each header
 * in mHeaderViewInfos and, once an adapter exists, wraps that adapter in HeaderViewGridAdapter.
 * The wrapper maps positions so that each header takes a whole row. The row's first cell is the
 * HeaderContainer, measured to the grid's inner width, and the other cells are invisible
 * HeaderFillers of the same height. The wrapped adapter's items follow, shifted by headers times
 * columns. Headers added before setAdapter are picked up there, and later ones through the
 * wrapper's notifyDataSetChanged.
 */
package com.elrarix.yufei.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/*
 * 可添加头部的GridView：每个头部独占一整行，显示在表格内容之前
 */
public class HeaderGridView extends GridView {

    /**
     * One header: the caller's view, the container that actually sits in the grid, the value
     * getItem returns for the row, and whether the row can be clicked.
     */
    private static class FixedViewInfo {
        View view;
        HeaderContainer container;
        Object data;
        boolean isSelectable;
    }

    /**
     * List order is display order: index i is the i-th header row from the top, read live by the
     * wrapper.
     */
    private final List<FixedViewInfo> mHeaderViewInfos = new ArrayList<FixedViewInfo>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Adds a row at the top of the grid that spans all columns. data is what getItem returns for it.
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        info.view = v;
        // One container per header, made once, so getView hands back the same instance on every
        // layout.
        info.container = new HeaderContainer(getContext());
        // The view goes into a FrameLayout, so it needs FrameLayout params; MATCH_PARENT fills the
        // container, which is itself as wide as the grid.
        if (v.getLayoutParams() == null) {
            v.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        info.container.addView(v);
        info.data = data;
        info.isSelectable = isSelectable;
        mHeaderViewInfos.add(info);
        ListAdapter adapter = getAdapter();
        // Already wrapped: the wrapper reads mHeaderViewInfos directly, so a refresh is enough for
        // the new row to show.
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
        } else if (adapter != null) {
            // Calls super directly, because the overridden setAdapter would wrap the wrapper again
            // now that a header exists. With no adapter yet, setAdapter wraps later.
            super.setAdapter(new HeaderViewGridAdapter(adapter));
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wraps only when headers exist; without them the grid uses the adapter unchanged until
        // addHeaderView wraps it.
        if (mHeaderViewInfos.size() > 0) {
            super.setAdapter(new HeaderViewGridAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
    }

    private int columns() {
        // At least 1, so the position arithmetic below never divides by zero or works with a
        // negative column count.
        return Math.max(1, getNumColumns());
    }

    // Holds a header and measures it as wide as the grid, not as one column.
    private class HeaderContainer extends FrameLayout {

        HeaderContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The space a full row has: the grid's measured width less its side padding, clamped
            // at 0 so padding wider than the grid can't give a negative size.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    // Fills the other cells of a header row, as tall as its header so that the next row starts below it.
    private static class HeaderFiller extends View {

        private final View header;

        HeaderFiller(Context context, View header) {
            super(context);
            this.header = header;
            // INVISIBLE keeps the cell's space but draws nothing.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the column width it is given and copies the header's current measured height,
            // which is 0 until the header has been measured.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    // Positions 0 .. headers * columns - 1 are the header rows (header in the first cell, fillers in
    // the rest); the wrapped adapter's items follow.
    private class HeaderViewGridAdapter extends BaseAdapter {

        private final ListAdapter mAdapter;

        HeaderViewGridAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            if (adapter != null) {
                // Forwards the wrapped adapter's changes so that the grid refreshes through the
                // wrapper.
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }
        }

        /**
         * Example: 2 headers on a 3-column grid give 6 header cells. Positions 0 and 3 are
         * headers, 1, 2, 4 and 5 are fillers, and wrapped item 0 sits at position 6.
         */
        private int headerCells() {
            return mHeaderViewInfos.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + (mAdapter == null ? 0 : mAdapter.getCount());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                // Only a header's first cell can be enabled, and only when that header is
                // selectable; fillers never are.
                return position % columns() == 0 && mHeaderViewInfos.get(position / columns()).isSelectable;
            }
            return mAdapter.isEnabled(position - headerCells());
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                // Fillers carry no item, so they return null.
                return position % columns() == 0 ? mHeaderViewInfos.get(position / columns()).data : null;
            }
            return mAdapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            if (position < headerCells()) {
                // Header cells have no id of their own, so they report -1.
                return -1;
            }
            return mAdapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter != null && mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // Header cells are never recycled: each layout asks for them again.
                return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            }
            return mAdapter.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // Header cells use the header-or-footer type, which is kept out of recycling, so only
            // the wrapped adapter's types are counted.
            return mAdapter == null ? 1 : mAdapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                FixedViewInfo info = mHeaderViewInfos.get(position / columns());
                if (position % columns() == 0) {
                    // The container has one parent, so it can only occupy this first cell.
                    return info.container;
                }
                // A fresh filler on each call, since header cells are never recycled.
                return new HeaderFiller(parent.getContext(), info.container);
            }
            return mAdapter.getView(position - headerCells(), convertView, parent);
        }
    }
}
