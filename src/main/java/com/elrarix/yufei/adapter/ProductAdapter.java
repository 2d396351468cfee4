/*
 * Binds Goods to product rows showing an image, the name, a struck-through price and a wholesale
 * price line. Images load asynchronously through an ImageLoader, with options that cache on disk
 * only and decode at reduced colour depth and size. A picture path without a scheme gets a fixed
 * host base prefixed before loading, and an empty or null path shows a bundled default image
 * instead. Both constructors build the same loader state; the second also records a page value.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.Goods;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ProductAdapter extends ArrayAdapter<Goods> {

    private int resource;
    private Context context;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private final int page;
    private int mid = 0;
    private static final String TAG = "ProductAdapter";

    public interface XXListener {
        void onXXClick();
    }

    XXListener mXXListener;

    public void setOnXXClickListener(XXListener listener) {
        this.mXXListener = listener;
    }

    public ProductAdapter(Context context, int textViewResourceId, List<Goods> objects, int mid) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
        this.context = context;
        this.mid = mid;
        // The loader is fetched with the application context rather than the context passed in.
        this.imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // No memory cache, disk cache on. RGB_565 uses 2 bytes per pixel instead of the 4 of
        // ARGB_8888. The view is cleared before each load, so a recycled row does not briefly show
        // the previous product's image. IN_SAMPLE_INT downsamples by whole-number factors to fit
        // the view.
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // page is final, so each constructor must assign it; this form fixes it at 0.
        this.page = 0;
    }

    public ProductAdapter(Context context, int textViewResourceId, List<Goods> objects, int mid, int page) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
        this.context = context;
        this.mid = mid;
        this.imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        this.page = page;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Goods goods = getItem(position);
        ViewHolder viewholder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewholder = new ViewHolder();
            viewholder.img = (ImageView) convertView.findViewById(R.id.goods_img);
            viewholder.name = (TextView) convertView.findViewById(R.id.name);
            viewholder.price = (TextView) convertView.findViewById(R.id.price);
            viewholder.profit = (TextView) convertView.findViewById(R.id.profit);
            viewholder.cart = (ImageView) convertView.findViewById(R.id.add_cart);
            viewholder.rel = (RelativeLayout) convertView.findViewById(R.id.rel);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        String url = goods.getPicture();
        // Null and empty paths both fall through to the default image.
        if (url != null && !"".equals(url)) {
            // Any path containing neither scheme is treated as relative, so "/p/1.jpg" becomes the
            // fixed base followed by "/p/1.jpg". Here the whole picture string is used without
            // splitting on ";;;".
            if (!url.contains("http://") && !url.contains("https://")) {
                url = "http://images.example" + url;
            }
            // The loader sets the bitmap when loading finishes. Because of resetViewBeforeLoading
            // the view stays empty until then.
            imageLoader.displayImage(url, viewholder.img, options);
        } else {
            viewholder.img.setImageResource(R.mipmap.default_back);
        }
        // Concatenating with "" turns any name value into text; a null name shows as "null".
        viewholder.name.setText("" + goods.getName());
        // The tag records the path last requested for this view. It includes the prefix when one
        // was added, and is null or empty when the default image was shown.
        viewholder.img.setTag(url);
        Log.e(TAG, "getView: " + goods.getFormerPrice() + "--" + goods.getPrice());
        // getPrice() must be non-null because trim() is called on it.
        viewholder.price.setText("￥" + goods.getPrice().trim());
        // ORing keeps the paint's existing flags and adds strike-through. Repeating it on a
        // recycled row leaves the flag set just once.
        viewholder.price.getPaint().setFlags(viewholder.price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        viewholder.profit.setText("批发价:￥" + goods.getBoxprice());


        return convertView;
    }

    /**
     * Child views of one inflated row, found once and reused across binds.
     */
    class ViewHolder {
        ImageView img;

        TextView name;

        TextView price;

        TextView profit;

        ImageView cart;

        RelativeLayout rel;
    }
}
