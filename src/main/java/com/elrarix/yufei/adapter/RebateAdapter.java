/*
 * Binds Rebate records to rows showing order code, spend amount, rebate amount, time and buyer,
 * and makes the code and buyer fields clickable. Tapping the order code opens SingleOrderActivity
 * with the code under the extra "code". Tapping the buyer opens UserActivity with the extra "mid".
 * Recycled rows come back through a ViewHolder kept in the view's tag.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.SingleOrderActivity;
import com.elrarix.yufei.activity.UserActivity;
import com.elrarix.yufei.bean.Rebate;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class RebateAdapter extends ArrayAdapter<Rebate> {

    private int resource;
    /**
     * context is the one both click handlers use to build their intents and start the activities.
     */
    private Context context;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public RebateAdapter(Context context, int textViewResourceId, List<Rebate> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        resource = textViewResourceId;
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
        final Rebate goods = getItem(position);
        ViewHolder viewholder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewholder = new ViewHolder();
            viewholder.code = (TextView) convertView.findViewById(R.id.order_num);
            viewholder.money = (TextView) convertView.findViewById(R.id.spend_money);
            viewholder.rebate = (TextView) convertView.findViewById(R.id.rebate_money);
            viewholder.time = (TextView) convertView.findViewById(R.id.rebate_time);
            viewholder.buyer = (TextView) convertView.findViewById(R.id.buyer);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        viewholder.buyer.setText(goods.getName());
        // getForordercode() must be non-null because it is trimmed. The trim affects only the
        // display; the click passes the untrimmed code.
        viewholder.code.setText("订单号：" + goods.getForordercode().trim());
        viewholder.money.setText(goods.getTotalprice());
        viewholder.rebate.setText(goods.getRebatemoney());
        // Every space becomes a line break. A value with date and time separated by one space
        // therefore shows on two lines.
        viewholder.time.setText(goods.getTime().replace(" ", "\n"));

        // New listeners are set on every bind, replacing those from the recycled row. Each one
        // captures the Rebate at the current position, so a tap never opens the record the view
        // showed before.
        viewholder.code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SingleOrderActivity.class);
                intent.putExtra("code", goods.getForordercode());
                context.startActivity(intent);
            }
        });

        viewholder.buyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, UserActivity.class);
                // The extra is put as an Integer built by Integer.valueOf from getMid().
                intent.putExtra("mid", Integer.valueOf(goods.getMid()));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {

        // 订单号
        TextView code;

        // 单笔订单消费金额
        TextView money;

        // 返点
        TextView rebate;

        //返点时间
        TextView time;

        //购买者
        TextView buyer;
    }
}
