/*
 * Binds Withdraw records to rows showing the withdrawal code, amount, creation time and a coloured
 * status label. Status values 1, 0 and 2 each map to a fixed label and text colour. Rows reuse
 * inflated views through a ViewHolder kept in the view's tag.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.Withdraw;

import java.util.List;

public class RecordAdapter extends ArrayAdapter<Withdraw> {

    private int resource;
    private Context context;

    public RecordAdapter(Context context, int textViewResourceId, List<Withdraw> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        resource = textViewResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Withdraw withdraw = getItem(position);
        ViewHolder viewholder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewholder = new ViewHolder();
            viewholder.code = (TextView) convertView.findViewById(R.id.code);
            viewholder.money = (TextView) convertView.findViewById(R.id.money);
            viewholder.time = (TextView) convertView.findViewById(R.id.record_time);
            viewholder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        // getCashcode() must be non-null because it is trimmed.
        viewholder.code.setText("提现单号  " + withdraw.getCashcode().trim());
        viewholder.money.setText(withdraw.getMoney());
        viewholder.time.setText(withdraw.getCreatetime());
        // Status 1 shows a processing label in amber, 0 a refused label in red-orange, and 2 an
        // approved label in green. Any other value sets neither text nor colour, so a recycled row
        // keeps the label and colour of the record it showed before.
        if (withdraw.getStatus() == 1) {
            viewholder.status.setText("处理中");
            viewholder.status.setTextColor(Color.parseColor("#ffbd21"));
        } else if (withdraw.getStatus() == 0) {
            viewholder.status.setText("拒绝");
            viewholder.status.setTextColor(Color.parseColor("#ff4001"));
        } else if (withdraw.getStatus() == 2) {
            viewholder.status.setText("通过");
            viewholder.status.setTextColor(Color.parseColor("#9fd524"));
        }

        return convertView;
    }

    /**
     * Child views of one inflated row, found once and reused across binds.
     */
    class ViewHolder {

        TextView code;
        TextView money;
        TextView time;
        TextView status;
    }
}
