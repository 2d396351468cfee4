/*
 * Backs a RecyclerView of categories where the highlighted row is whichever TypeBean has its
 * selected field set to 1. Clicking an unselected row makes it the only selected one through
 * setShowItemMenu, then passes that category's id to the registered listener. Every click then
 * redraws all rows so the indicator and background follow the new selection.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.TypeBeanRet;

import java.util.List;

public class ClassifyAdapter extends RecyclerView.Adapter<ClassifyAdapter.ViewHolder> {

    /**
     * Index last passed to setShowItemMenu; it starts at 0 and is not read from the beans' flags.
     */
    private int showItemMenu = 0;
    private final Context mContext;
    private final List<TypeBeanRet.TypeBean> mList;

    public ClassifyAdapter(Context mContext, List<TypeBeanRet.TypeBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_type_left, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final TypeBeanRet.TypeBean typeBean = mList.get(position);
        if (typeBean != null) {
            // A selected row shows the indicator view on a white background; other rows hide it
            // and use the backg color.
            if (typeBean.selected == 1) {
                holder.view1.setVisibility(View.VISIBLE);
                holder.lin1.setBackgroundColor(Color.WHITE);
            } else {
                holder.view1.setVisibility(View.GONE);
                holder.lin1.setBackgroundColor(mContext.getResources().getColor(R.color.backg));
            }

            holder.tv1.setText(""+typeBean.getName());
            holder.lin1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击就选择这个Item
                    if (typeBean.selected != 1) {
                        // Selection is updated before the listener runs. A click on the already
                        // selected row skips both but still redraws.
                        setShowItemMenu(position);
                        // Reports the category id, not the row position; the listener must be set
                        // because it is called without a null check.
                        mOnItemClickListener.onItemClick(v, typeBean.getId());
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }


    public int getShowItemMenu() {
        return showItemMenu;
    }

    public void setShowItemMenu(int showItemMenu) {
        // Sets the flag to 1 only at the given index and 0 everywhere else. For example, with
        // three items and index 1 the flags become 0, 1, 0; an index outside the list clears them
        // all.
        for (int i = 0; i < mList.size(); i++) {
            if (showItemMenu == i) {
                mList.get(i).selected = 1;
            } else
                mList.get(i).selected = 0;
        }
        this.showItemMenu = showItemMenu;

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * 接口回调
     */
    public void setOnItemClickListener(OnMyItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * 声明接口
     */
    public interface OnMyItemClickListener {
        void onItemClick(View view, int typeBeanId);
    }

    /**
     * Receives the id of a newly selected category.
     */
    private OnMyItemClickListener mOnItemClickListener = null;



    /**
     * Holds the row container, the selection indicator and the name label found once per inflated
     * row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout lin1;
        private final View view1;
        private final TextView tv1;

        public ViewHolder(View view) {
            super(view);
            lin1 = (LinearLayout) view.findViewById(R.id.lin1);
            view1 = view.findViewById(R.id.view1);
            tv1 = (TextView) view.findViewById(R.id.tv1);
        }
    }



}
