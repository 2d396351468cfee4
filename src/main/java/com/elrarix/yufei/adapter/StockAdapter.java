package com.elrarix.yufei.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.InStockActivity;
import com.elrarix.yufei.bean.InStockBean;

import java.util.List;

/**
 * Lists the stock on hand: picture, name, quantity. A tap opens that item's stock-in records.
 */
public class StockAdapter extends RecyclerView.Adapter<StockAdapter.ViewHolder> {

    private final Context mContext;
    private final List<InStockBean.InStock> mList;

    public StockAdapter(Context context, List<InStockBean.InStock> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_in_stock, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final InStockBean.InStock stock = mList.get(position);
        if (stock != null) {
            holder.tvName.setText(stock.getName() + "");
            holder.tvNumber.setText("库存数量：" + stock.getNumber());
            holder.tvTime.setText(stock.getCreatetime() == null ? "" : stock.getCreatetime());
            Glide.with(mContext).load(stock.getPicture()).into(holder.ivImage);
            holder.llInStock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, InStockActivity.class);
                    intent.putExtra("sp_id", stock.getSp_id());
                    mContext.startActivity(intent);
                }
            });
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
