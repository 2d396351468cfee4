/*
 * Reuses InStockAdapter's row binding, then writes the quantity and time texts and adds a tap
 * handler that opens InStockActivity for the row's sp_id. It keeps its own reference to the list
 * it hands to the superclass, so it can look up the item at each position.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.InStockActivity;
import com.elrarix.yufei.bean.InStockBean;

import java.util.List;

/**
 * Lists the stock on hand in the rows of InStockAdapter, with the quantity in stock; a tap opens
 * that item's stock-in records.
 */
public class StockAdapter extends InStockAdapter {

    private final Context mContext;
    private final List<InStockBean.InStock> mList;

    public StockAdapter(Context context, List<InStockBean.InStock> list) {
        super(context, list);
        mContext = context;
        mList = list;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The superclass binds first, so anything set below replaces what it may have put in the
        // same views.
        super.onBindViewHolder(holder, position);
        final InStockBean.InStock stock = mList.get(position);
        // A null entry leaves the row exactly as the superclass bound it.
        if (stock != null) {
            ((TextView) holder.itemView.findViewById(R.id.tv_number)).setText("库存数量：" + stock.getNumber());
            ((TextView) holder.itemView.findViewById(R.id.tv_time)).setText(stock.getCreatetime() == null ? "" : stock.getCreatetime());
            // setOnClickListener replaces the listener left by the view's previous item, so a tap
            // opens the item now shown; the final stock captured here is that item.
            holder.itemView.findViewById(R.id.ll_in_stock).setOnClickListener(new View.OnClickListener() {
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
}
