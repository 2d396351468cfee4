/*
 * Shows TypeBean pictures loaded by Glide, each in a row whose container is set to a height of one
 * quarter of the screen width. The screen width is measured once in the constructor and reused on
 * every bind.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.TypeBeanRet;

import java.util.List;

public class TypeAdapter extends ArrayAdapter<TypeBeanRet.TypeBean> {
    private int resource;
    private final List<TypeBeanRet.TypeBean> mList;
    private final Context mContext;
    private final int width;

    public TypeAdapter(Context context, int resource, List<TypeBeanRet.TypeBean> list) {
        super(context, resource, list);
        this.resource = resource;
        this.mContext = context;
        this.mList = list;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Screen width in pixels at construction time. A 1080-pixel-wide screen gives rows 270
        // pixels tall.
        width = outMetrics.widthPixels;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TypeBeanRet.TypeBean typeBean = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.iv_img);
            viewHolder.view = convertView.findViewById(R.id.view);

            // The freshly inflated view has not been laid out yet, so getWidth() returns 0 here.
            // These params are replaced on every bind below with width / 4.
            int height = viewHolder.view.getWidth() / 2;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            viewHolder.view.setLayoutParams(lp);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String picture = typeBean.getPicture();
        // Glide is bound to mContext, so the load follows that context's lifecycle.
        Glide
                .with(mContext)
                .load(picture)
                .into(viewHolder.imageView);


        // The height is reapplied on every bind, so inflated and recycled rows alike end up width
        // / 4 tall.
        int height = width / 4;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        viewHolder.view.setLayoutParams(lp);
        return convertView;
    }

    class ViewHolder {
        private ImageView imageView;
        private LinearLayout view;
    }

}
