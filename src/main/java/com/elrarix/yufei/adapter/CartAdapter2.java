/*
 * Lists goods for ordering, each row showing an image, a name, a unit price, a profit figure
 * derived from two prices, and an add-to-cart button. Tapping the image, price or profit opens the
 * product detail screen. The add button sends a member id of 0 to the login screen; otherwise it
 * requests that one unit be added, and on a ret of 1 it shows a confirmation and calls
 * OnAddedToCartListener.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.LoginActivity;
import com.elrarix.yufei.activity.ProductDetailActivity;
import com.elrarix.yufei.bean.Goods;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.elrarix.yufei.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CartAdapter2 extends ArrayAdapter<Goods> {

    private int resource;
    /**
     * Used to start activities and show toasts; the first add-to-cart click replaces it with the
     * application context.
     */
    private Context context;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Member id; 0 is treated as not logged in.
     */
    private int mid;

    /**
     * Called after a confirmed add; onSuccess calls it without a null check, so it must be set
     * before any add succeeds.
     */
    OnAddedToCartListener mAddedToCartListener;

    public void setOnAddedToCartListener(OnAddedToCartListener listener) {
        mAddedToCartListener = listener;
    }

    public interface OnAddedToCartListener {
        void onAddedToCart();
    }

    public CartAdapter2(Context context, int resource, List<Goods> objects, int mid) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        this.mid = mid;
        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565) // default is ARGB_8888
                .considerExifParams(false) // default
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Held as final so this row's click listeners act on the goods at this position.
        final Goods goods = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.goods_img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.profit = (TextView) convertView.findViewById(R.id.profit);
            viewHolder.cart = (ImageView) convertView.findViewById(R.id.add_cart);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Takes the first ";;;"-separated path, or "" when the picture is null. There is no tag
        // check here, so the image is requested on every bind.
        String imgurl = goods.getPicture() == null ? "" : goods.getPicture().split(";;;")[0];


        if (imgurl != null && !"".equals(imgurl)) {
            // Relative paths get the shop's base address prepended.
            if (!imgurl.contains("http://") && !imgurl.contains("https://")) {
                imgurl = "http://d65.shop.example" + imgurl;
            }
            imageLoader.displayImage(imgurl, viewHolder.img, options);
        } else {
            viewHolder.img.setImageResource(R.mipmap.default_back);
        }


        viewHolder.name.setText(goods.getName().trim());
        // Both price strings are parsed as floats, and profit is formerPrice − price; for example
        // "30" and "22.5" give 7.5. A non-numeric string throws NumberFormatException.
        float formerPrice = Float.valueOf(goods.getFormerPrice());
        float price = Float.valueOf(goods.getPrice());
        float profitnum = formerPrice - price;
        // The displayed price is the trimmed original string, not the parsed float.
        viewHolder.price.setText("￥" + goods.getPrice().trim() + "/瓶");
        viewHolder.profit.setText("利润:￥" + String.valueOf(profitnum) + "/瓶");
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

        viewHolder.profit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dointent(goods);
            }
        });

        // cart add button
        viewHolder.cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no logged-in member the login screen opens and no request is sent.
                if (mid == 0) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), LoginActivity.class);
                    context.startActivity(intent);
                    return;
                }
                // Toasts in the callback below use the application context from here on.
                context = context.getApplicationContext();
                String url = "http://d65.shop.example/?api/useraddcart/YOUR_API_KEY/11/";
                RequestParams rp = new RequestParams(url);
                rp.addParameter("mid", mid);
                rp.addParameter("pid", goods.getPid());
                // Each click asks the server to add exactly one unit of this product.
                rp.addParameter("quantity", 1);
                x.http().get(rp, new Callback.CommonCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        if (result == null) {
                            ToastUtil.showToast("网络连接失败，请稍后再试", context);
                            return;
                        }
                        // A ret of 0 shows the server's message and a ret of 1 confirms and
                        // notifies the listener; any other value gives no feedback.
                        if (result.getRet() == 0) {
                            ToastUtil.showToast(result.getMsg(), context);
                        }
                        if (result.getRet() == 1) {
                            ToastUtil.showToast("已加入进货单", context);
                            mAddedToCartListener.onAddedToCart();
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


        return convertView;
    }


    /**
     * Cached child views of one row, stored in the row's tag.
     */
    class ViewHolder {
        ImageView img;
        TextView name;
        TextView price;
        TextView profit;
        ImageView cart;
    }

    /**
     * Opens the product detail screen with the goods' pid as the "pid" extra.
     */
    private void dointent(Goods goods) {
        Intent intent = new Intent();

        intent.setClass(getContext(), ProductDetailActivity.class);

        intent.putExtra("pid", goods.getPid());
        getContext().startActivity(intent);

    }
}
