/*
 * Shows one string per row using the view-holder pattern. A new row is inflated once and its
 * R.id.name TextView is cached in the view's tag. Recycled rows read that cached view back instead
 * of searching for it again.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.yufei.R;

import java.util.List;

/**
 * Plain list of texts (the recent searches), one TextView per row.
 */
public class StringAdapter extends ArrayAdapter<String> {
    /**
     * Row layout id; the layout must contain a TextView with id R.id.name, or the holder's name
     * stays null.
     */
    private int resource;

    public StringAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        resource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String text = getItem(position);
        ViewHolder viewHolder;
        // Inflation and findViewById run only for fresh rows; recycled rows take the holder from
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(text);
        return convertView;
    }

    /**
     * Stored as the row's tag so that getView can skip findViewById on reuse.
     */
    class ViewHolder {
        TextView name;
    }
}
