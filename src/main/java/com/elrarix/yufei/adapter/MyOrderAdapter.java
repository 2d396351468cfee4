/*
 * Binds each order in a list to a row showing its code, item count, total, a status line and two
 * action buttons whose labels and visibility depend on the payment type and order status strings.
 * Each row embeds a nested product adapter that is given the same status, so per-product evaluate
 * buttons appear only on received orders. Button taps either open payment or proof-upload screens
 * or post to the shop API for delivery reminders, receipt confirmation and cancellation, and the
 * server message is shown in a toast. A dialog built once and then reused shows service-provider
 * details fetched for each order.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.GoPayActivity;
import com.elrarix.yufei.activity.MyEvaluateActivity;
import com.elrarix.yufei.activity.MyOrder1Activity;
import com.elrarix.yufei.activity.UploadProofActivity;
import com.elrarix.yufei.bean.MyServiceBean;
import com.elrarix.yufei.bean.Order;
import com.elrarix.yufei.bean.OrderProduct;
import com.elrarix.yufei.bean.ret.OrderssRet;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.elrarix.yufei.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyOrderAdapter extends ArrayAdapter<Order> {

	/**
	 * Layout resource id inflated for every new order row.
	 */
	private int resource;

	/**
	 * Hosting activity, kept as its concrete type because verifyOrder calls loadNews on it; it is
	 * also used to start activities and to show dialogs and toasts.
	 */
	private MyOrder1Activity context;

	private int mid;// 会员id

	/**
	 * Same list handed to ArrayAdapter, so removing an order here after a successful cancel drops
	 * its row once notifyDataSetChanged runs.
	 */
	private List<Order> objects;

	public MyOrderAdapter(MyOrder1Activity context, int resource,
			List<Order> objects, int mid) {
		super(context, resource, objects);
		this.resource = resource;
		this.context = context;
		this.mid = mid;
		this.objects = objects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Order goods = getItem(position);

		ViewHolder viewHolder;

		// Inflation and view lookups happen only for a fresh row; recycled rows reuse the holder
		// stored in the view tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource,
					parent, false);

			viewHolder = new ViewHolder();

			viewHolder.order_text1 = (TextView) convertView
					.findViewById(R.id.order_text1);
			viewHolder.order_text2 = (TextView) convertView
					.findViewById(R.id.order_text2);
			viewHolder.order_number = (TextView) convertView
					.findViewById(R.id.order_number);
			viewHolder.order_button2 = (TextView) convertView
					.findViewById(R.id.order_button2);
			viewHolder.order_button1 = (TextView) convertView
					.findViewById(R.id.order_button1);
			viewHolder.my_order_list_list = (ListView) convertView
					.findViewById(R.id.my_order_list_list);
			viewHolder.order_method = (TextView) convertView
					.findViewById(R.id.order_method);
			viewHolder.bootom_button = (RelativeLayout) convertView
					.findViewById(R.id.bootom_button);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final List<OrderProduct> orderproduct = goods.getOrderproduct();

		// Sums the product quantities, which arrive as strings; e.g. products with num "2" and "3"
		// give 5, shown as 共5件商品. A non-numeric num makes parseInt throw NumberFormatException.
		int count = 0;
		for (OrderProduct product : orderproduct) {
			count += Integer.parseInt(product.getNum());
		}

		viewHolder.order_text1.setText("订单号：" + goods.getOrdercode());
		viewHolder.order_number.setText("共" + count + "件商品" + " 合计：￥"
				+ goods.getTotalprice());

		final String paytype = goods.getPaytype(); 	// 支付方式
		// Status "1" to "4" selects the labels below; a null status makes the String switch throw
		// NullPointerException, and any other value leaves the row's views as they were, which on
		// a recycled view means the previous order's state.
		final String status = goods.getStatus();

		// Pay type "5" rows show the payment-method view and, while unpaid, route the first button
		// to proof upload instead of online payment.
		if ("5".equals(paytype)) {
			switch (status) {
			case "1":
				// 待支付
				viewHolder.order_text2.setText("等待卖家付款");
				// The first button depends on crstatus: "0" offers proof upload plus cancel, "1"
				// shows a label with the second button hidden, and other crstatus values leave
				// both buttons untouched.
				if("0".equals(goods.getCrstatus())){
					// 上传支付凭证
					viewHolder.order_button1.setText("上传支付凭证");
					viewHolder.order_button2.setText("取消订单");
					viewHolder.order_button1.setVisibility(View.VISIBLE);
					viewHolder.order_button2.setVisibility(View.VISIBLE);
				}else if("1".equals(goods.getCrstatus())){
					viewHolder.order_button1.setText("审核中");
					viewHolder.order_button1.setVisibility(View.VISIBLE);
					viewHolder.order_button2.setVisibility(View.GONE);
				}
				viewHolder.order_method.setVisibility(View.VISIBLE); // 支付方式
				viewHolder.bootom_button.setVisibility(View.VISIBLE);
				break;
			case "2":
				// 已付款
				viewHolder.order_text2.setText("买家已付款");
				viewHolder.order_button1.setText("提醒发货");
				viewHolder.order_button2.setText("查看服务商");
				viewHolder.order_button1.setVisibility(View.VISIBLE);
				viewHolder.order_button2.setVisibility(View.VISIBLE);
				viewHolder.order_method.setVisibility(View.VISIBLE); // 支付方式
				viewHolder.bootom_button.setVisibility(View.VISIBLE);
				break;
			case "3":
				// 已发货、
				viewHolder.order_text2.setText("卖家已发货");
				viewHolder.order_button1.setText("确认收货");
				viewHolder.order_button2.setText("查看服务商");
				viewHolder.order_button1.setVisibility(View.VISIBLE);
				viewHolder.order_button2.setVisibility(View.VISIBLE);
				viewHolder.order_method.setVisibility(View.VISIBLE); // 支付方式
				viewHolder.bootom_button.setVisibility(View.VISIBLE);
				break;
			case "4":
				// 已收货
				viewHolder.order_text2.setText("买家已收货");
				viewHolder.order_button1.setText("查看物流");
				viewHolder.order_button1.setVisibility(View.GONE);
				viewHolder.order_button2.setVisibility(View.GONE);
				viewHolder.order_method.setVisibility(View.VISIBLE); // 支付方式
				break;
			}
		}else {
			switch (status) {
			case "1":
				// 待支付
				viewHolder.order_text2.setText("等待买家付款");
				viewHolder.order_button1.setText("付款");
				viewHolder.order_button2.setText("取消订单");
				viewHolder.order_button1.setVisibility(View.VISIBLE);
				viewHolder.order_button2.setVisibility(View.VISIBLE);
				viewHolder.order_method.setVisibility(View.GONE); // 支付方式
				viewHolder.bootom_button.setVisibility(View.VISIBLE);
				break;
			case "2":
				// 已付款
				viewHolder.order_text2.setText("买家已付款");
				viewHolder.order_button1.setText("提醒发货");
				viewHolder.order_button2.setText("查看服务商");
				viewHolder.order_button2.setVisibility(View.VISIBLE);
				viewHolder.order_method.setVisibility(View.GONE); // 支付方式
				viewHolder.bootom_button.setVisibility(View.VISIBLE);
				viewHolder.order_button1.setVisibility(View.VISIBLE);
				break;
			case "3":
				// 已发货、
				viewHolder.order_text2.setText("卖家已发货");
				viewHolder.order_button1.setText("确认收货");
				viewHolder.order_button2.setText("查看服务商");
				viewHolder.order_button1.setVisibility(View.VISIBLE);
				viewHolder.order_button2.setVisibility(View.VISIBLE);
				viewHolder.order_method.setVisibility(View.GONE); // 支付方式
				viewHolder.bootom_button.setVisibility(View.VISIBLE);
				break;
			case "4":
				// 已收货
				viewHolder.order_text2.setText("买家已收货");
				viewHolder.order_button1.setVisibility(View.INVISIBLE);
				viewHolder.order_button2.setVisibility(View.GONE);
				viewHolder.order_method.setVisibility(View.GONE); // 支付方式
				viewHolder.bootom_button.setVisibility(View.GONE);
				break;
			}
		}

		// Passing the order status lets each product row decide whether to offer evaluation, which
		// it does only for status "4".
		ListAdapter listAdapter = new ListAdapter(context, R.layout.my_order_list_list,
				orderproduct, status);
		viewHolder.my_order_list_list.setAdapter(listAdapter);

		goods.getExpress_code();
		goods.getExpress_num();

		// The action is chosen by the status captured for this row, so it matches the label set
		// above.
		viewHolder.order_button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ordercode = goods.getOrdercode();
				switch (status) {
				case "1":
					// 支付
					String money = goods.getTotalprice(); // 金额
					// With pay type "5" a tap while crstatus is "1" does nothing; otherwise it
					// opens proof upload with the total under "moneyall". Other pay types open the
					// payment screen with the same code and total under "code" and "fee".
					if("5".equals(paytype)){
						// 汇款
						if("1".equals(goods.getCrstatus())){
							// 审核中，不处理
						}else{
							Intent intent = new Intent();
							intent.setClass(context, UploadProofActivity.class);
							intent.putExtra("moneyall", money);
							intent.putExtra("ordercode", ordercode);
							context.startActivity(intent);
						}
					}else{
						Intent intent = new Intent();
						intent.setClass(context, GoPayActivity.class);
						intent.putExtra("code", ordercode);
						intent.putExtra("fee", money);
						context.startActivity(intent);
					}
					break;
				case "2":
					// 提醒发货
					remindthedelivery(ordercode);
					break;
				// Receipt is confirmed only after the user accepts the dialog; the negative button
				// just closes it.
				case "3":
					// 确认收货
					new AlertDialog.Builder(context).setTitle("提示")
							.setMessage("确认已收到商品？")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String ordercode = goods.getOrdercode();

									verifyOrder(ordercode);

								}
							}).setNegativeButton("取消", null).show();
					break;
				}

			}
		});

		// Cancels an unpaid order (status "1") and shows the service provider for statuses "2" and
		// "3"; for status "4" a tap does nothing.
		viewHolder.order_button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (status) {
				case "1":
					// 取消订单
					String ordercode = goods.getOrdercode();
					userCancelOrder(ordercode,goods);
					break;
				case "2":
					// 查看服务商
					ordercode = goods.getOrdercode();
					showServiceShopDialog(ordercode);
					break;
				case "3":
					// 查看服务商
					ordercode = goods.getOrdercode();
					showServiceShopDialog(ordercode);
					break;
				}

			}
		});

		return convertView;
	}

	/**
	 * Caches an order row's child views so findViewById runs once per inflated view.
	 */
	class ViewHolder {
		TextView order_text1;
		TextView order_text2;
		TextView order_number;
		TextView order_button1;
		TextView order_button2;
		TextView order_method;
		RelativeLayout bootom_button;
		ListView my_order_list_list;
	}

	/**
	 * Renders the products of one order inside an order row; being static it holds no reference to
	 * the outer adapter, and it keeps the order status to gate the evaluate button.
	 */
	static class ListAdapter extends ArrayAdapter<OrderProduct> {

		private int resource;

		private ImageLoader imageLoader;

		private DisplayImageOptions options;

		private Context context;

		private String status;

		public ListAdapter(Context context, int resource,
				List<OrderProduct> objects, String status) {
			super(context, resource, objects);
			this.resource = resource;
			this.context = context;
			this.status = status;

			// Images go through the shared loader with memory and disk caching, RGB_565 bitmaps
			// and in-sample scaling; resetViewBeforeLoading clears a recycled view's image while
			// the new one loads.
			imageLoader = ImageLoadWrap.getImageLoader(getContext()
					.getApplicationContext());
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(false)
					.resetViewBeforeLoading(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OrderProduct goods = getItem(position);

			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						resource, parent, false);

				viewHolder = new ViewHolder();

				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.text_pname = (TextView) convertView
						.findViewById(R.id.text_pname);
				viewHolder.text_price = (TextView) convertView
						.findViewById(R.id.text_price);
				viewHolder.text_namber = (TextView) convertView
						.findViewById(R.id.text_namber);
				viewHolder.text_button = (TextView) convertView
						.findViewById(R.id.text_button);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Null and empty picture strings both fall to the default image: for null the first
			// test passes but the null check fails.
			if (!"".equals(goods.getPicture()) && goods.getPicture()!=null) {
				imageLoader.displayImage(goods.getPicture (), viewHolder.image, options);
			} else {
				viewHolder.image.setImageResource(R.mipmap.default_back);
			}

			viewHolder.text_pname.setText(goods.getName());
			viewHolder.text_price.setText("￥" + goods.getPrice());
			viewHolder.text_namber.setText("x" + goods.getNum());

			// 是否可评价
			if("4".equals(status)){
				// 已收货
				if(goods.getIscomment() == 0) {
					// 待评价
					viewHolder.text_button.setVisibility(View.VISIBLE);
				} else if(goods.getIscomment() == 1){
					// 已评价
					viewHolder.text_button.setVisibility(View.GONE);
				}
			}else{
				// Outside status "4" the evaluate button is always hidden; within it, iscomment 0
				// shows it, 1 hides it, and any other value leaves the recycled visibility
				// unchanged.
				viewHolder.text_button.setVisibility(View.GONE);
			}

			// The listener is attached even when the button is hidden; a tap opens the evaluation
			// screen with the product's opid and the whole product serialized under
			// "orderProduct".
			viewHolder.text_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String opid = goods.getOpid(); // 订单详情id
					Bundle bundle=new Bundle();
					bundle.putSerializable("orderProduct", goods);

					Intent intent = new Intent();
					intent.setClass(context,MyEvaluateActivity.class);
					intent.putExtra("opid", opid);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Holder for one product row's views, stored in the row's tag.
		 */
		class ViewHolder {
			ImageView image;
			TextView text_pname;
			TextView text_price;
			TextView text_namber;
			TextView text_button;
		}
	}

	/**
	 * 提醒发货
	 * @param orderCode
	 */
	public void remindthedelivery(String orderCode){
		// Posts member id and order code; a null result or a transport error toasts a generic
		// network failure, ret 0 and 2 toast the server message, and ret 1 toasts a fixed success
		// text.
		RequestParams params = new RequestParams("http://shop.example/?api/remindthedelivery/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        params.addParameter("ordercode",orderCode);
        x.http().post(params, new Callback.CommonCallback<OrderssRet>() {
            @Override
            public void onSuccess(OrderssRet result) {
                if(result == null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",context);
                    return;
                }

                if(result.getRet() == 0){
					// 失败
                    ToastUtil.showToast(result.getMsg(),context);
                }else if(result.getRet() == 1){
					ToastUtil.showToast("提醒成功",context);
                }else if(result.getRet() == 2){
					ToastUtil.showToast(result.getMsg(),context);
				}
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络连接失败，请稍后再试",context);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

	}

	/**
	 * 确认收货
	 * @param orderCode
	 */
	public void verifyOrder(String orderCode){
		// On ret 1 it toasts the server message and calls loadNews(2) on the hosting activity; ret
		// 0 toasts the message, and transport errors show nothing.
		RequestParams params = new RequestParams("http://shop.example/?api/orderconfirm/YOUR_API_KEY/11/");
		params.addParameter("ordercode",orderCode);
		params.addParameter("mid",mid);
		x.http().post(params, new Callback.CommonCallback<OrderssRet>() {
			@Override
			public void onSuccess(OrderssRet result) {
				if(result == null){
					ToastUtil.showToast("网络连接失败，请稍后再试",context);
					return;
				}
				if(result.getRet() == 0){
					// 失败
					ToastUtil.showToast(result.getMsg(),context);
				}else if(result.getRet() == 1){
					// 成功
					ToastUtil.showToast(result.getMsg(),context);
					context.loadNews(2);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 用户取消订单
	 * @param orderCode
	 */
	public void userCancelOrder(String orderCode, final Order order){
		// Only on ret 1 is the order removed from the shared list and the list redrawn; removal
		// uses the Order captured by the row, matched through List.remove and equals.
		RequestParams params = new RequestParams("http://shop.example/?api/userCancelOrder/YOUR_API_KEY/11/");
		params.addParameter("mid",mid);
		params.addParameter("ordercode",orderCode);
		x.http().post(params, new Callback.CommonCallback<OrderssRet>() {
			@Override
			public void onSuccess(OrderssRet result) {
				if(result == null){
					ToastUtil.showToast("网络连接失败，请稍后再试",context);
					return;
				}
				if(result.getRet() == 0){
					// 失败
					ToastUtil.showToast(result.getMsg(),context);
				}else if(result.getRet() == 1){
					// 成功
					objects.remove(order);
					notifyDataSetChanged();
					ToastUtil.showToast(result.getMsg(),context);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
	/**
	 * 根据快递编号快递单号查快递推送信息
	 * @param express_code
	 * @param express_num
	 */
	public void getorderlogistics(String express_code, String express_num){
		// Sends the courier code and tracking number without the member id and reports only
		// through toasts: the server message for ret 0 or 1, a generic text for a null result.
		RequestParams params = new RequestParams("http://shop.example/?api/getorderlogistics/YOUR_API_KEY/11/");
		params.addParameter("express_code",express_code);
		params.addParameter("express_num",express_num);
		x.http().post(params, new Callback.CommonCallback<OrderssRet>() {
			@Override
			public void onSuccess(OrderssRet result) {
				if(result == null){
					ToastUtil.showToast("网络连接失败，请稍后再试",context);
					return;
				}
				if(result.getRet() == 0){
					// 失败
					ToastUtil.showToast(result.getMsg(),context);
				}else if(result.getRet() == 1){
					ToastUtil.showToast(result.getMsg(),context);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * The dialog and its child views are created on the first request and reused, so later calls
	 * only refresh the text and photo.
	 */
	private AlertDialog serviceDialog;

	private ImageView ivClose;

	private CircleImageView civPhoto;

	private TextView tvName;

	private TextView tvMobile;

	private TextView tvAddress;

	/**
	 * 显示服务商信息弹框
	 */
	private void showServiceShopDialog(final String ordercode) {
		// Built with setCancelable(false), so back presses and outside touches do not dismiss it;
		// only the close icon does.
		if (serviceDialog == null) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_item_service_shop, null);
			serviceDialog = new AlertDialog.Builder(context).setView(view)
					.setCancelable(false).create();
			ivClose = (ImageView) view.findViewById(R.id.iv_close);
			civPhoto = (CircleImageView) view.findViewById(R.id.civ_photo);
			tvName = (TextView) view.findViewById(R.id.tv_name);
			tvMobile = (TextView) view.findViewById(R.id.tv_mobile);
			tvAddress = (TextView) view.findViewById(R.id.tv_address);
			ivClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					serviceDialog.dismiss();
				}
			});
		}
		// The request is started from a new thread; the dialog is shown only when ret is 1 and
		// data is present, so other outcomes show nothing apart from the toast for a null result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams("http://shop.example/?api/getmyservice/YOUR_API_KEY/11/");
				params.addParameter("mid", mid);
				params.addParameter("ordercode",ordercode);
				x.http().post(params, new Callback.CommonCallback<MyServiceBean>() {
					@Override
					public void onSuccess(MyServiceBean result) {
						if (result == null) {
							ToastUtil.showToast("网络连接失败，请稍后再试",context);
							return;
						}
						if ( result.getRet() == 1) {
							if (result.getData() != null) {
								// Concatenating with "" turns each value, including null, into a
								// String before it is shown.
								tvName.setText("" + result.getData().getNickname());
								tvAddress.setText("" + result.getData().getStreetDetails());
								tvMobile.setText("" + result.getData().getMobile());
								Glide.with(context).load(result.getData().getFace()).into(civPhoto);

								serviceDialog.show();
							}
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {

					}
				});
			}
		}).start();

	}
}
