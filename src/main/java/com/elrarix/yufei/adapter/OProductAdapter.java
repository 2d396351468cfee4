/*
 * Shows a list of goods with the first image, name, price and quantity in each row, loading images
 * through the shared loader with disk-only caching. Relative image paths get the shop host
 * prepended before loading. The view tag remembers the URL last bound, so a recycled row skips the
 * load when the raw URL matches it.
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

public class OProductAdapter extends ArrayAdapter<Goods> {

    private int resource;

    private Context context;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    public OProductAdapter(Context context, int resource, List<Goods> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;

        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // No memory cache here, unlike the order product list; images are cached on disk and
        // decoded as RGB_565 with in-sample scaling.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Goods item = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.p_img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.sub_name);
            viewHolder.price = (TextView) convertView.findViewById(R.id.sub_price);
            viewHolder.num = (TextView) convertView.findViewById(R.id.sub_num);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 图片地址以 ";;;" 分隔，取第一张
        String imgUrl = item.getPicture() == null ? "" : item.getPicture().split(";;;")[0];

        if (!imgUrl.equals(viewHolder.img.getTag())) {
            if(imgUrl !=null && !"".equals(imgUrl)){
                // A path with no http or https scheme gets the host prepended, e.g. "/img/a.jpg"
                // becomes the host followed by "/img/a.jpg"; an empty path shows the default image
                // instead.
                if(!imgUrl.contains("http://") && !imgUrl.contains("https://")){
                    imgUrl = "http://shop.example" + imgUrl;
                }
                imageLoader.displayImage(imgUrl, viewHolder.img, options);
            }else{
                viewHolder.img.setImageResource(R.mipmap.default_back);
            }
            viewHolder.img.setTag(imgUrl);
        }
        // Name and price are trimmed, so both must be non-null.
        viewHolder.name.setText(item.getName().trim());
        viewHolder.price.setText("￥" + item.getPrice().trim());
        viewHolder.num.setText("X" + item.getNum());
        return convertView;
    }

    /**
     * Holds the row's views in the tag so lookups happen once per inflated view.
     */
    class ViewHolder {
        ImageView img;
        TextView name;
        TextView price;
        TextView num;
    }
}
