/*
 * Binds each OrderInfo to a row showing its name, creation time and a line with the product count
 * and total price, and nests a list of that order's products inside the row. Rows reuse inflated
 * views through a ViewHolder stored as the view's tag. The nested list carries the order id as its
 * own tag, so rebinding a row to the same order keeps the inner adapter it already has.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.OrderInfo;
import com.elrarix.yufei.widget.NoScrollListView;

import java.util.List;

public class OrderAdapter extends ArrayAdapter<OrderInfo> {

    private int resource;
    private Context context;

    /**
     * textViewResourceId is passed to ArrayAdapter and is also the row layout inflated in getView.
     */
    public OrderAdapter(Context context, int textViewResourceId, List<OrderInfo> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        resource = textViewResourceId;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final OrderInfo order = getItem(position);
        ViewHolder viewholder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewholder = new ViewHolder();
            viewholder.name = (TextView) convertView.findViewById(R.id.title);
            viewholder.time = (TextView) convertView.findViewById(R.id.time);
            viewholder.info = (TextView) convertView.findViewById(R.id.info);
            viewholder.list = (NoScrollListView) convertView.findViewById(R.id.pros);

            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        viewholder.name.setText(order.getName());
        viewholder.time.setText(order.getCreatetime());
        // getPros() must be non-null because its size is read. For 3 products and a total of 59
        // the line reads as a count of 3 followed by the total 59.
        viewholder.info.setText("共" + order.getPros().size() + "件商品" + " 合计：￥" + order.getTotalprice());
        // Only rebuild the nested product list when the row now shows a different order
        if (!String.valueOf(order.getId()).equals(viewholder.list.getTag())) {
            OProductAdapter adapter = new OProductAdapter(getContext(), R.layout.item_pro_layout, order.getPros());
            viewholder.list.setAdapter(adapter);
            // The id is stored as a String so the next check compares the same form with
            // String.equals.
            viewholder.list.setTag(String.valueOf(order.getId()));
        }

        return convertView;
    }

    /**
     * ViewHolder holds the four child views found once per inflation, so later binds skip
     * findViewById.
     */
    class ViewHolder {
        TextView name;
        TextView time;
        TextView info;
        NoScrollListView list;
    }


}
