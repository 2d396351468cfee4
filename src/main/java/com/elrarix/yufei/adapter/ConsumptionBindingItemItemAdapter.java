/*
 * Binds the innermost level of the subordinate tree as plain rows of name, masked number and
 * avatar. It uses its own leaf layout, with no nested list, count badge or click handling.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.ConsumptionBindingBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ConsumptionBindingItemItemAdapter extends RecyclerView.Adapter<ConsumptionBindingItemItemAdapter.ViewHolder> {

    private final Context mContext;
    private final List<ConsumptionBindingBean.ConsumptionBinding> mList;
    private ConsumptionBindingItemItemAdapter mAdapter;
    private List<ConsumptionBindingBean.ConsumptionBinding> itemList = new ArrayList<>();

    public ConsumptionBindingItemItemAdapter(Context context, List<ConsumptionBindingBean.ConsumptionBinding> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Leaf layout without the nested RecyclerView used by the upper levels.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rv_item_rv_consumption_binding, parent,false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null entry is skipped, leaving whatever the reused holder last showed.
        final ConsumptionBindingBean.ConsumptionBinding consumptionBinding = mList.get(position);

        if (consumptionBinding != null) {

            // Concatenating with "" turns the nickname into text, so a null nickname shows as
            // "null".
            holder.tvName.setText(consumptionBinding.getNickname() + "");
            // Same masking as the upper levels: an 11-character number keeps its first four and
            // last three characters, and any other length blanks the field.
            if (consumptionBinding.getMobile() != null && consumptionBinding.getMobile().length() == 11) {
                String mobile = consumptionBinding.getMobile().substring(0, 4) + "****" + consumptionBinding.getMobile().substring(8, 11);
                holder.tvMobile.setText(mobile);
            } else {
                holder.tvMobile.setText("");
            }
            Glide.with(mContext).load(consumptionBinding.getFace()).into(holder.civPhoto);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvMobile;
        private CircleImageView civPhoto;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvMobile = view.findViewById(R.id.tv_mobile);
            civPhoto = view.findViewById(R.id.civ_photo);
        }
    }
}
