/*
 * Shows stock-in records in a RecyclerView, one row per InStock with picture, name, quantity and
 * creation time. It only displays data and adds no click handling.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.InStockBean;

import java.util.List;

public class InStockAdapter extends RecyclerView.Adapter<InStockAdapter.ViewHolder> {

    private final Context mContext;
    private final List<InStockBean.InStock> mList;

    public InStockAdapter(Context context, List<InStockBean.InStock> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_in_stock, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null record is skipped, so a reused holder keeps its previous content.
        final InStockBean.InStock inStock = mList.get(position);
        if (inStock != null) {
            holder.tvName.setText(inStock.getName() + "");
            // The quantity follows a fixed label meaning stock-in quantity; name and time are
            // turned into text with "", so null values show as "null".
            holder.tvNumber.setText("入库数量：" + inStock.getNumber());
            holder.tvTime.setText(inStock.getCreatetime() + "");
            // Glide loads the picture into the row's ImageView.
            Glide.with(mContext).load(inStock.getPicture()).into(holder.ivImage);
        }


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        private TextView tvName;
        private TextView tvNumber;
        private TextView tvTime;
        private LinearLayout llInStock;
        public ViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.iv_image);
            tvName = view.findViewById(R.id.tv_name);
            tvNumber = view.findViewById(R.id.tv_number);
            tvTime = view.findViewById(R.id.tv_time);
            llInStock = view.findViewById(R.id.ll_in_stock);
        }

    }
}
