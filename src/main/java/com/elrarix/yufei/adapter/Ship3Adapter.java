/*
 * Binds each order into a list row showing buyer nickname, order code, item count and total,
 * remark, invoice flag, delivery address and a nested list of the order's products. getView fills
 * a recycled row through a ViewHolder and builds a new ListAdapter for the nested ListView. The
 * one action button forwards the order code straight to the hosting ShipActivity's
 * mukhtarSendGoods, and an isShow flag given to the five-argument constructor can hide both row
 * buttons. The nested adapter always receives the status "5", so product review buttons stay
 * hidden. remindthedelivery posts the stored mid with an order code and reports the answer as a
 * toast.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.MyEvaluateActivity;
import com.elrarix.yufei.activity.ShipActivity;
import com.elrarix.yufei.bean.Order;
import com.elrarix.yufei.bean.OrderProduct;
import com.elrarix.yufei.bean.ret.OrderssRet;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.elrarix.yufei.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The context given here must be a ShipActivity, because the row button casts it to one.
 */
public class Ship3Adapter extends ArrayAdapter<Order> {
    private int resource;
    private List<Order> objects;
    private Context context;
    private int mid;
    /**
     * Starts true; only the five-argument constructor can make it false, which hides both row
     * buttons on every bind.
     */
    private boolean isShow = true;

