/*
 * Lists flash-sale goods with the item's first picture, name, current price and struck-through old
 * price, but with no sold bar and no ended-sale state. Tapping any row opens
 * ProductDetailActivity3 with the item's pid. Rows are recycled through a ViewHolder kept in the
 * view's tag. Images load through the shared ImageLoader with disk-only caching options built once
 * in the constructor.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.ProductDetailActivity3;
import com.elrarix.yufei.bean.KillGoods;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class KillAdapter2 extends ArrayAdapter<KillGoods> {
	private Context context;
	private int resource;
	private ImageLoader imageLoader;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	public KillAdapter2(Context context, int resource, List<KillGoods> list) {
		super(context, resource, list);
		this.context = context;
		this.resource = resource;
		// 获取到缓存的ImageLoader
		imageLoader = ImageLoadWrap.getImageLoader(context.getApplicationContext());
		// 创建配置过得DisplayImageOption对象
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)// 下载后的图片是否缓存到内存
				.cacheOnDisk(true)// 下载后的图片是否缓存到SD卡
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(false)// 是否考虑JPEG图片EXIF参数（旋转，翻转）
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片的缩放类型，该方法可以有效减少内存的占用
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the click listener below can capture this position's goods.
		final KillGoods goods = getItem(position);
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows read them
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource,
					parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.pro_img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price_dis);
			holder.oldprice = (TextView) convertView.findViewById(R.id.price_old);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced on every bind so a recycled row opens the product it currently
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), ProductDetailActivity3.class);
				intent.putExtra("pid", goods.getPid());
				getContext().startActivity(intent);
			}
		});
		String head = goods.getPicture() == null ? "" : goods.getPicture().split(";;;")[0];
		if (head != null && !"".equals(head)) {
			if (!head.contains("http://") && !head.contains("https://")) {//判断imageurl是否需要加前缀（前缀http://）
				head = "http://img.shop.example" + head;
			}
			imageLoader.displayImage(head, holder.img, options);
		} else {
			// With no picture the default image is set, clearing whatever a recycled row showed.
			holder.img.setImageResource(R.mipmap.default_back);
		}
		holder.name.setText(goods.getName().trim());
		holder.price.setText("￥" + goods.getBoxprice());
		holder.oldprice.setText("￥" + goods.getOldboxprice());
		// OR-ing adds strike-through and keeps the paint's other flags.
		holder.oldprice.getPaint().setFlags(holder.oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		return convertView;
	}

	/**
	 * Holds only the four views this row layout binds.
	 */
	class ViewHolder {
		TextView name;
		TextView price;
		TextView oldprice;
		ImageView img;
	}

}
