/*
 * A RecyclerView that adds no behaviour of its own: each of its three constructors only forwards
 * its arguments to the matching RecyclerView constructor.
 */
package com.elrarix.yufei.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/*
 * 分类页左侧的类别列表
 */
public class RecyclerViewNew extends RecyclerView {

    public RecyclerViewNew(Context context) {
        super(context);
    }

    public RecyclerViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
