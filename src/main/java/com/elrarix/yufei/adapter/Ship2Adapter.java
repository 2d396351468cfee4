/*
 * Binds each order into a list row showing buyer nickname, order code, item count and total,
 * remark, invoice flag, delivery address and a nested list of the order's products. getView fills
 * a recycled row through a ViewHolder, then builds a new ListAdapter over the order's products and
 * passes on the order status, which decides whether product rows show a review button. The one
 * visible action button asks the user to confirm, then hands the order code to the hosting
 * Ship2Activity. remindthedelivery posts the stored mid with an order code over HTTP and reports
 * the server's answer as a toast.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.elrarix.yufei.activity.Ship2Activity;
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
 * The context given here must be a Ship2Activity, because the confirm dialog casts it to one
 * before calling verifyOrder.
 */
public class Ship2Adapter extends ArrayAdapter<Order> {
    private int resource;
    private List<Order> objects;
    private Context context;
    /**
     * Sent as the "mid" parameter of the delivery reminder request.
     */
    private int mid;
    private boolean isShow = true;

    public Ship2Adapter(Context context, int resource, List<Order> objects, int mid) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        this.mid = mid;
        this.objects = objects;
        isShow = true;
    }

    public Ship2Adapter(Context context, int resource, List<Order> objects, int mid, boolean isShow) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        this.mid = mid;
        this.objects = objects;
        this.isShow = isShow;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Order goods = getItem(position);
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered, and its ViewHolder is stored as
        // the tag to avoid repeated findViewById lookups; every field set below must be set on
        // each bind, or a recycled row keeps the previous order's values.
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
        // The item count sums the products' quantity strings, e.g. "2" and "3" give 5 and the text
        // "共5件商品 合计：￥" plus the total price; an empty product list gives 0, and a null or
        // non-integer quantity makes Integer.parseInt throw NumberFormatException.
        List<OrderProduct> orderproduct = goods.getOrderproduct();
        int sum=0;
        for (OrderProduct orderProduct : orderproduct) {
            int num = Integer.parseInt(orderProduct.getNum());
            sum = sum+num;
        }
        holder.order_method.setVisibility(View.GONE);
        // Concatenating with "" turns a null nickname into the text "null" instead of throwing.
        holder.order_text1.setText("" + goods.getNickname());
        holder.order_text2.setText("订单号：" + goods.getOrdercode());
        holder.order_number.setText("共" + sum + "件商品 合计：￥" + goods.getTotalprice());
        final String status = goods.getStatus();
        // Label, visibility of both buttons and the listener are reset on every bind, so a
        // recycled row always shows only the confirm button, wired to its current order.
        holder.order_button1.setText("确认送达");
        holder.order_button1.setVisibility(View.VISIBLE);
        holder.order_button2.setVisibility(View.GONE);
        Log.e("--->>>", "getView: " + status);
        holder.order_button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is told to verify the order only after the positive button is
                // pressed; the negative button has no listener and just closes the dialog. A
                // context that is not a Ship2Activity makes the cast throw ClassCastException.
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("确认已将商品送到客户手中？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Ship2Activity) context).verifyOrder(goods.getOrdercode());
                            }
                        })
                        .setNegativeButton("取消", null);
                builder.show();
            }
        });

        holder.tv_remark.setVisibility(View.VISIBLE);
        holder.tv_remark.setText("备注：" + goods.getRemark());

        // Only 0 means no invoice; any other value, e.g. 1 or 2, shows "是否开具发票：是".
        String temp = "否";
        int is_invoice = goods.getIs_invoice();
        if (is_invoice == 0) {
            temp = "否";
        } else {
            temp = "是";
        }
        holder.tv_invoice.setText("是否开具发票：" + temp);
        holder.tv_invoice.setVisibility(View.VISIBLE);

        holder.tv_address.setVisibility(View.VISIBLE);
        String consumer = goods.getReceive_name();
        String receive_addres = goods.getReceive_addres();
        String mobile = goods.getReceive_mobile();
        // StringBuilder.append writes "null" for a missing address, name or mobile, so the text is
        // still built.
        StringBuilder address = new StringBuilder();
        address.append("地址：").append(receive_addres).append("\n收货人：")
                .append(consumer).append("\t\t\t\t手机号：").append(mobile);
        holder.tv_address.setText(address);

        // A fresh product adapter is created on every bind, so the nested list always shows this
        // order's products and status.
        ListAdapter listAdapter = new ListAdapter(context, R.layout.my_order_list_list, orderproduct, status);
        holder.my_order_list_list.setAdapter(listAdapter);

        goods.getExpress_code();
        goods.getExpress_num();

        return convertView;
    }


    /**
     * Renders one product of an order as image, name, price and quantity, plus a review button
     * whose visibility depends on the status string given at construction.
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
            // Images are cached in memory and on disk, decoded as RGB_565 at two bytes per pixel,
            // scaled down by an integer sample factor, and the view is cleared before loading so a
            // recycled row does not briefly show another product's picture.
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
            // "".equals(null) is false, so the null check is still needed. With a null or empty
            // picture no load is started and the default image shows.
            if (!"".equals(goods.getPicture()) && goods.getPicture() != null) {
                imageLoader.displayImage(goods.getPicture(), holder.image, options);
            } else {
                holder.image.setImageResource(R.mipmap.default_back);
            }

            holder.text_pname.setText(goods.getName());
            holder.text_price.setText("￥" + goods.getPrice());
            holder.text_namber.setText("x" + goods.getNum());
            // The review button shows only when status is "4" and iscomment is 0; iscomment 1
            // hides it, and any other value leaves the visibility the recycled row already had.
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
            // The listener is attached on every bind whatever the visibility; a click opens
            // MyEvaluateActivity with the product's opid as a string extra and the product itself
            // as a Serializable extra.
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

    /**
     * The post runs asynchronously, so the result is only seen later through the callback, on
     * which the toast calls rely.
     */
    public void remindthedelivery(String ordercode) {
        String urlPath = "http://shop.example/?api/remindthedelivery/YOUR_API_KEY/11/";
        RequestParams params = new RequestParams(urlPath);
        params.addParameter("mid", mid);
        params.addParameter("ordercode", ordercode);
        x.http().post(params, new Callback.CommonCallback<OrderssRet>() {

            @Override
            public void onSuccess(final OrderssRet ret) {
                // A null result shows a network failure text, code 1 a fixed success text, and
                // codes 0 and 2 the server's message; any other code, an error or a cancellation
                // shows no toast.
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
