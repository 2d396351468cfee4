/*
 * Binds Address objects to rows showing name, mobile, a joined address and a default badge, and
 * wires three actions per row. Edit opens ChangeAddressActivity with the address, using
 * startActivityForResult with request code 1 when the context is an Activity. Delete asks for
 * confirmation, calls the server with mid and the address id, and reports success through
 * OnAddressDeletedListener. A tap elsewhere on the row goes to OnAddressClickListener. The adapter
 * never removes a row itself, so a deleted address leaves the list only if the listener's owner
 * reloads it.
 */
package com.elrarix.yufei.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.ChangeAddressActivity;
import com.elrarix.yufei.bean.Address;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.util.ToastUtil;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Rows of the user's delivery addresses: name, mobile, full address and the default mark, with
 * edit (ChangeAddressActivity) and delete (on the server, then the screen reloads).
 */
public class AddressAdapter extends ArrayAdapter<Address> {

    private int resource;
    private Context context;
    /**
     * Member id sent with every delete request.
     */
    private int mid;
    private int type;

    public AddressAdapter(Context context, int resource, List<Address> list, int mid, int type) {
        super(context, resource, list);
        this.context = context;
        this.resource = resource;
        this.mid = mid;
        this.type = type;
    }

    public interface OnAddressDeletedListener {
        void onAddressDeleted();
    }

    /**
     * Optional. When unset, a successful delete only shows a toast.
     */
    OnAddressDeletedListener mAddressDeletedListener;

    public void setOnAddressDeletedListener(OnAddressDeletedListener listener) {
        this.mAddressDeletedListener = listener;
    }

    public interface OnAddressClickListener {
        void onAddressClick(Address address);
    }

    /**
     * Optional. When unset, row taps do nothing.
     */
    OnAddressClickListener mAddressClickListener;

    public void setAddressClickListener(OnAddressClickListener listener) {
        this.mAddressClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the listeners created below capture this row's address. They are reassigned on
        // every bind, so a recycled row always acts on its current address.
        final Address address = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.mobile = (TextView) convertView.findViewById(R.id.mobile);
            viewHolder.address = (TextView) convertView.findViewById(R.id.address);
            viewHolder.is_default = (TextView) convertView.findViewById(R.id.is_default);
            viewHolder.edit = (TextView) convertView.findViewById(R.id.edit);
            viewHolder.delete = (TextView) convertView.findViewById(R.id.delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(address.getName());
        viewHolder.mobile.setText(address.getMobile());
        // The parts are joined without separators in the order province, city, country, street,
        // detail. Only the street is null-guarded, so a missing street is skipped rather than
        // printed as the text null.
        String streetname = "";
        if (address.getStreetname() != null) {
            streetname = address.getStreetname();
        }
        viewHolder.address.setText(address.getProname() + address.getCityname() + address.getCountryname() + streetname + address.getDetail_address());
        // Only is_default == 1 shows the badge, and any other value hides it. Both branches are
        // needed because a recycled row keeps the previous row's visibility.
        if (address.getIs_default() == 1) {
            viewHolder.is_default.setVisibility(View.VISIBLE);
        } else {
            viewHolder.is_default.setVisibility(View.GONE);
        }

        //编辑
        viewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ChangeAddressActivity.class);
                intent.putExtra("address", address);
                // Request code 1 lets the hosting Activity see the edit's result. A non-Activity
                // context uses a plain start and gets no result.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 1);
                } else {
                    context.startActivity(intent);
                }
            }
        });
        //删除
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setTitle("提示").setMessage("是否删除该地址")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete runs only on the positive button. The negative button
                                // just closes the dialog.
                                deleteaddress(address);
                            }
                        }).setNegativeButton("否", null).show();
            }
        });
        //选择地址
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddressClickListener != null) {
                    mAddressClickListener.onAddressClick(address);
                }
            }
        });
        return convertView;
    }

    private void deleteaddress(Address address) {
        // The member id and the address id are both sent, so the server deletes by the pair.
        RequestParams params = new RequestParams("http://api.example/?api/deleteuseraddress/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("id", address.getId());
        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", context);
                } else if (result.getRet() == 1) {
                    ToastUtil.showToast("删除成功", context);
                    if (mAddressDeletedListener != null) {
                        mAddressDeletedListener.onAddressDeleted();
                    }
                } else {
                    ToastUtil.showToast(result.getMsg(), context);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络连接失败，请稍后再试", context);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    class ViewHolder {
        TextView name;
        TextView mobile;
        TextView address;
        TextView is_default;
        TextView edit;
        TextView delete;
    }
}