    public Ship3Adapter(Context context, int resource, List<Order> objects, int mid) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        this.mid = mid;
        this.objects = objects;
        isShow = true;
    }

    public Ship3Adapter(Context context, int resource, List<Order> objects, int mid, boolean isShow) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        this.mid = mid;
        this.objects = objects;
        this.isShow = isShow;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Order order = getItem(position);
        ViewHolder holder;
        // Rows are inflated only when no recycled view exists; since the ViewHolder is reused,
        // each bind must overwrite every field or the previous order's values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            holder = new ViewHolder();

            holder.order_text1 = convertView.findViewById(R.id.order_text1);
            holder.order_text2 = convertView.findViewById(R.id.order_text2);
            holder.order_number = convertView.findViewById(R.id.order_number);
            holder.order_button2 = convertView.findViewById(R.id.order_button2);
            holder.order_button1 = convertView.findViewById(R.id.order_button1);
            holder.my_order_list_list = convertView.findViewById(R.id.my_order_list_list);
            holder.order_method = convertView.findViewById(R.id.order_method);
            holder.tv_address = convertView.findViewById(R.id.tv_address);
            holder.tv_remark = convertView.findViewById(R.id.tv_remark);
            holder.tv_invoice = convertView.findViewById(R.id.tv_invoice);
            holder.bootom_button = convertView.findViewById(R.id.bootom_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item count sums the quantity strings, e.g. "1", "1" and "4" give 6; an empty list
        // gives 0, and a null or non-integer quantity makes Integer.parseInt throw
        // NumberFormatException.
        List<OrderProduct> orderproduct = order.getOrderproduct();
        int sum=0;
        for (OrderProduct orderProduct : orderproduct) {
            int num = Integer.parseInt(orderProduct.getNum());
            sum = sum+num;
        }
        holder.order_method.setVisibility(View.GONE);
        holder.order_text1.setText("" + order.getNickname());
        holder.order_text2.setText("订单号：" + order.getOrdercode());
        holder.order_number.setText("共" + sum + "件商品 合计：￥" + order.getTotalprice());
        final String status = order.getStatus();
        // Visibility is reset here on every bind before the isShow check, so a recycled row never
        // keeps a hidden or shown state from another order.
        holder.order_button1.setText("同意");
        holder.order_button1.setVisibility(View.VISIBLE);
        holder.order_button2.setVisibility(View.GONE);
        Log.e("--->>>", "getView: " + status);
        holder.order_button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShipActivity)context).mukhtarSendGoods(order.getOrdercode());
            }

        });
        // Because it runs after the reset above, isShow false hides both buttons on every row,
        // while true leaves only the confirm button visible.
        if (!isShow){
            holder.order_button1.setVisibility(View.GONE);
            holder.order_button2.setVisibility(View.GONE);
        }

        holder.tv_remark.setVisibility(View.VISIBLE);
        holder.tv_remark.setText("备注：" + order.getRemark());

        // Only 0 means no invoice; any other value, e.g. 1, shows "是否开具发票：是".
        String temp = "否";
        int is_invoice = order.getIs_invoice();
        if (is_invoice == 0) {
            temp = "否";
        } else {
            temp = "是";
        }

        holder.tv_invoice.setText("是否开具发票：" + temp);
        holder.tv_invoice.setVisibility(View.VISIBLE);

        holder.tv_address.setVisibility(View.VISIBLE);
        String consumer = order.getReceive_name();
        String receive_addres = order.getReceive_addres();
        String mobile = order.getReceive_mobile();
        // StringBuilder.append writes "null" for a missing address, name or mobile, so the text is
        // still built.
        StringBuilder address = new StringBuilder();
        address.append("地址：").append(receive_addres).append("\n收货人：")
                .append(consumer).append("\t\t\t\t手机号：").append(mobile);
        holder.tv_address.setText(address);

        // The status passed is the fixed "5", not the order's own status, so the "4" test in
        // ListAdapter is false and every product's review button is gone.
        ListAdapter listAdapter = new ListAdapter(context, R.layout.my_order_list_list, orderproduct, "5");
        holder.my_order_list_list.setAdapter(listAdapter);

        order.getExpress_code();
        order.getExpress_num();

        return convertView;
    }


    /**
     * Renders one product as image, name, price and quantity, plus a review button shown only for
     * status "4" with an uncommented product.
     */
    static class ListAdapter extends ArrayAdapter<OrderProduct> {

        private int resource;
        private Context context;
        private String status;
        private ImageLoader imageLoader;
        private DisplayImageOptions options;

        public ListAdapter(Context context, int resource, List<OrderProduct> objects, String status) {
            super(context, resource, objects);
            this.resource = resource;
            this.context = context;
            this.status = status;
            imageLoader = ImageLoadWrap.getImageLoader(getContext().getApplicationContext());
            // Images are cached in memory and on disk, decoded as RGB_565, scaled down by an
            // integer sample factor, and the view is cleared before loading so a recycled row does
            // not flash a different picture.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(false)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final OrderProduct goods = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
                holder = new ViewHolder();

                holder.image = convertView.findViewById(R.id.image);
                holder.text_pname = convertView.findViewById(R.id.text_pname);
                holder.text_price = convertView.findViewById(R.id.text_price);
                holder.text_namber = convertView.findViewById(R.id.text_namber);
                holder.text_button = convertView.findViewById(R.id.text_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null picture fails the null check after equals, so no load is started for null or
            // empty URLs; the row shows the default image instead.
            if (!"".equals(goods.getPicture()) && goods.getPicture() != null) {
                imageLoader.displayImage(goods.getPicture(), holder.image, options);
            } else {
                holder.image.setImageResource(R.mipmap.default_back);
            }

            holder.text_pname.setText(goods.getName());
            holder.text_price.setText("￥" + goods.getPrice());
            holder.text_namber.setText("x" + goods.getNum());
            // iscomment 0 shows the button and 1 hides it; any other value keeps the visibility
            // the recycled row already had.
            if ("4".equals(status)) {
                int iscomment = goods.getIscomment();
                if (iscomment == 0) {
                    holder.text_button.setVisibility(View.VISIBLE);
                } else if (iscomment == 1) {
                    holder.text_button.setVisibility(View.GONE);
                }
            } else {
                holder.text_button.setVisibility(View.GONE);
            }
            // A gone view receives no clicks, so this listener only acts when the status is "4"
            // and the button is visible; it then opens MyEvaluateActivity with the opid and the
            // Serializable product as extras.
            holder.text_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String opid = goods.getOpid();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderProduct", goods);
                    Intent intent = new Intent();
                    intent.setClass(context, MyEvaluateActivity.class);
                    intent.putExtra("opid", opid);
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView image;
            TextView text_pname;
            TextView text_price;
            TextView text_namber;
            TextView text_button;
            TextView tv_invoice;
        }
    }

    public void remindthedelivery(String ordercode) {
        String urlPath = "http://shop.example/?api/remindthedelivery/YOUR_API_KEY/11/";
        RequestParams params = new RequestParams(urlPath);
        params.addParameter("mid", mid);
        params.addParameter("ordercode", ordercode);
        // The request is asynchronous; its outcome reaches the user only through the toasts in
        // onSuccess.
        x.http().post(params, new Callback.CommonCallback<OrderssRet>() {

            @Override
            public void onSuccess(final OrderssRet ret) {
                // A null result shows a network failure text, code 1 a fixed success text, and
                // codes 0 and 2 the server's message; other codes, errors and cancellations
                // produce no toast.
                if (ret == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", context);
                } else if (ret.getRet() == 0) {
                    ToastUtil.showToast(ret.getMsg(), context);
                } else if (ret.getRet() == 1) {
                    ToastUtil.showToast("提醒成功", context);
                } else if (ret.getRet() == 2) {
                    ToastUtil.showToast(ret.getMsg(), context);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    public void getorderlogistics(String ordercode, String expressNum) {
    }

    public void verifyOrder(String ordercode) {
    }

    class ViewHolder {
        TextView order_text1;
        TextView order_text2;
        TextView order_number;
        TextView order_button2;
        TextView order_button1;
        ListView my_order_list_list;
        TextView order_method;
        public TextView tv_address;
        public TextView tv_remark;
        public TextView tv_invoice;

        RelativeLayout bootom_button;
    }
    public void userCancelOrder(String ordercode, int type) {

    }
}
