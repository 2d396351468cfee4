/*
 * Shows brand names as toggle tiles for multi-selection. The selected state is stored in each
 * Brand's own select flag. The tap handler flips that flag and swaps the background, and
 * getSelectItem, setItemUnSelected and setItemSelected read and write the same list given to the
 * constructor. Selections therefore persist while rows are recycled, and a caller can restore a
 * saved selection as a comma-separated id string.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.Brand;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class BrandAdapter2 extends ArrayAdapter<Brand> {

	private List<Brand> brands;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private int resource;
	
	private Context context;
	
	public BrandAdapter2(Context context, int resource, List<Brand> list) {
		super(context, resource, list);
		this.context = context;
		
		this.resource = resource;
		brands = list;
		imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(
				Bitmap.Config.RGB_565).considerExifParams(false).resetViewBeforeLoading(true).imageScaleType(
				ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Brand brand = getItem(position);

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.name = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.name.setText(brand.getChinesename());
		// Set on every bind because a recycled row may carry another brand's background.
		if (brand.isSelect()) {
			viewHolder.name.setBackgroundResource(R.drawable.text_style9);
		} else {
			viewHolder.name.setBackgroundResource(R.drawable.edit_back);
		}

		// A final copy so the anonymous listener can reach this row's views.
		final ViewHolder viewHolder2 = viewHolder;
		viewHolder.name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (brand.isSelect()) {
					brand.setSelect(false);
					viewHolder2.name.setBackgroundResource(R.drawable.edit_back);
				} else {
					brand.setSelect(true);
					viewHolder2.name.setBackgroundResource(R.drawable.text_style9);
				}
			}
		});

		return convertView;
	}
	

	/**
	 * 获得已选项
	 */
	public String getSelectItem(){
		// Output follows list order. For example, selected ids 3 and 7 give "3,7", and no
		// selection gives "".
		List<Brand> list = new ArrayList<Brand>();
		for (Brand brand : brands) {
			if(brand.isSelect()){
				list.add(brand);
			}
		}
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size() ; i++) {
			if(i == 0){
				sb.append(list.get(i).getId());
			}else{
				sb.append(","+list.get(i).getId());
			}
		}
		return sb.toString();
	}
	
	/**
	 * 所有选项取消选中
	 */
	public boolean setItemUnSelected() {
		boolean flag = false;
		for (Brand brand : brands) {
			if (brand.isSelect()) {
				brand.setSelect(false);
				flag = true;
				
			}
		}
		
		// Refreshes only when a flag actually changed, and the return value tells the caller
		// whether anything was cleared.
		if(flag){
			this.notifyDataSetChanged();
		}
		return flag;
	}
	
	/**
	 * 根据条件选中
	 */
	public boolean setItemSelected(String id) {
		boolean flag = false;
		
		// Adds to the current selection without clearing it first. An empty string or any
		// non-numeric part makes Integer.valueOf throw a NumberFormatException.
		String[] ids = id.split(",");
		for (int i = 0; i < ids.length; i++) {
			for (Brand brand : brands) {
				if(brand.getId() == Integer.valueOf(ids[i])){
					brand.setSelect(true);
					flag = true;
				}
			}
		}
		
		if(flag){
			this.notifyDataSetChanged();
		}
		return flag;
	}
	
	class ViewHolder {
		TextView name;
	}
}
