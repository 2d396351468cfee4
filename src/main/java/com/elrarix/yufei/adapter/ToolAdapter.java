/*
 * RecyclerView adapter listing tool entries, each with a text label and a drawable resource.
 * Clicking an item passes its content string to the listener given through setOnClickListener.
 * That listener must be set before any item is clicked, since the click handler calls it without a
 * null check.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.ToolBean;

import java.util.List;

public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ViewHolder> {

    private final Context mContext;
    private final List<ToolBean> mList;
    /**
     * Null until setOnClickListener is called; a click before then throws NullPointerException.
     */
    private ToolAdapter.OnClickListener onClickListener;

    public ToolAdapter(Context context, List<ToolBean> list) {
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_tool, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ToolBean toolBean = mList.get(position);
        holder.tvContent.setText(toolBean.getContent());
        // getImage is used as a drawable resource id, not as a path or URL.
        holder.ivImage.setImageResource(toolBean.getImage());

        // Set on every bind, so the listener reports the content of the item now shown at this
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onClickListener.onClicked(toolBean.getContent());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvContent;
        ImageView ivImage;

        public ViewHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_content);
            ivImage = itemView.findViewById(R.id.iv_image);
        }
    }

    /**
     * Replaces any earlier listener; only one receives clicks.
     */
    public void setOnClickListener(ToolAdapter.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Receives the clicked item's content text, not its position.
     */
    public interface OnClickListener {
        void onClicked(String content);
    }
}
