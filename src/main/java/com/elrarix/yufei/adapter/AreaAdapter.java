/*
 * Binds a list of Area items to rows whose root view is a single TextView, and recolours each row
 * from the item's selected flag every time it is bound. Because of that, a recycled view never
 * keeps the highlight of the item it showed before. resetData drops every flag, so the next bind
 * draws all rows unmarked.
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
import com.elrarix.yufei.bean.Area;

import java.util.List;

/**
 * Rows of the province / city / county / street pickers: the area's name, the selected one
 * marked in the theme colour.
 */
public class AreaAdapter extends ArrayAdapter<Area> {
    /**
     * Layout id from the constructor, inflated for each new row; its root must be a TextView,
     * because getView casts the inflated view to one directly.
     */
    private int resource;

    public AreaAdapter(Context context, int textViewResourceId, List<Area> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Area area = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        TextView name = (TextView) convertView;
        name.setText(area.getName());
        // Both branches set the text colour and the background, since a recycled row may still
        // carry the other state's colours.
        if (area.isSelected()) {
            name.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            name.setBackgroundColor(Color.parseColor("#f2f2f2"));
        } else {
            name.setTextColor(Color.parseColor("#333333"));
            name.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    //清除选中状态
    public void resetData() {
        // Only the flags change here; rows already on screen keep their colours until they are
        // bound again, for example after notifyDataSetChanged.
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setSelected(false);
        }
    }
}
