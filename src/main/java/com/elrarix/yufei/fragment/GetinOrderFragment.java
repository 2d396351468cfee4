/*
 * Shows the logged-in user's purchase list with a grid of suggested goods below, and lets the user
 * select, delete or check out items. Each onResume calls init. init sends users without a login to
 * LoginActivity; for logged-in users it rebuilds both adapters and requests the purchase list and
 * the suggestions for the member id. CartAdapter1 reports changes through a callback that
 * refreshes the total and the select-all icon, and adding a suggestion reloads the list. The edit
 * toggle swaps the checkout button for delete. The Event-annotated handlers send the selected
 * items either to SubmitActivity or to the delete request.
 */
package com.elrarix.yufei.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.LoginActivity;
import com.elrarix.yufei.activity.SubmitActivity;
import com.elrarix.yufei.adapter.CartAdapter1;
import com.elrarix.yufei.adapter.CartAdapter2;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Cartitem;
import com.elrarix.yufei.bean.Goods;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.ret.CartRet;
import com.elrarix.yufei.bean.ret.LikeRet;
import com.elrarix.yufei.util.DoubleTrans;
import com.elrarix.yufei.util.ToastUtil;
import com.elrarix.yufei.widget.MyProgressDialog;
import com.elrarix.yufei.widget.NoScrollGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_getin_order)
public class GetinOrderFragment extends BaseFragment {

    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.go_pay)
    private ImageView gopay;
    @ViewInject(R.id.total_price)
    private TextView total_price;
    @ViewInject(R.id.selectall)
    private ImageView select;
    @ViewInject(R.id.delete)
    private ImageView delete;
    @ViewInject(R.id.handle)
    private TextView handle;
    @ViewInject(R.id.mygood)
    private ListView mygood;
    @ViewInject(R.id.likelist)
    private NoScrollGridView likegrid;

    private CartAdapter1 adapter1;
    private CartAdapter2 adapter2;

    /**
     * Member id of the logged-in user, set in init and sent with the list, delete and suggestion
     * requests.
     */
    private int mid;


    /**
     * Edit-mode state for the handle text: 1 shows the checkout button and "编辑", 2 shows the
     * delete button and "完成".
     */
    int flag = 1;

    private MyProgressDialog dialog;


    /**
     * Attaches an empty argument Bundle, so getArguments() returns non-null.
     */
    public static GetinOrderFragment newInstance() {

        Bundle args = new Bundle();

        GetinOrderFragment fragment = new GetinOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Runs from every onResume, so adapters, listeners and both requests are rebuilt each time the
     * fragment comes back to the foreground.
     */
    private void init() {


        User user = ((Myapplication) getActivity().getApplication()).getLoginUser();


        // Without a login, the login screen opens and the hosting activity finishes, so none of
        // the setup below runs.
        if (null == user) {
            Intent intent = new Intent();
            intent.setClass(getContext(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        } else {
            title.setText("进货单");
            handle.setText("编辑");


            handle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flag == 1) {
                        gopay.setVisibility(View.GONE);
                        delete.setVisibility(View.VISIBLE);
                        handle.setText("完成");
                        flag = 2;
                    } else if (flag == 2) {
                        gopay.setVisibility(View.VISIBLE);
                        delete.setVisibility(View.GONE);
                        handle.setText("编辑");
                        flag = 1;
                    }
                }
            });

            back.setVisibility(View.GONE);

            mid = user.getMid();

            // Created before the requests below are sent, because their onFinished callbacks
            // dismiss it.
            dialog = MyProgressDialog.createDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);

            List<Cartitem> cartitems = new ArrayList<>();

            adapter1 = new CartAdapter1(getActivity(), R.layout.item_cart_layout3, cartitems, mid);
            mygood.setAdapter(adapter1);
            adapter1.setOnGoodsNumChange(new CartAdapter1.OnGoodsNumChange() {
                @Override
                public void onChange() {

                    // Recomputes the total from the adapter on every selection or quantity change
                    // and shows it with DoubleTrans and a ￥ prefix.
                    double price = adapter1.getTotalPrice();
                    total_price.setText("￥" + DoubleTrans.trans(price));

                    // The select-all icon shows as on whenever no row is unselected, which
                    // includes an empty list.
                    if (adapter1.getUnSelectItem().size() > 0) {
                        select.setImageResource(R.mipmap.unselect);
                    } else {
                        select.setImageResource(R.mipmap.select);
                    }
                }
            });

            List<Goods> goodses = new ArrayList<>();
            adapter2 = new CartAdapter2(getActivity(), R.layout.item_cart2_layout, goodses, mid);
            likegrid.setAdapter(adapter2);
            adapter2.setOnAddedToCartListener(new CartAdapter2.OnAddedToCartListener() {
                @Override
                public void onAddedToCart() {
                    // Empties the list at once, then reloads it from the server with type 2, so
                    // the newly added item appears.
                    adapter1.clear();
                    adapter1.notifyDataSetChanged();
                    getcartiem(2);
                }
            });
            getcartiem(1);
            getlike();

            // Starts with select-all off; the change callback may switch it on later.
            select.setImageResource(R.mipmap.unselect);
        }
    }

    @Event(value = R.id.go_pay, type = View.OnClickListener.class)
    private void gopay(View v) {
        // Builds comma-joined pids and nums in the same order, e.g. pids 12 and 30 with quantities
        // 2 and 1 give "12,30" and "2,1".
        List<Cartitem> list = adapter1.getSelectItem();

        StringBuffer pids = new StringBuffer();
        StringBuffer nums = new StringBuffer();

        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                pids.append(list.get(i).getPid());
                nums.append(String.valueOf(list.get(i).getQuantity()));
            } else {
                pids.append("," + list.get(i).getPid());
                nums.append("," + String.valueOf(list.get(i).getQuantity()));
            }
        }

        if (pids.equals("") || pids.equals(null)) {
            ToastUtil.showToast("请选择商品", getActivity());
            return;
        }

        if (nums.equals("") || nums.equals(null)) {
            ToastUtil.showToast("请选择商品", getActivity());
            return;
        }

        double price = adapter1.getTotalPrice();

        // A total of zero or less stops checkout with the choose-goods toast.
        if (price <= 0) {
            ToastUtil.showToast("请选择商品", getActivity());
            return;
        }

        // SubmitActivity receives pids and nums as matching comma-separated strings, and the total
        // as a double extra named price.
        Intent i = new Intent();
        i.setClass(getActivity(), SubmitActivity.class);
        i.putExtra("pids", pids.toString());
        i.putExtra("nums", nums.toString());
        i.putExtra("price", price);
        startActivity(i);
    }

    @Event(value = R.id.delete, type = View.OnClickListener.class)
    private void dodelete(View v) {
        // Captured before the request, so the success callback removes exactly the rows that were
        // sent.
        final List<Cartitem> list = adapter1.getSelectItem();
        if (list.size() <= 0) {
            ToastUtil.showToast("请选择要删除的产品", getActivity());
            return;
        }
        StringBuffer pids = new StringBuffer();

        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                pids.append(list.get(i).getPid());
            } else {
                pids.append("," + list.get(i).getPid());
            }
        }

        RequestParams params = new RequestParams("http://api.shop.example/?api/userdeletecart/YOUR_API_KEY/11/");
        // All selected pids go in one pid parameter, comma-separated, together with the member id.
        params.addParameter("pid", pids);
        params.addParameter("mid", mid);

        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), getActivity());
                } else if (result.getRet() == 1) {
                    ToastUtil.showToast("删除成功", getActivity());
                    // Rows are removed locally only after the server answers ret 1, then the total
                    // is recomputed from the remaining items.
                    for (int i = 0; i < list.size(); i++) {
                        adapter1.remove(list.get(i));
                    }
                    total_price.setText("￥" + DoubleTrans.trans(adapter1.getTotalPrice()));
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
     * Shared by the selectall and select_all views. If any row is unselected, every row is
     * selected; otherwise every row is unselected. The icon and total change only when the adapter
     * call returns true.
     */
    @Event(value = {R.id.selectall, R.id.select_all}, type = View.OnClickListener.class)
    private void doclick(View v) {

        if (adapter1.getUnSelectItem().size() > 0) {
            boolean isall = adapter1.setItemSelected();
            if (isall) {

                double totalprice = adapter1.getTotalPrice();
                total_price.setText("￥" + DoubleTrans.trans(totalprice));

                select.setImageResource(R.mipmap.select);

            }
        } else {
            boolean isall = adapter1.setItemUnSelected();
            if (isall) {
                // After unselecting everything, the total is shown as empty text rather than a
                // zero amount.
                total_price.setText("");
                select.setImageResource(R.mipmap.unselect);
            }
        }

    }


    /**
     * type only marks the caller, 1 for the first load and 2 for a reload after adding a
     * suggestion; both branches dismiss the dialog in the same way.
     */
    private void getcartiem(final int type) {

        String url = "http://api.shop.example/?api/getusercart/YOUR_API_KEY/11/";
        RequestParams params = new RequestParams(url);

        params.addParameter("mid", mid);

        x.http().get(params, new Callback.CommonCallback<CartRet>() {

            @Override
            public void onSuccess(CartRet result) {


                // A null result is reported as a network failure; ret 0 shows the server's message
                // and ret 1 replaces the list.
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), getActivity());
                }
                if (result.getRet() == 1) {
                    // Cleared before addAll, so a reload does not duplicate rows already shown.
                    adapter1.clear();
                    adapter1.addAll(result.getCartlist());

                    adapter1.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // xUtils calls onFinished after success, error or cancellation, so the dialog is
            // dismissed whatever the outcome.
            @Override
            public void onFinished() {
                if (type == 1) {

                    dialog.dismiss();

                } else if (type == 2) {

                    dialog.dismiss();


                }
            }

        });
    }

    /**
     * Requests suggested goods for the member with qu set to 4, and replaces the grid on ret 1.
     */
    private void getlike() {
        String url = "http://api.shop.example/?api/promayuserlike/YOUR_API_KEY/11/";
        RequestParams params = new RequestParams(url);

        params.addParameter("qu", 4);
        params.addParameter("mid", mid);

        x.http().get(params, new Callback.CommonCallback<LikeRet>() {

            @Override
            public void onSuccess(LikeRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), getActivity());
                }
                if (result.getRet() == 1) {
                    // Replaces the earlier suggestions, so repeated init calls do not stack up
                    // duplicates.
                    adapter2.clear();
                    adapter2.addAll(result.getList());
                    adapter2.notifyDataSetChanged();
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
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // init runs after the views were injected in onViewCreated, so its field accesses are
        // bound by this point.
        init();
    }
}
