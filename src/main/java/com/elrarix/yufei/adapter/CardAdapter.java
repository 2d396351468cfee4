/*
 * Lists a user's bank cards, showing name, bank and number on swipeable rows. A card can be
 * deleted from the swipe menu button or by long-pressing the row and confirming in a dialog. Both
 * routes call deletecard, which sends a GET request through xUtils with the card's mid and id. The
 * adapter removes the card only when the response's ret is 1, and remove updates the list.
 */
package com.elrarix.yufei.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.bean.Card;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.util.ToastUtil;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CardAdapter extends ArrayAdapter<Card> {
	
	private int resource;
	private Context context;
	
	public CardAdapter(Context context, int resource, List<Card> list) {
		super(context, resource, list);
		this.context = context;
		
		
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Card card = getItem(position);

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.bank_name = (TextView) convertView.findViewById(R.id.bank_name);
			viewHolder.card = (TextView) convertView.findViewById(R.id.num);
			viewHolder.layout = (SwipeMenuLayout) convertView.findViewById(R.id.menu_layout);
			viewHolder.delete = (Button) convertView.findViewById(R.id.btnDelete);
			viewHolder.ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final ViewHolder viewHolder2 = viewHolder;
		
		// Reassigned on every bind so a recycled row deletes the card now shown in it, not an
		// earlier one.
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the open swipe menu so the row is not left showing the delete button.
				viewHolder2.layout.quickClose();
				deletecard(card);
			}
		});

		viewHolder.name.setText(card.getName().trim());
		viewHolder.bank_name.setText(card.getBank_name().trim());
		viewHolder.card.setText(card.getCard_num());
		viewHolder.ll_all.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Only the confirm button deletes; the negative button just dismisses the dialog.
				new AlertDialog.Builder(context).setTitle("提示").setMessage("是否删除选中银行卡")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								deletecard(card);
							}
						}).setNegativeButton("否", null).show();
				// Returning false reports the long press as not consumed.
				return false;
			}
		});

		return convertView;
	}

	private void deletecard(final Card card) {
		RequestParams params = new RequestParams("http://shop.example/?api/deleteusercard/YOUR_API_KEY/11/");
		params.addParameter("mid", card.getMid());
		params.addParameter("id", card.getId());
		x.http().get(params, new Callback.CommonCallback<Result>() {

			@Override
			public void onCancelled(Callback.CancelledException e) {
			}

			@Override
			public void onError(Throwable e, boolean isOnCallback) {
				
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(Result result) {
				// A null result shows a generic network-failure toast.
				if(result == null){
					ToastUtil.showToast("网络连接失败，请稍后再试", getContext());
				}else{
					// Ret 0 shows the server's message. Ret 1 confirms the deletion and removes
					// the card. Other values do nothing.
					if(result.getRet() == 0){
						ToastUtil.showToast(result.getMsg(), getContext());
					}else if(result.getRet() == 1){
						ToastUtil.showToast("删除成功", getContext());
						remove(card);
					}
				}
			}
		});
	}
	/**
	 * Holds the row views looked up once when the row is inflated, then reused through the tag.
	 */
	class ViewHolder {
		TextView name;
		TextView bank_name;
		TextView card;
		Button delete;
		SwipeMenuLayout layout;
		LinearLayout ll_all;
	}
}
