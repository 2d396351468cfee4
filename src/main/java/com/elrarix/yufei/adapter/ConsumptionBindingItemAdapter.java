/*
 * Binds the second level of the subordinate tree: each row shows a user and, when tapped, expands
 * to fetch and show that user's own subordinates through ConsumptionBindingItemItemAdapter. It
 * reuses the top level's row layout and expand logic: isSelected on each bean marks the expanded
 * row, all rows' nested adapters share one itemList, and getData fills that list from the server.
 * ConsumptionBindingAdapter passes in its shared child list, so this adapter shows whatever the
 * parent loaded last.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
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

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ConsumptionBindingItemAdapter extends RecyclerView.Adapter<ConsumptionBindingItemAdapter.ViewHolder> {

    private final Context mContext;
    private final List<ConsumptionBindingBean.ConsumptionBinding> mList;
    /**
     * Overwritten on each bind; getData notifies whichever instance was created last before
     * redrawing this list.
     */
    private ConsumptionBindingItemItemAdapter mAdapter;
    /**
     * Children of this level's expanded row, shared by every row's nested adapter.
     */
    private List<ConsumptionBindingBean.ConsumptionBinding> itemList = new ArrayList<>();

    public ConsumptionBindingItemAdapter(Context context, List<ConsumptionBindingBean.ConsumptionBinding> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same row layout as the top level, so each row has its own nested RecyclerView for one
        // more level.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rv_consumption_binding, parent,false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ConsumptionBindingBean.ConsumptionBinding consumptionBinding = mList.get(position);

        if (consumptionBinding != null) {
            // Only the expanded row shows its nested list; the others are GONE.
            if (consumptionBinding.isSelected == 0) {
                holder.cv_item_user.setVisibility(View.GONE);
            } else {
                holder.cv_item_user.setVisibility(View.VISIBLE);
            }
            holder.cv_item_user.setLayoutManager(new LinearLayoutManager(mContext));
            // Rebuilt on every bind so a recycled holder's nested list follows the row now bound.
            mAdapter = new ConsumptionBindingItemItemAdapter(mContext,itemList);
            holder.cv_item_user.setAdapter(mAdapter);
            holder.tvName.setText(consumptionBinding.getNickname() + "");
            // Only 11-character numbers are masked, e.g. "98765432109" shows as "9876****109"; any
            // other length shows nothing.
            if (consumptionBinding.getMobile() != null && consumptionBinding.getMobile().length() == 11) {
                String mobile = consumptionBinding.getMobile().substring(0, 4) + "****" + consumptionBinding.getMobile().substring(8, 11);
                holder.tvMobile.setText(mobile);
            } else {
                holder.tvMobile.setText("");
            }
            Glide.with(mContext).load(consumptionBinding.getFace()).into(holder.civPhoto);

            //判断下级是否为0
            if(consumptionBinding.getCount() == 0){
                holder.wait_receive_num.setVisibility(View.GONE);
            }else{
                holder.wait_receive_num.setVisibility(View.VISIBLE);
                holder.wait_receive_num.setText(consumptionBinding.getCount()+"");
            }

            // The whole row view takes the click here, since this holder has no ll_item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks this row expanded and collapses its siblings, empties the shared child
                    // list and redraws, then loads its children; success redraws with them.
                    if (consumptionBinding.isSelected == 0) {
                        for (int i = 0; i < mList.size(); i++) {
                            if (i == position) {
                                mList.get(i).isSelected = 1;
                            } else {
                                mList.get(i).isSelected = 0;
                            }
                        }
                        itemList.clear();
                        notifyDataSetChanged();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getData(consumptionBinding.getId());
                            }
                        }).start();

                    } else {
                        // Collapsing only clears this row's flag; the shared child list is left
                        // until the next expand.
                        mList.get(position).isSelected = 0;
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView cv_item_user;
        private TextView tvName;
        private TextView tvMobile;
        private CircleImageView civPhoto;
        private TextView wait_receive_num;

        public ViewHolder(View view) {
            super(view);
            cv_item_user = view.findViewById(R.id.cv_item_user);
            tvName = view.findViewById(R.id.tv_name);
            tvMobile = view.findViewById(R.id.tv_mobile);
            wait_receive_num = view.findViewById(R.id.wait_receive_num);
            civPhoto = view.findViewById(R.id.civ_photo);
        }
    }

    /**
     * Sends the same request as the top level, with this row's id as mid. On ret 1 it appends the
     * returned children and refreshes the nested adapter; other results are not logged. The outer
     * list is redrawn in both cases.
     */
    private void getData(int mid) {

        // The click has emptied itemList on the UI thread, so stale children disappear regardless
        // of the outcome.
        final RequestParams params = new RequestParams("http://app.example/?api/gainmyuser/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<ConsumptionBindingBean>() {
            @Override
            public void onSuccess(ConsumptionBindingBean consumptionBinding) {
                if(consumptionBinding.getRet() == 1){
                    List<ConsumptionBindingBean.ConsumptionBinding> data = consumptionBinding.getData();
                    for(int i = 0 ; i < data.size() ; i ++){
                        itemList.add(data.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                }
                notifyDataSetChanged();
            }
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }
            @Override
            public void onCancelled(CancelledException e) {
            }
            @Override
            public void onFinished() {
            }

        });
    }

}
