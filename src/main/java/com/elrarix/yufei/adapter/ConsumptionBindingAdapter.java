/*
 * Shows a top-level list of bound users as expandable rows; expanding one fetches that user's
 * subordinates from the server and shows them in a nested RecyclerView driven by
 * ConsumptionBindingItemAdapter. Each bean's isSelected field holds the expansion state (0
 * collapsed, anything else expanded), and a click leaves only the tapped row expanded. Every row's
 * nested adapter is built over the one shared itemList, so the children shown come from the last
 * fetch, and only the expanded row's nested list is visible.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class ConsumptionBindingAdapter extends RecyclerView.Adapter<ConsumptionBindingAdapter.ViewHolder> {

    private final Context mContext;
    private final List<ConsumptionBindingBean.ConsumptionBinding> mList;
    /**
     * Replaced on every bind, so it refers to the nested adapter of the most recently bound row;
     * getData notifies that one and then redraws the whole list.
     */
    private ConsumptionBindingItemAdapter mItemAdapter;
    /**
     * Children of the expanded row, shared by all rows' nested adapters; emptied on each expand
     * and filled by getData.
     */
    private List<ConsumptionBindingBean.ConsumptionBinding> itemList = new ArrayList<>();

    public ConsumptionBindingAdapter(Context context, List<ConsumptionBindingBean.ConsumptionBinding> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rv_consumption_binding, parent,false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ConsumptionBindingBean.ConsumptionBinding consumptionBinding = mList.get(position);

        if (consumptionBinding != null) {
            // Collapsed rows hide the nested list entirely, so the shared itemList is only seen
            // under the expanded row.
            if (consumptionBinding.isSelected == 0) {
                holder.cv_item_user.setVisibility(View.GONE);
            } else {
                holder.cv_item_user.setVisibility(View.VISIBLE);
            }
            // A fresh layout manager and adapter are attached on each bind because a recycled
            // holder may now show a different user.
            holder.cv_item_user.setLayoutManager(new LinearLayoutManager(mContext));
            mItemAdapter = new ConsumptionBindingItemAdapter(mContext,itemList);
            holder.cv_item_user.setAdapter(mItemAdapter);
            holder.tvName.setText(consumptionBinding.getNickname() + "");
            // Only 11-character numbers are masked and shown, keeping the first four and last
            // three characters, e.g. "12345678901" becomes "1234****901". Other lengths show no
            // number.
            if (consumptionBinding.getMobile() != null && consumptionBinding.getMobile().length() == 11) {
                String mobile = consumptionBinding.getMobile().substring(0, 4) + "****" + consumptionBinding.getMobile().substring(8, 11);
                holder.tvMobile.setText(mobile);
            } else {
                holder.tvMobile.setText("");
            }
            // Glide loads the avatar URL into the circular image view.
            Glide.with(mContext).load(consumptionBinding.getFace()).into(holder.civPhoto);

            //判断下级是否为0
            if(consumptionBinding.getCount() == 0){
                holder.wait_receive_num.setVisibility(View.GONE);
            }else{
                holder.wait_receive_num.setVisibility(View.VISIBLE);
                holder.wait_receive_num.setText(consumptionBinding.getCount()+"");
            }

            // Only ll_item takes the click, and position is the value captured when this row was
            // bound.
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Expanding marks this row and collapses all others, empties the shared child
                    // list and redraws at once, then fetches children for this row's id; the
                    // request's success callback redraws again with them.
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
                        // Tapping the expanded row collapses it; itemList keeps its contents until
                        // another row is expanded.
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

    /**
     * Holds one row's views; cv_item_user is the nested list of subordinates.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_item;
        private RecyclerView cv_item_user;
        private TextView tvName;
        private TextView tvMobile;
        private CircleImageView civPhoto;
        private TextView wait_receive_num;

        public ViewHolder(View view) {
            super(view);
            ll_item = view.findViewById(R.id.ll_item);
            cv_item_user = view.findViewById(R.id.cv_item_user);
            tvName = view.findViewById(R.id.tv_name);
            tvMobile = view.findViewById(R.id.tv_mobile);
            wait_receive_num = view.findViewById(R.id.wait_receive_num);
            civPhoto = view.findViewById(R.id.civ_photo);
        }
    }

    /**
     * Posts the member id as mid. When ret is 1 it appends every returned child to itemList and
     * refreshes the nested adapter; any other ret logs the server message. In both cases the outer
     * list is redrawn, which rebinds rows and rebuilds their nested adapters over the updated
     * list.
     */
    private void getData(int mid) {

        // The click has emptied itemList on the UI thread, so the previous row's children are gone
        // even if the request fails.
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
                    mItemAdapter.notifyDataSetChanged();
                }else {
                    Log.e("--->",consumptionBinding.getMsg());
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
