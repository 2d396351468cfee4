/*
 * Queries the device's image store for photo paths and shows them in a grid with a tick on each
 * picked one. On confirm it broadcasts the picked paths as PhotoUpImageItem objects and closes.
 * The click handler and getView both read the shared selectIma list through find, so a tap changes
 * the list and then redraws the grid. onCreate builds the adapter over the images list before
 * getimages fills that same list in place.
 */
package com.elrarix.yufei.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrarix.yufei.R;
import com.elrarix.yufei.util.PhotoUpImageItem;
import com.elrarix.yufei.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 相册: the device's photos; the picked ones go back to MyEvaluateActivity by the broadcast
 * com.elrarix.weikepaikehu.MY_PHOTO (extra selectIma).
 */
@ContentView(R.layout.activity_albums)
public class AlbumsActivity extends BaseActivity {

    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.album_grid)
    private GridView gridView;

    /**
     * Backing list of the adapter. It is cleared and refilled, never replaced, because the adapter
     * holds this same instance.
     */
    private List<String> images = new ArrayList<>();
    /**
     * Picked photos in the order they were tapped. The whole list is sent as the selectIma extra
     * on confirm.
     */
    private ArrayList<PhotoUpImageItem> selectIma = new ArrayList<>();
    private AlbumAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("相册");
        adapter = new AlbumAdapter(this, R.layout.item_album_layout, images);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles the selection by path. A path not yet picked is added as a new
                // item, and a picked one is removed, so tapping the same photo twice leaves the
                // selection as it was.
                String path = images.get(position);
                PhotoUpImageItem selected = find(path);
                if (selected == null) {
                    PhotoUpImageItem item = new PhotoUpImageItem();
                    item.setImagePath(path);
                    selectIma.add(item);
                } else {
                    selectIma.remove(selected);
                }
                // Redraws the visible cells so getView calls find again and swaps the tick icon.
                adapter.notifyDataSetChanged();
            }
        });
        // Runs after the adapter is created, because getimages ends by calling
        // adapter.notifyDataSetChanged.
        getimages();
    }

    //查询手机中的图片
    private void getimages() {
        images.clear();
        // Only the DATA column is asked for, so index 0 below is the file path. Rows come
        // newest-modified first, and the grid keeps that order.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Skips rows with a null path or whose file is no longer on disk.
                if (path != null && new File(path).exists()) {
                    images.add(path);
                }
            }
            cursor.close();
        }
        // When nothing is found the grid stays empty and only a toast explains it.
        if (images.size() == 0) {
            ToastUtil.showToast("没有找到图片", this);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search by path equality that returns the picked item or null. getView calls it once
     * per visible cell, so each redraw costs grows with the selection size.
     */
    private PhotoUpImageItem find(String path) {
        for (PhotoUpImageItem item : selectIma) {
            if (item.getImagePath().equals(path)) {
                return item;
            }
        }
        return null;
    }

    @Event(value = {R.id.a_back, R.id.sure})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.sure:
                // With nothing picked, no broadcast is sent and the screen stays open.
                if (selectIma.size() == 0) {
                    ToastUtil.showToast("请选择图片", this);
                    return;
                }
                // Receivers of this action get the selection, and the screen closes right after
                // sending.
                Intent intent = new Intent("com.elrarix.weikepaikehu.MY_PHOTO");
                intent.putExtra("selectIma", selectIma);
                sendBroadcast(intent);
                finish();
                break;
        }
    }

    class AlbumAdapter extends ArrayAdapter<String> {
        private int resource;

        public AlbumAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.resource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled through the ViewHolder tag, so both the image and the tick must
            // be set on every call. Otherwise a reused cell would keep the previous photo's state.
            String path = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.album_image);
                holder.check = (ImageView) convertView.findViewById(R.id.album_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Glide.with(AlbumsActivity.this).load(new File(path)).centerCrop().into(holder.image);
            holder.check.setImageResource(find(path) != null ? R.mipmap.select : R.mipmap.unselect);
            return convertView;
        }

        class ViewHolder {
            ImageView image;
            ImageView check;
        }
    }
}
