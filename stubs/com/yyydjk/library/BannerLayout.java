// Stand-in for BannerLayout (com.yyydjk:library), which no registry here serves: only the two nested interfaces the app implements and passes on.
package com.yyydjk.library;

import android.content.Context;
import android.widget.ImageView;

public interface BannerLayout {

    interface ImageLoader {
        void displayImage(Context context, String path, ImageView imageView);
    }

    interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
