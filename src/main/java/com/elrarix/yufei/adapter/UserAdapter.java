package com.elrarix.yufei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.MyUser2Activity;
import com.elrarix.yufei.activity.MyUserActivity;
import com.elrarix.yufei.bean.UserInfo;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class UserAdapter extends ArrayAdapter<UserInfo> {
    private int resource;
    /**
     * Used to reach the hosting activity's popup, so it must be a MyUserActivity or a
     * MyUser2Activity.
     */
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public UserAdapter(Context context, int resource, List<UserInfo> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;

        imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Caches avatars on disk only and draws them with a corner radius of 200 through
        // RoundedBitmapDisplayer.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final UserInfo userInfo = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.mobile = (TextView) convertView.findViewById(R.id.mobile);
            viewHolder.callimg = (ImageView) convertView.findViewById(R.id.callimg);
            viewHolder.info = (LinearLayout) convertView.findViewById(R.id.info_lin);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 图片
        String face = userInfo.getFace();
        if (face != null && !"".equals(face)) {
            if (!face.contains("http://") && !face.contains("https://")) {
                face = "http://shop.example" + face;
            }

            imageLoader.displayImage(face, viewHolder.img, options);
        } else {
            viewHolder.img.setImageResource(R.mipmap.default_back);
        }
        // A null nickname makes trim() throw NullPointerException.
        viewHolder.name.setText(userInfo.getNickname().trim());
        viewHolder.mobile.setText(userInfo.getMobile());

        // Both branches set the visibility, so a recycled row never keeps the icon from a previous
        // identity 1 user.
        if (userInfo.getIdentity() == 1) {
            viewHolder.callimg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.callimg.setVisibility(View.GONE);
        }

        // The popup of the hosting MyUserActivity or MyUser2Activity gets this row's user id.
        viewHolder.callimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any context that is not a MyUserActivity is cast to MyUser2Activity. A context
                // of another type throws ClassCastException on click.
                if (context instanceof MyUserActivity) ((MyUserActivity) context).showPopupWindow(userInfo.getId());
                else ((MyUser2Activity) context).showPopupWindow(userInfo.getId());
            }
        });

        return convertView;

    }

    /**
     * Caches the row's avatar, name, mobile, call icon and info container lookups.
     */
    class ViewHolder {
        ImageView img;
        TextView name;
        TextView mobile;
        ImageView callimg;
        LinearLayout info;
    }
}
