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
import com.elrarix.yufei.bean.SimpleOrder;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class SimpleOrderAdapter extends ArrayAdapter<SimpleOrder> {

    private int resource;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;


    /**
     * Images are cached on disk only, not in memory.
     */
    public SimpleOrderAdapter(Context context, int resource, List<SimpleOrder> objects) {
        super(context, resource, objects);
        this.context=context;
        this.resource = resource;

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
        SimpleOrder simpleOrder = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.pro_img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 图片
        String picture = simpleOrder.getPicture();
        // A null or empty picture skips loading. The null check comes first, so contains() is
        // never called on null.
        if (picture != null && !"".equals(picture)) {
            if (!picture.contains("http://") && !picture.contains("https://")) {
                picture = "http://shop.example" + picture;
            }

            imageLoader.displayImage(picture, viewHolder.img, options);
        } else {
            viewHolder.img.setImageResource(R.mipmap.default_back);
        }
        // A null name makes trim() throw NullPointerException.
        viewHolder.name.setText(simpleOrder.getName().trim());

        // The shown amount is unit price times quantity as a float. Price "12.5" with num "2"
        // shows "25.0". A non-numeric price or num throws NumberFormatException.
        Float price = Float.valueOf(simpleOrder.getPrice());
        int num = Integer.valueOf(simpleOrder.getNum());
        viewHolder.price.setText(String.valueOf(price * num));
        return convertView;
    }

    /**
     * Holds the row's image and two text views so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView img;
        TextView name;
        TextView price;
    }
}
