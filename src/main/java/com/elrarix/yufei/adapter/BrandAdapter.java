/*
 * Binds each Brand to a recycled row that shows its logo and Chinese name, using a view holder to
 * avoid repeated findViewById calls. The image comes from the shared loader in ImageLoadWrap, with
 * disk-only caching and RGB_565 bitmaps. Each view is reset before loading, so a recycled row does
 * not keep the previous image.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.Brand;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class BrandAdapter extends ArrayAdapter<Brand> {

	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private int resource;
	
	private Context context;
	public BrandAdapter(Context context, int resource, List<Brand> list) {
		super(context, resource, list);
		this.context = context;
		this.resource = resource;
		this.imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
		// Built once and reused for every row. Sampling by a power of two and using RGB_565 keep
		// bitmap memory low.
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(
				Bitmap.Config.RGB_565).considerExifParams(false).resetViewBeforeLoading(true).imageScaleType(
				ImageScaleType.IN_SAMPLE_INT).build();
		mList = list;
	}
	private final List<Brand> mList;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reads from the list reference kept by the constructor, not through getItem.
		Brand brands = mList.get(position);

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			viewHolder = new ViewHolder();
			
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String imgUrl = brands.getLitpic();
		// A null or empty URL falls through to the placeholder image.
		if(imgUrl != null && !"".equals(imgUrl)){
			// relative paths are resolved against the server host
			if (!imgUrl.contains("http://") && !imgUrl.contains("https://")) {
				imgUrl = "http://shop.example" + imgUrl;
			}
			
			imageLoader.displayImage(imgUrl, viewHolder.img, options);
		}else{
			viewHolder.img.setImageResource(R.mipmap.default_back);
		}
		
		// Concatenating with "" turns a null name into the text "null" instead of throwing.
		viewHolder.name.setText("" + brands.getChinesename());
		

		return convertView;
	}
	
	class ViewHolder {
		ImageView img;
		TextView name;
	}
}
