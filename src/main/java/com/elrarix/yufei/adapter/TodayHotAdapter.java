/*
 * Binds each TodayHot item to a list row. Each row's five view lookups are cached in a ViewHolder
 * stored as the view's tag. On every bind, the view count from getClick and the zan count from
 * getZan are written into the row.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.TodayHot;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class TodayHotAdapter extends ArrayAdapter<TodayHot> {

    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;


    /**
     * Only the layout id is kept; the context goes to ArrayAdapter, which getView reads back
     * through getContext().
     */
    public TodayHotAdapter(Context context, int resource, List<TodayHot> objects) {
        super(context, resource, objects);
        this.resource = resource;


        // The loader comes from the application context, so it does not hold the creating screen.
        // The options cache on disk but not in memory.
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TodayHot goods = getItem(position);
        ViewHolder viewHolder;
        // The row is inflated only when there is no recycled view, and its views are looked up
        // once and kept in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.toimg = (ImageView) convertView.findViewById(R.id.to_img);
            viewHolder.title = (TextView) convertView.findViewById(R.id.to_title);
            viewHolder.fromw = (TextView) convertView.findViewById(R.id.from);
            viewHolder.see = (TextView) convertView.findViewById(R.id.eye_num);
            viewHolder.ding = (TextView) convertView.findViewById(R.id.ding_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String image = goods.getPicture();

        // Both counts are set on every bind, so a recycled row shows this item's numbers rather
        // than the previous item's.
        viewHolder.see.setText(goods.getClick());
        viewHolder.ding.setText(goods.getZan());

        return convertView;
    }

    /**
     * Caches the row's picture, title, source and two counter views.
     */
    class ViewHolder {
        ImageView toimg;
        TextView title;
        TextView fromw;
        TextView see;
        TextView ding;
    }
}
