/*
 * RecyclerView adapter that shows flash-sale goods from a list the caller owns, each card with an
 * image, the current wholesale price and a struck-through old price. onCreateViewHolder inflates a
 * card, caches its views in the holder and attaches a click that opens SecondKillActivity without
 * item data. onBindViewHolder picks the first ";;;"-separated picture path, prefixes a fixed base
 * for relative paths and skips the image step when the view's tag already matches.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.SecondKillActivity;
import com.elrarix.yufei.bean.KillGoods;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class SecondsKillAdapter extends RecyclerView.Adapter<SecondsKillAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * mDatas is the caller's list itself, not a copy. getItemCount reads its size live, so a
     * caller that changes it must call a notify method before the RecyclerView shows the change.
     */
    private List<KillGoods> mDatas;
    private Context context;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public SecondsKillAdapter(Context context, List<KillGoods> datas) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mDatas = datas;
        this.imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same card layout; viewType is not read.
        View view = mInflater.inflate(R.layout.item_kill,parent,false);
        ViewHolder holder = new ViewHolder(view);
        holder.img = (ImageView) view.findViewById(R.id.picture);
        holder.newprice = (TextView) view.findViewById(R.id.new_price);
        holder.oldprice = (TextView) view.findViewById(R.id.old_price);
        // The listener is set once per holder and does not read the position, so recycling needs
        // no rebinding; every card opens the same screen with an empty intent.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SecondKillActivity.class);
                context.startActivity(intent);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the first ";;;"-separated picture path is used. A null picture shows the default image.
        String url = mDatas.get(position).getPicture() == null ? "" : mDatas.get(position).getPicture().split(";;;")[0];
        // A new holder's tag is null, so its first bind always loads. The tag then holds the
        // prefixed path, which a later path that already has a scheme can match.
        if (!url.equals(holder.img.getTag())) {
            if (url != null && !"".equals(url)) {
                if (!url.contains("http://") && !url.contains("https://")) {
                    url = "http://images.example" + url;
                }
                imageLoader.displayImage(url, holder.img, options);
            } else {
                holder.img.setImageResource(R.mipmap.default_back);
            }
            holder.img.setTag(url);
        }
        holder.newprice.setText("￥" + mDatas.get(position).getBoxprice());
        holder.oldprice.setText("￥" + mDatas.get(position).getOldboxprice());
        // The old price is drawn crossed out by adding strike-through to the paint's existing
        // flags.
        holder.oldprice.getPaint().setFlags(holder.oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Its fields are filled in onCreateViewHolder, not in this constructor.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView newprice;
        TextView oldprice;

        public ViewHolder(View view) {
            super(view);
        }
    }

}
