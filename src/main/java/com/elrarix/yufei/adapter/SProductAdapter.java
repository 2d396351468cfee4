/*
 * Binds Goods to compact sub-product rows showing the first image, trimmed name, wholesale price
 * and quantity. Picture strings may hold several paths separated by ";;;"; only the first is
 * loaded, with a fixed host base prefixed when it has no scheme. No tag check is made, so the
 * image request is issued on every bind.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.Goods;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class SProductAdapter extends ArrayAdapter<Goods> {

    private int resource;
    private Context context;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public SProductAdapter(Context context, int textViewResourceId, List<Goods> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        resource = textViewResourceId;
        // The loader options match the other adapters: disk-only caching, RGB_565, a reset before
        // each load and integer downsampling.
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

    public View getView(int position, View convertView, ViewGroup parent) {
        final Goods goods = getItem(position);
        ViewHolder viewholder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewholder = new ViewHolder();
            viewholder.img = (ImageView) convertView.findViewById(R.id.p_img);
            viewholder.name = (TextView) convertView.findViewById(R.id.sub_name);
            viewholder.price = (TextView) convertView.findViewById(R.id.sub_price);
            viewholder.num = (TextView) convertView.findViewById(R.id.sub_num);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        // "a.jpg;;;b.jpg" gives "a.jpg", and a null picture gives "" and so the default image.
        // ";;;b.jpg" splits to an empty first entry, which also shows the default image.
        String url = goods.getPicture() == null ? "" : goods.getPicture().split(";;;")[0];
        if (url != null && !"".equals(url)) {
            if (!url.contains("http://") && !url.contains("https://")) {
                url = "http://images.example" + url;
            }
            imageLoader.displayImage(url, viewholder.img, options);
        } else {
            viewholder.img.setImageResource(R.mipmap.default_back);
        }
        // getName() and getBoxprice() must be non-null because both are trimmed.
        viewholder.name.setText(goods.getName().trim());
        viewholder.price.setText("￥" + goods.getBoxprice().trim());
        // The quantity follows an "X", so 3 shows as "X3".
        viewholder.num.setText("X" + goods.getNum());

        return convertView;
    }

    /**
     * Child views of one inflated row, found once and reused across binds.
     */
    class ViewHolder {
        ImageView img;

        TextView name;

        TextView price;

        TextView num;
    }
}
