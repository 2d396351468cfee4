/*
 * Lists flash-sale goods: each row shows the item's first picture, its name, its current price, a
 * struck-through old price and a sold-percentage bar. When the adapter is built with flag 2, the
 * buy label gets another background, and a tap shows a toast saying the sale has ended. Otherwise
 * a tap opens ProductDetailActivity3 with the item's pid. Rows are recycled through a ViewHolder
 * kept in the view's tag. Images load through the shared ImageLoader, using display options built
 * once in the constructor that cache to disk but not to memory.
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
import com.elrarix.yufei.util.ToastUtil;
import com.elrarix.yufei.widget.CustomProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class KillAdapter1 extends ArrayAdapter<KillGoods> {
	private Context context;
	private int resource;
	private ImageLoader imageLoader;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private int flag;

	/**
	 * flag is fixed for the adapter's lifetime; only the value 2 changes anything, both when
	 * binding a row and when it is tapped.
	 */
	public KillAdapter1(Context context, int resource, List<KillGoods> list, int flag) {
		super(context, resource, list);
		this.context = context;
		this.resource = resource;
		this.flag = flag;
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
		// goods is final so the anonymous click listener can capture it for this position.
		final KillGoods goods = getItem(position);
		ViewHolder holder;
		// Only a newly inflated row looks up its child views; a recycled row gets them back from
		// the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource,
					parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.pro_img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price_dis);
			holder.oldprice = (TextView) convertView.findViewById(R.id.price_old);
			holder.buy = (TextView) convertView.findViewById(R.id.buy);
			holder.bar = (CustomProgressBar) convertView.findViewById(R.id.progress);
			holder.protext = (TextView) convertView.findViewById(R.id.protext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The picture field may hold several paths joined by ";;;", and only the first is shown:
		// "/a.jpg;;;/b.jpg" gives "/a.jpg", which has no scheme and so gets the fixed image host
		// put in front.
		String head = goods.getPicture() == null ? "" : goods.getPicture().split(";;;")[0];
		if (head != null && !"".equals(head)) {
			if (!head.contains("http://") && !head.contains("https://")) {//判断imageurl是否需要加前缀（前缀http://）
				head = "http://img.shop.example" + head;
			}
			imageLoader.displayImage(head, holder.img, options);
		} else {
			// A missing or empty picture shows the default image, which also replaces any image
			// left on a recycled row.
			holder.img.setImageResource(R.mipmap.default_back);
		}
		if (flag == 2) {//过期活动
			holder.buy.setBackgroundResource(R.drawable.text_style13);
		}
		holder.name.setText(goods.getName().trim());
		holder.price.setText("￥" + goods.getBoxprice());
		holder.oldprice.setText("￥" + goods.getOldboxprice());
		// OR-ing the flag adds strike-through while keeping the paint's existing flags.
		holder.oldprice.getPaint().setFlags(holder.oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		// A new listener is set on every bind, so a recycled row acts on the goods it now shows,
		// not the ones it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag == 2) {
					ToastUtil.showToast("抢购已结束~", getContext());
				}else {
					Intent intent = new Intent();
					intent.setClass(getContext(), ProductDetailActivity3.class);
					intent.putExtra("pid", goods.getPid());
					getContext().startActivity(intent);
				}
			}
		});

		// A maximum of 100 lets the bar take the sold percentage computed below directly.
		holder.bar.setMaxProgress(100);
        // Multiplying before dividing keeps the integer result meaningful: quantity 30 of 120
        // gives 3000/120 = 25, shown as "已售25%". An old quantity of 0, or a quantity that is
        // empty or not a number, shows "已售0%".
        int num;
        try {
            int old = Integer.valueOf(goods.getOldquantity());
            num = old == 0 ? 0 : Integer.valueOf(goods.getQuantity())*100/old;
        } catch (NumberFormatException e) {
            num = 0;
        }
        holder.bar.setCurProgress(num);
        holder.protext.setText("已售"+num+"%");
		return convertView;
	}

	/**
	 * Caches a row's child views after one findViewById pass, so that binding a recycled row skips
	 * the lookups.
	 */
	class ViewHolder {
		TextView name;
		TextView price;
		TextView oldprice;
		TextView buy;
		ImageView img;
		CustomProgressBar bar;
		TextView protext;
	}

}
