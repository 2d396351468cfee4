/*
 * Binds Goods to result rows showing a struck-through price, wholesale price, the first image path
 * and the name. It keeps its own reference to the list passed in, which is also the ArrayAdapter's
 * backing list, so clearitems can walk it while removing through the adapter. The image step is
 * skipped when the image view's tag already equals the computed path.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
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

public class ResultAdapter extends ArrayAdapter<Goods> {

    private int resource;
    private Context context;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * goods is the same list object given to super, so removals made through the adapter show up
     * here.
     */
    private List<Goods> goods;
    private int mid;

    public interface XXListener {
        void onXXClick();
    }

    XXListener mXXListener;

    public void setOnXXClickListener(XXListener listener) {
        this.mXXListener = listener;
    }

    public ResultAdapter(Context context, int textViewResourceId, List<Goods> objects, int mid) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
        this.context = context;
        this.mid = mid;
        // The options below match ProductAdapter: disk-only caching, RGB_565, a reset before each
        // load and integer downsampling.
        this.imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        this.goods = objects;
        this.mid = mid;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Goods good = getItem(position);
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
        // getPrice() must be non-null because it is trimmed.
        viewholder.price.setText("￥" + good.getPrice().trim());
        // Adds strike-through to the existing paint flags; setting it again on a recycled row has
        // no further effect.
        viewholder.price.getPaint().setFlags(viewholder.price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        viewholder.profit.setText("批发价:￥" + good.getBoxprice());
        // Only the first ";;;"-separated path is shown, so "a.jpg;;;b.jpg" gives "a.jpg".
        // A null picture shows the default image.
        String url = good.getPicture() == null ? "" : good.getPicture().split(";;;")[0];
        // A tag match skips both the load and the default image. A path that already has a scheme
        // is stored in the tag unchanged, so rebinding the same item does not reload it; an empty
        // path matches the "" left by a previous default image.
        if (!url.equals(viewholder.img.getTag())) {
            if (url != null && !"".equals(url)) {
                if (!url.contains("http://") && !url.contains("https://")) {
                    url = "http://images.example" + url;
                }
                imageLoader.displayImage(url, viewholder.img, options);
            } else {
                viewholder.img.setImageResource(R.mipmap.default_back);
            }
            // The tag is set after any prefix is added, so it holds the path actually requested.
            viewholder.img.setTag(url);
        }
        viewholder.name.setText("" + good.getName());

        return convertView;
    }

    /**
     * Removing through the adapter's remove, rather than from goods directly, lets ArrayAdapter
     * notify attached views after each removal when notifyOnChange is on. An empty list skips the
     * loop. With equal duplicates remove drops the first match rather than index i, but each pass
     * still shrinks the list by one, so every item goes.
     */
    public void clearitems(){
        // Iterate backwards: goods is the adapter's backing list and shrinks on each remove
        for (int i = goods.size() - 1; i >= 0; i--){
            remove(goods.get(i));
        }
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
