/*
 * Renders each Order as a list row showing the buyer's nickname, order code, total item count and
 * price, remark, invoice flag and delivery address, with a nested ListAdapter filling the row's
 * ListView with the order's products. The row's first button calls the hosting ShipActivity's
 * mukhtarSendGoods with the order code. It is hidden when the order status is "4" or when the
 * adapter was built with isShow false. remindthedelivery posts mid and an order code through
 * xUtils and reports the reply as a toast. In the nested list, a product row of a status "4" order
 * whose iscomment is 0 shows a button that opens MyEvaluateActivity for that product.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
 * The context passed in must be a ShipActivity, because the row button casts it to one when
 * clicked.
 */
public class ShipAdapter extends ArrayAdapter<Order> {
    private int resource;
    private Context context;
    private List<Order> objects;
    /**
     * When false, both action buttons are hidden on every row, whatever the order status.
     */
    private boolean isShow = true;
    /**
     * Sent as the "mid" parameter by remindthedelivery.
     */
    private int mid;

    /**
     * Keeps isShow at true, so the action button shows for every order whose status is not "4".
     */
    public ShipAdapter(Context context, int resource, List<Order> objects, int mid) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        this.mid = mid;
        this.objects = objects;
        isShow = true;
    }

    /**
     * Lets the caller hide the action buttons on every row by passing isShow false.
     */
    public ShipAdapter(Context context, int resource, List<Order> objects, int mid, boolean isShow) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        this.mid = mid;
        this.objects = objects;
        this.isShow = isShow;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final Order goods = getItem(position);
        ViewHolder viewHolder;
        // Rows are recycled: the row is inflated and its views looked up only the first time, then
        // the ViewHolder is read back from the tag. Every view state set below must therefore be
        // set on each call, or a recycled row keeps the last order's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.order_text1 = (TextView) convertView.findViewById(R.id.order_text1);
            viewHolder.order_text2 = (TextView) convertView.findViewById(R.id.order_text2);
            viewHolder.order_number = (TextView) convertView.findViewById(R.id.order_number);
            viewHolder.order_button2 = (TextView) convertView.findViewById(R.id.order_button2);
            viewHolder.order_button1 = (TextView) convertView.findViewById(R.id.order_button1);
            viewHolder.my_order_list_list = (ListView) convertView.findViewById(R.id.my_order_list_list);
            viewHolder.order_method = (TextView) convertView.findViewById(R.id.order_method);
            viewHolder.tv_remark = convertView.findViewById(R.id.tv_remark);
            viewHolder.tv_invoice = convertView.findViewById(R.id.tv_invoice);
            viewHolder.tv_address = convertView.findViewById(R.id.tv_address);
            viewHolder.bootom_button = (RelativeLayout) convertView.findViewById(R.id.bootom_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The quantity total is the sum of each product's num, parsed as an int. For nums "2" and
        // "3" the count is 5 and the line reads 共5件商品 followed by the total price. An empty
        // product list gives 0. A num that is not an integer makes parseInt throw
        // NumberFormatException, and a null list makes the loop throw NullPointerException.
        List<OrderProduct> orderproduct = goods.getOrderproduct();
        int count = 0;
        for (OrderProduct orderProduct : orderproduct) {
            count = count + Integer.parseInt(orderProduct.getNum());
        }

        viewHolder.order_method.setVisibility(View.GONE);
        // Concatenating with "" turns a null nickname into the text "null" rather than throwing.
        viewHolder.order_text1.setText("" + goods.getNickname());
        viewHolder.order_text2.setText("订单号：" + goods.getOrdercode());
        viewHolder.order_number.setText("共" + count + "件商品 合计：￥" + goods.getTotalprice());

        String status = goods.getStatus();
        // Both buttons are reset to their default state on every bind, so a recycled row that was
        // hidden for a status "4" order shows its button again for the next order.
        viewHolder.order_button1.setText("同意");
        viewHolder.order_button1.setVisibility(View.VISIBLE);
        viewHolder.order_button2.setVisibility(View.GONE);

        Log.e("--->>>", "getView: " + status);
        // Status "4" hides both buttons. The same status is passed to the nested adapter below,
        // where it decides whether a product's comment button appears.
        if ("4".equals(status)) {
            viewHolder.order_button1.setVisibility(View.GONE);
            viewHolder.order_button2.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, so it captures this row's order rather than one
        // from an earlier binding of the recycled view.
        viewHolder.order_button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ShipActivity) context).mukhtarSendGoods(goods.getOrdercode());
            }
        });

        // 设置是否显示按钮
        if (!isShow) {
            // This runs after the status check, so either condition alone is enough to hide the
            // buttons.
            viewHolder.order_button1.setVisibility(View.GONE);
            viewHolder.order_button2.setVisibility(View.GONE);
        }

        // 备注
        viewHolder.tv_remark.setVisibility(View.VISIBLE);
        viewHolder.tv_remark.setText("备注：" + goods.getRemark());

        // 发票
        int is_invoice = goods.getIs_invoice();
        // Any nonzero is_invoice shows 是; only 0 shows 否.
        String invoice = is_invoice == 0 ? "否" : "是";
        viewHolder.tv_invoice.setText("是否开具发票：" + invoice);
        viewHolder.tv_invoice.setVisibility(View.VISIBLE);

        // 地址
        viewHolder.tv_address.setVisibility(View.VISIBLE);
        // Puts the address on the first line and the receiver's name and mobile on a second line,
        // separated by tabs.
        viewHolder.tv_address.setText("地址：" + goods.getReceive_addres() + "\n收货人：" + goods.getReceive_name() + "\t\t\t\t手机号：" + goods.getReceive_mobile());


        // A fresh product adapter is built on every bind. The order's status goes with it so each
        // product row can choose whether to show its comment button.
        ListAdapter listAdapter = new ListAdapter(context, R.layout.my_order_list_list, orderproduct, status);
        viewHolder.my_order_list_list.setAdapter(listAdapter);
        String express_code = goods.getExpress_code();
        String express_num = goods.getExpress_num();

        return convertView;
    }

    public void getorderlogistics(String ex_no, String ex_name) {


    }

    /**
     * Posts mid and ordercode. A failed request or a null reply shows the network-failure text,
     * ret 0 and 2 show the server message, and ret 1 shows the success text. Any other ret shows
     * nothing.
     */
    public void remindthedelivery(final String ordercode) {

        RequestParams params = new RequestParams("http://shop.example/?api/remindthedelivery/API_KEY_PLACEHOLDER/11/");
        params.addParameter("mid", mid);
        params.addParameter("ordercode", ordercode);
        x.http().post(params, new Callback.CommonCallback<OrderssRet>() {

            // A cancelled request shows no toast, unlike a failed one.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络连接失败，请稍后再试", context);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(OrderssRet ret) {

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
        });
    }

    public void verifyOrder(String sn) {

    }

    public void userCancelOrder(String sn, final int position) {


    }

    /**
     * Caches the row's view lookups so getView does not repeat findViewById on recycled rows.
     */
    class ViewHolder {
        TextView order_text1;
        TextView order_text2;
        TextView order_number;
        TextView order_button1;
        TextView order_button2;
        ListView my_order_list_list;
        RelativeLayout bootom_button;
        public TextView tv_remark;
        public TextView tv_address;
        public TextView tv_invoice;

        TextView order_method;

    }


    /**
     * Static, so it holds no reference to the outer adapter. It gets its own context and the
     * parent order's status through the constructor.
     */
    static class ListAdapter extends ArrayAdapter<OrderProduct> {

        private Context context;
        private ImageLoader imageLoader;
        private DisplayImageOptions options;
        private int resource;
        /**
         * The parent order's status. Only "4" lets a product's comment button appear.
         */
        private String status;

        public ListAdapter(Context context, int textViewResourceId, List<OrderProduct> objects, String status) {
            super(context, textViewResourceId, objects);
            resource = textViewResourceId;
            this.context = context;
            this.status = status;

            // Images are cached in memory and on disk. resetViewBeforeLoading clears a recycled
            // ImageView, so the previous product's picture does not show while the new one loads.
            imageLoader = ImageLoadWrap.getImageLoader(getContext().getApplicationContext());
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(false)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            final OrderProduct goods = getItem(position);
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.text_pname = (TextView) convertView.findViewById(R.id.text_pname);
                viewHolder.text_price = (TextView) convertView.findViewById(R.id.text_price);
                viewHolder.text_namber = (TextView) convertView.findViewById(R.id.text_namber);
                viewHolder.text_button = (TextView) convertView.findViewById(R.id.text_button);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A null or empty picture skips loading and shows the default image.
            if (!("").equals(goods.getPicture()) && (goods.getPicture() != null)) {
                imageLoader.displayImage(goods.getPicture(), viewHolder.image, options);
            } else {
                viewHolder.image.setImageResource(R.mipmap.default_back);
            }
            viewHolder.text_pname.setText(goods.getName());
            viewHolder.text_price.setText("￥" + goods.getPrice());
            viewHolder.text_namber.setText("x" + goods.getNum());

            // For a status "4" order, iscomment 0 shows the button and 1 hides it. Any other
            // iscomment value leaves the visibility the recycled view already had. Every other
            // status hides the button.
            if ("4".equals(status)) {
                if (goods.getIscomment() == 0) {
                    viewHolder.text_button.setVisibility(View.VISIBLE);
                } else if (goods.getIscomment() == 1) {
                    viewHolder.text_button.setVisibility(View.GONE);
                }
            } else {
                viewHolder.text_button.setVisibility(View.GONE);
            }

            // The click passes the product's opid as a string extra and the whole OrderProduct as
            // a Serializable under "orderProduct". It starts MyEvaluateActivity from the adapter's
            // context.
            viewHolder.text_button.setOnClickListener(new View.OnClickListener() {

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

        /**
         * Caches one product row's view lookups for reuse through the tag.
         */
        class ViewHolder {
            ImageView image;
            TextView text_pname;
            TextView text_price;
            TextView text_namber;
            TextView text_button;
            TextView tv_invoice;
        }
    }
}
