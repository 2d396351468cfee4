/*
 * Binds Collect items into ListView rows with image, name, price and a selection toggle, and lets
 * the host read or bulk-change the selection. Selection lives on each Collect object, so the row
 * taps, getSelectItem, getUnSelectItem and the two bulk setters all read and write the same flags
 * in the list given to the constructor. A row tap updates its own icon and reports through
 * OnGoodsNumChange, while the bulk setters redraw through notifyDataSetChanged.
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
import com.elrarix.yufei.bean.Collect;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends ArrayAdapter<Collect> {
    /**
     * Row layout id, inflated once for each new row.
     */
    private int resource;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * The list given to the constructor; the selection methods iterate it directly.
     */
    private List<Collect> items;
    private OnGoodsNumChange onGoodsNumChange;

    public CollectAdapter(Context context, int textViewResourceId, List<Collect> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
        items = objects;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Caching on disk but not in memory, 16-bit RGB_565 bitmaps and subsampled decoding keep
        // image memory low; resetViewBeforeLoading clears a recycled ImageView so it does not show
        // the previous row's picture while the new one loads.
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
        final Collect goods = getItem(position);
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
        // run only once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.select = (ImageView) convertView.findViewById(R.id.select);
            viewHolder.buy = (TextView) convertView.findViewById(R.id.buy_now);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String image = "";
        // The picture field may hold several paths joined by ";;;" and only the first is shown,
        // e.g. "a.jpg;;;b.jpg" gives "a.jpg". A null or empty field leaves image empty, which
        // selects the default picture below.
        if (goods.getPicture() != null && !goods.getPicture().equals("")) {
            image = goods.getPicture().split(";;;")[0];

        }


        if (goods.isSelected()) {
            viewHolder.select.setImageResource(R.mipmap.select);
        } else {
            viewHolder.select.setImageResource(R.mipmap.unselect);
        }

        if (image != null && !"".equals(image)) {
            if (image.contains("http://") || image.contains("https://")) {
            } else {
                image = "http://app.example" + image;
            }


            imageLoader.displayImage(image, viewHolder.img, options);
        } else {
            viewHolder.img.setImageResource(R.mipmap.default_back);
        }
        viewHolder.name.setText(goods.getName().trim());
        viewHolder.price.setText("￥" + goods.getBoxprice().trim());
        final ViewHolder holder = viewHolder;
        // The listener is set again on every bind so a recycled row toggles the goods now bound to
        // it. A tap flips the item's flag and icon without a full redraw, then notifies the
        // listener if one is set.
        viewHolder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goods.isSelected()) {
                    goods.setSelected(false);
                    holder.select.setImageResource(R.mipmap.unselect);
                } else {
                    goods.setSelected(true);
                    holder.select.setImageResource(R.mipmap.select);
                }
                if (onGoodsNumChange != null) {
                    onGoodsNumChange.onChange();
                }

            }
        });


        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
        TextView price;
        ImageView select;
        TextView buy;
    }


    /**
     * Returns a new list of the items whose flag is set, in list order; an empty adapter gives an
     * empty list.
     */
    public ArrayList<Collect> getSelectItem() {
        ArrayList<Collect> list = new ArrayList<>();
        for (Collect collect : items) {
            if (collect.isSelected()) {
                list.add(collect);
            }
        }
        return list;
    }

    /**
     * 得到未选中的item
     */
    public ArrayList<Collect> getUnSelectItem() {
        ArrayList<Collect> list = new ArrayList<>();
        for (Collect collect : items) {
            if (!collect.isSelected()) {
                list.add(collect);
            }
        }
        return list;

    }

    /**
     * Selects every item and returns true, redrawing, only when at least one item was unselected;
     * with all items already selected or an empty list it returns false and does not redraw. It
     * does not call OnGoodsNumChange.
     */
    public boolean setItemSelected() {
        boolean change = false;
        for (Collect collect : items) {
            if (!collect.isSelected()) {

                collect.setSelected(true);
                change = true;
            }
        }

        if (change) {
            notifyDataSetChanged();
        }
        return change;
    }

    /**
     * Mirror of setItemSelected: clears every flag and redraws only if some item was selected.
     */
    public boolean setItemUnSelected() {
        boolean change = false;
        for (Collect collect : items) {
            if (collect.isSelected()) {

                collect.setSelected(false);
                change = true;

            }
        }


        if (change) {
            notifyDataSetChanged();
        }
        return change;
    }

    public void setOnGoodsNumChange(OnGoodsNumChange onGoodsNumChange) {
        this.onGoodsNumChange = onGoodsNumChange;
    }

    /**
     * Fired after a single row's selection tap; the bulk setters do not fire it.
     */
    public interface OnGoodsNumChange {
        void onChange();
    }
}
