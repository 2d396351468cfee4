/*
 * Loads banner images by showing a default drawable first, then letting Glide load the URL into
 * the same ImageView.
 */
package com.elrarix.yufei.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elrarix.yufei.R;
import com.yyydjk.library.BannerLayout;

public class GlideImageLoader implements BannerLayout.ImageLoader {

    @Override
    public void displayImage(Context context, String url, ImageView imageView)
    {
        imageView.setImageResource(R.mipmap.default_back);
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

}
