/*
 * Shows shopping-cart entries as list rows. Each row has an image, a name, a price, a quantity
 * stepper, a selection toggle and a swipe-out delete button. Stepper and delete clicks call the
 * remote cart service, and only a successful reply changes the row's Cartitem. Selection clicks
 * change the Cartitem locally with no request. After a confirmed quantity change, a selection
 * toggle or a confirmed delete, the OnGoodsNumChange listener is called so the host can recompute
 * totals with getTotalPrice or the select helpers. The list given to the constructor is kept here
 * and by ArrayAdapter, so rows removed through remove() also drop out of the selection and total
 * loops.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.ProductDetailActivity;
import com.elrarix.yufei.bean.Cartitem;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.elrarix.yufei.util.ToastUtil;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CartAdapter1 extends ArrayAdapter<Cartitem> {

    /**
     * Layout resource id inflated for each new row.
     */
    private int resource;
    /**
     * Same list object passed to super, read by getSelectItem, getUnSelectItem, getTotalPrice and
     * the select-all helpers.
     */
    private List<Cartitem> items;
    /**
     * Optional listener, checked for null before each call.
     */
    private OnGoodsNumChange onGoodsNumChange;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Member id sent as "mid" with every quantity and delete request.
     */
    private int mid;

    public CartAdapter1(Context context, int resource, List<Cartitem> objects, int mid) {
        super(context, resource, objects);
        this.resource = resource;
        this.items = objects;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Images are cached on disk only and decoded as RGB_565, which uses two bytes per pixel
        // instead of four. The view is reset before loading so a recycled row does not briefly
        // show the previous item's picture.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565) // default is ARGB_8888
                .considerExifParams(false) // default
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        this.mid = mid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Held as final so the click listeners and network callbacks created below act on this
        // row's item.
        final Cartitem goods = getItem(position);
        final ViewHolder viewHolder;
        // Views are inflated and looked up only for a new row and stored in its tag; recycled rows
        // reuse the cached holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.goods_name);
            viewHolder.price = (TextView) convertView.findViewById(R.id.textView5);
            viewHolder.select = (ImageView) convertView.findViewById(R.id.select);
            viewHolder.minus = (TextView) convertView.findViewById(R.id.minus);
            viewHolder.add = (TextView) convertView.findViewById(R.id.add);
            viewHolder.num = (EditText) convertView.findViewById(R.id.et_num);
            viewHolder.layout = (SwipeMenuLayout) convertView.findViewById(R.id.menu_layout);
            viewHolder.delete = (Button) convertView.findViewById(R.id.btnDelete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String imgurl = "";
        if (goods.getPicture() != null && !goods.getPicture().equals("")) {
            // The picture field may hold several paths joined by ";;;", and only the first is
            // shown; for example "a.jpg;;;b.jpg" gives "a.jpg". A null or empty field leaves
            // imgurl as "".
            imgurl = goods.getPicture().split(";;;")[0];
        }


        viewHolder.layout.setIos(false);
        if (goods.isSelected()) {
            viewHolder.select.setImageResource(R.mipmap.select);
        } else viewHolder.select.setImageResource(R.mipmap.unselect);
        // only reload the image when the recycled view shows a different one
        if (!imgurl.equals(viewHolder.img.getTag())) {
            if (imgurl != null && !"".equals(imgurl)) {
                // A path without a scheme is treated as relative and prefixed with the shop's base
                // address.
                if (!imgurl.contains("http://") && !imgurl.contains("https://")) {
                    imgurl = "http://d65.shop.example" + imgurl;
                }

                imageLoader.displayImage(imgurl, viewHolder.img, options);
            } else {
                viewHolder.img.setImageResource(R.mipmap.default_back);
            }
            // Records the URL last requested for this ImageView so the next bind can compare
            // against it.
            viewHolder.img.setTag(imgurl);
        }
        // Listeners are reassigned on every bind so they capture the current goods and holder
        // rather than those of the position this recycled row showed before.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closes the swipe menu at once; the row itself is removed only after the server
                // confirms in deletesingle.
                viewHolder.layout.quickClose();
                deletesingle(goods);


            }
        });
        // Image, price and name each open the product detail screen for this item.
        viewHolder.img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dointent(goods);
            }
        });
        viewHolder.price.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dointent(goods);
            }
        });
        viewHolder.name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dointent(goods);
            }
        });

        viewHolder.name.setText("" + goods.getName());
        // Price is trimmed only for display; getTotalPrice parses the untrimmed string.
        viewHolder.price.setText("￥" + (goods.getBoxprice().trim()));
        viewHolder.num.setText(String.valueOf(goods.getQuantity()));
        // Not focusable, so the quantity can change only through the minus and add buttons.
        viewHolder.num.setFocusable(false);

        viewHolder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int quantity = goods.getQuantity();
                // At exactly 1 the button does nothing, so a quantity of 1 is never lowered
                // through it.
                if (quantity == 1) {
                    return;
                }
                int newnum;
                // Out-of-range stored values are clamped rather than stepped: below 1 becomes 1,
                // above 1000 becomes 1000, and anything else drops by one (for example 5 becomes
                // 4).
                if (quantity < 1) {
                    newnum = 1;
                } else if (quantity > 1000) {
                    newnum = 1000;
                } else newnum = quantity - 1;
                // The request carries a step of 1 with operator 2 for minus. The locally computed
                // finalNum is applied only if the server accepts.
                RequestParams rp = new RequestParams("http://d65.shop.example/?api/userchangecartquantity/YOUR_API_KEY/11/");
                rp.addParameter("mid", mid);
                rp.addParameter("pid", goods.getPid());
                rp.addParameter("qu", 1);
                rp.addParameter("operator", 2);
                final int finalNum = newnum;
                x.http().get(rp, new Callback.CommonCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        // A null result gives a failure toast and a ret of 0 shows the server's
                        // message; any other ret counts as success.
                        if (result == null) {
                            ToastUtil.showToast("修改失败", getContext());
                        } else {
                            if (result.getRet() == 0) {
                                ToastUtil.showToast(result.getMsg(), getContext());
                            } else {
                                // Updates the model and the field in place without
                                // notifyDataSetChanged; the listener lets the host refresh totals.
                                goods.setQuantity(finalNum);
                                viewHolder.num.setText(String.valueOf(goods.getQuantity()));
                                if (onGoodsNumChange != null) {
                                    onGoodsNumChange.onChange();
                                }
                            }
                        }
                    }

                    // Network errors and cancellations leave the quantity unchanged and show
                    // nothing.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        });

        viewHolder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int quantity = goods.getQuantity();
                // 1000 is the upper bound: from 999 one click gives 1000, and later clicks are
                // ignored. Values above 1000 are set to 1000, and values below 1 become 1.
                if (quantity == 1000) {
                    return;
                }
                int newnum;
                if (quantity <= 1000) {
                    if (quantity < 1) {
                        newnum = 1;
                    } else newnum = quantity + 1;
                } else newnum = 1000;

                RequestParams rp = new RequestParams("http://d65.shop.example/?api/userchangecartquantity/YOUR_API_KEY/11/");
                rp.addParameter("mid", mid);
                rp.addParameter("pid", goods.getPid());
                rp.addParameter("qu", 1);
                // Same request as minus, but operator 1 marks an increase.
                rp.addParameter("operator", 1);
                final int finalNum = newnum;
                x.http().get(rp, new Callback.CommonCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        if (result == null) {
                            ToastUtil.showToast("修改失败", getContext());
                        } else {
                            if (result.getRet() == 0) {
                                ToastUtil.showToast(result.getMsg(), getContext());
                            } else {
                                goods.setQuantity(finalNum);
                                viewHolder.num.setText(String.valueOf(goods.getQuantity()));
                                if (onGoodsNumChange != null) {
                                    onGoodsNumChange.onChange();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        });
        // Toggles selection locally with no server call, swapping the icon immediately and then
        // notifying the listener so totals can be recomputed.
        viewHolder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (goods.isSelected()) {
                    goods.setSelected(false);
                    viewHolder.select.setImageResource(R.mipmap.unselect);
                } else {
                    goods.setSelected(true);
                    viewHolder.select.setImageResource(R.mipmap.select);
                }
                if (onGoodsNumChange != null) {
                    onGoodsNumChange.onChange();
                }
            }
        });
        return convertView;
    }

    /**
     * Builds a new list of selected items in adapter order; it is empty when nothing is selected.
     */
    public ArrayList<Cartitem> getSelectItem() {
        ArrayList<Cartitem> selectList = new ArrayList<>();
        for (Cartitem item : items) {
            if (item.isSelected()) {
                selectList.add(item);
            }
        }
        return selectList;
    }

    /**
     * Complement of getSelectItem: a new list of the items not selected.
     */
    public ArrayList<Cartitem> getUnSelectItem() {
        ArrayList<Cartitem> selectList = new ArrayList<>();
        for (Cartitem item : items) {
            if (!item.isSelected()) {
                selectList.add(item);
            }
        }
        return selectList;
    }

    /**
     * Sums price × quantity over selected items. For example, "12.50" × 3 selected and "8" × 2
     * unselected gives 37.5. A price that Double.valueOf cannot parse throws
     * NumberFormatException.
     */
    public double getTotalPrice() {
        double total = 0.00;
        for (Cartitem item : items) {
            if (item.isSelected()) {
                total = total + (Double.valueOf(item.getBoxprice())) * (item.getQuantity());
            }
        }
        return total;
    }

    /**
     * Selects every item and redraws only if at least one changed. Returns false when all were
     * already selected.
     */
    public boolean setItemSelected() {
        boolean changeed = false;
        for (Cartitem item : items) {
            if (item.isSelected() == false) {
                item.setSelected(true);
                changeed = true;
            }
        }
        if (changeed) {
            notifyDataSetChanged();
        }
        return changeed;
    }

    /**
     * Mirror of setItemSelected: clears every selection and reports whether anything changed.
     */
    public boolean setItemUnSelected() {
        boolean changeed = false;
        for (Cartitem item : items) {
            if (item.isSelected() == true) {
                item.setSelected(false);
                changeed = true;
            }
        }
        if (changeed) {
            notifyDataSetChanged();
        }
        return changeed;
    }

    public void setOnGoodsNumChange(OnGoodsNumChange onGoodsNumChange) {
        this.onGoodsNumChange = onGoodsNumChange;
    }

    /**
     * Callback fired after any quantity, selection or deletion change.
     */
    public interface OnGoodsNumChange {
        void onChange();
    }

    /**
     * Cached child views of one row, stored in the row's tag.
     */
    class ViewHolder {
        SwipeMenuLayout layout;
        ImageView img;
        TextView name;
        TextView price;
        ImageView select;
        TextView minus;
        TextView add;
        EditText num;
        Button delete;
    }

    /**
     * Opens the product detail screen, passing the item's pid as the "pid" extra.
     */
    private void dointent(Cartitem cartitem) {
        Intent intent = new Intent();

        intent.setClass(getContext(), ProductDetailActivity.class);

        intent.putExtra("pid", cartitem.getPid());
        getContext().startActivity(intent);

    }

    private void deletesingle(final Cartitem cartitem) {
        int pid = cartitem.getPid();
        String url = "http://d65.shop.example/?api/userdeletecart/YOUR_API_KEY/11/";
        RequestParams params = new RequestParams(url);
        params.addParameter("pid", pid);
        params.addParameter("mid", mid);

        // Sent as a POST with pid and mid. A ret of 1 removes the item through
        // ArrayAdapter.remove, which also redraws the list. A ret of 0 shows the server's message,
        // and other values are ignored.
        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getContext());
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), getContext());
                } else if (result.getRet() == 1) {
                    ToastUtil.showToast("删除成功", getContext());
                    CartAdapter1.this.remove(cartitem);
                    if (onGoodsNumChange != null) {
                        onGoodsNumChange.onChange();
                    }
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void updatenum(int pid, int quantity, int operator) {


    }
}
