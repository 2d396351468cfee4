/*
 * Lists Content items in a ListView, one text line per item, using the row layout id given to the
 * constructor.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.Content;

import java.util.List;

public class HotAdapter extends ArrayAdapter<Content> {
    private int resource;

    public HotAdapter(Context context, int textViewResourceId, List<Content> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Content content = getItem(position);
        ViewHolder viewHolder;
        // Each row is inflated once and its TextView cached in a ViewHolder tag, so recycled rows
        // skip the lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Leading and trailing whitespace is trimmed before display.
        viewHolder.name.setText(content.getContent().trim());

        return convertView;
    }

    class ViewHolder {
        TextView name;
    }

}
