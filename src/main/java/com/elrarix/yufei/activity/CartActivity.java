/*
 * Shows the logged-in member's cart, called the 进货单 (stock order list), with a "you may like"
 * goods grid below it. It sends a visitor with no login to LoginActivity instead. Cart rows live
 * in adapter1, which owns item selection and the total price. Its change listener, the select-all
 * handler and the delete callback keep the total label and select-all icon in step with it.
 * Checkout passes the selected pids, quantities and total to SubmitActivity. Delete posts the
 * selected pids and then drops those rows locally. Adding a liked item, or returning to the
 * screen, reloads the cart from the server.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.yufei.R;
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

@ContentView(R.layout.activity_main2)
public class CartActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private ImageView back;

    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.handle)
    private TextView handle;
    @ViewInject(R.id.selectall)
    private ImageView select;

    @ViewInject(R.id.mygood)
    private ListView mygood;
    @ViewInject(R.id.total_price)
    private TextView total_price;
    /**
     * Backs the cart ListView and holds which rows are selected, so every total and selection
     * query goes through it.
     */
    private CartAdapter1 adapter1;

    @ViewInject(R.id.likelist)
    private NoScrollGridView likegrid;
    /**
     * Backs the recommendation grid; its add-to-cart listener triggers a cart reload so the new
     * item appears.
     */
    private CartAdapter2 adapter2;

    private MyProgressDialog dialog;
    /**
     * Member id of the logged-in user, sent with every cart, delete and recommendation request.
     */
    private int mid;
    @ViewInject(R.id.go_pay)
    private ImageView gopay;

    /**
     * 1 means normal mode with the pay button shown, 2 means edit mode with the delete button
     * shown; the handle click flips between them.
     */
    int flag = 1;



    @ViewInject(R.id.delete)
    private ImageView delete;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();


    }



    private void init() {
        User user = ((Myapplication) getApplication()).getLoginUser();

        if (user == null) {
            Intent intent = new Intent();
            intent.setClass(CartActivity.this, LoginActivity.class);
            startActivity(intent);
            // Finishing and returning here stops the rest of init, which reads the member id from
            // the user and would fail on null.
            this.finish();
            return;
        }

        title.setText("进货单");

        handle.setText("编辑");
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only one of pay and delete is visible at a time, so edit mode cannot start a
                // checkout.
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

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartActivity.this.finish();
            }
        });
        mid = user.getMid();
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        // Both adapters start empty and are filled when their server responses arrive.
        List<Cartitem> items = new ArrayList<Cartitem>();
        adapter1 = new CartAdapter1(this, R.layout.item_cart_layout3, items, mid);
        mygood.setAdapter(adapter1);
        adapter1.setOnGoodsNumChange(new CartAdapter1.OnGoodsNumChange() {
            @Override
            public void onChange() {
                // Runs whenever a quantity or selection changes; the select-all icon shows
                // selected only when no row is left unselected.
                double price = adapter1.getTotalPrice();
                total_price.setText("￥" + DoubleTrans.trans(price));
                if (adapter1.getUnSelectItem().size() > 0) {
                    select.setImageResource(R.mipmap.unselect);
                } else {
                    select.setImageResource(R.mipmap.select);
                }
            }
        });

        List<Goods> likes = new ArrayList<Goods>();
        adapter2 = new CartAdapter2(this, R.layout.item_cart2_layout, likes, mid);
        likegrid.setAdapter(adapter2);
        adapter2.setOnAddedToCartListener(new CartAdapter2.OnAddedToCartListener() {
            @Override
            public void onAddedToCart() {
                // The list is emptied first, so it is blank until the reload replaces it.
                adapter1.clear();
                adapter1.notifyDataSetChanged();
                getcartiem(2);
            }
        });


        // Type 1 is the first load and type 2 a reload; both end by dismissing the progress
        // dialog.
        getcartiem(1);
        getlike();


        // Nothing is selected after loading, so select-all starts unchecked.
        select.setImageResource(R.mipmap.unselect);


    }

    //跳转去结算
    @Event(value = R.id.go_pay, type = View.OnClickListener.class)
    private void gopay(View view) {

        // Pids and quantities are joined in the same order, so the nth quantity belongs to the nth
        // pid; e.g. pid 5 with quantity 2 and pid 9 with quantity 1 give pids "5,9" and nums
        // "2,1".
        List<Cartitem> items = adapter1.getSelectItem();
        StringBuffer pid = new StringBuffer();
        StringBuffer nums = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            if (i == 0) {
                pid.append(items.get(i).getPid());
                nums.append(String.valueOf(items.get(i).getQuantity()));
            } else {
                pid.append("," + items.get(i).getPid());
                nums.append("," + String.valueOf(items.get(i).getQuantity()));
            }
        }
        if (pid.equals("") || pid.equals(null))
        {
            ToastUtil.showToast("请选择商品", this);
            return;
        }
        if (nums.equals("") || nums.equals(null))
        {
            ToastUtil.showToast("请选择商品", this);
            return;
        }

        // A total of zero or less shows a toast instead of opening checkout.
        double price = adapter1.getTotalPrice();

        if (price <= 0) {
            ToastUtil.showToast("请选择商品", this);
            return;
        }

        Intent intent = new Intent();
        intent.setClass(CartActivity.this, SubmitActivity.class);
        intent.putExtra("pids", pid.toString());
        intent.putExtra("nums", nums.toString());

        // The total is passed as a double extra under "price", alongside the pids and nums
        // strings.
        intent.putExtra("price", price);
        startActivity(intent);

    }

    //批量删除
    @Event(value = R.id.delete, type = View.OnClickListener.class)
    private void dodelete(View view) {
        // Declared final so the callback can remove exactly these rows once the server confirms.
        final List<Cartitem> items = adapter1.getSelectItem();

        // With nothing selected, no request is sent.
        if (items.size() <= 0) {
            ToastUtil.showToast("请选择要删除的产品", CartActivity.this);
            return;
        }
        StringBuffer pids = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            if (i == 0) {
                pids.append(items.get(i).getPid());
            } else {
                pids.append("," + items.get(i).getPid());
            }
        }
        String url = "http://shop.example/?api/userdeletecart/YOUR_API_KEY/11/";
        RequestParams params = new RequestParams(url);
        // The selected pids go to the server as one comma-joined string, e.g. "5,9".
        params.addParameter("pid", pids);
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {

                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", CartActivity.this);
                    return;
                }
                // ret 0 shows the server's own message and ret 1 means success; any other value
                // produces no feedback.
                if (result.getRet() == 0) {
                    ToastUtil.showToast( result.getMsg(), CartActivity.this);
                } else if (result.getRet() == 1) {
                    ToastUtil.showToast("删除成功", CartActivity.this);
                    // Rows are removed locally instead of reloading the cart, and the total is
                    // recomputed from what remains.
                    for (int i = 0; i < items.size(); i++) {
                        adapter1.remove(items.get(i));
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

    //全选
    @Event(value = {R.id.selectall, R.id.tab_all}, type = View.OnClickListener.class)
    private void doclick(View view) {

        // Acts as a toggle: if any row is unselected, every row is selected, otherwise every row
        // is cleared. The label and icon change only when the adapter reports that it changed
        // something.
        if (adapter1.getUnSelectItem().size() > 0) {
            if (adapter1.setItemSelected()) {
                double price = adapter1.getTotalPrice();
                total_price.setText("￥" + DoubleTrans.trans(price));
                select.setImageResource(R.mipmap.select);

            }
        } else {
            if (adapter1.setItemUnSelected()) {
                // Clearing the selection leaves the total label empty rather than showing ￥0.
                total_price.setText("");
                select.setImageResource(R.mipmap.unselect);
            }
        }

    }

    /**
     * Fetches the member's cart with a GET request; on ret 1 the whole list is replaced by the
     * server's list.
     */
    private void getcartiem(final int type) {
        String url = "http://shop.example/?api/getusercart/YOUR_API_KEY/11/";
        RequestParams params = new RequestParams(url);
        params.addParameter("mid", mid);

        x.http().get(params, new Callback.CommonCallback<CartRet>() {
            @Override
            public void onSuccess(CartRet ret) {


                if (ret == null) {

                    ToastUtil.showToast("网络连接失败，请稍后再试", CartActivity.this);
                    return;

                }
                if (ret.getRet() == 0)

                {
                    ToastUtil.showToast(ret.getMsg(), CartActivity.this);
                }


                if (ret.getRet() == 1) {

                    // Clearing before addAll keeps repeated reloads from duplicating rows.
                    adapter1.clear();
                    adapter1.addAll(ret.getCartlist());
                    adapter1.notifyDataSetChanged();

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
                // Both load types dismiss the same dialog.
                if (type == 1) {
                    dialog.dismiss();
                } else if (type == 2) {
                    dialog.dismiss();
                }


            }
        });


    }

    /**
     * Fetches recommended goods for this member, sending the qu parameter along with mid.
     */
    private void getlike() {

        String url = "http://shop.example/?api/promayuserlike/YOUR_API_KEY/11/";

        RequestParams params = new RequestParams(url);
        params.addParameter("qu", 4);
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<LikeRet>() {
            @Override
            public void onSuccess(LikeRet ret) {
                if (ret == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", CartActivity.this);
                    return;
                }
                if (ret.getRet() == 0) {
                    ToastUtil.showToast(ret.getMsg(), CartActivity.this);
                }
                if (ret.getRet() == 1) {
                    // Replaces the grid contents wholesale, like the cart reload.
                    adapter2.clear();
                    adapter2.addAll(ret.getList());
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
                // This request and the first cart load both dismiss the dialog, so whichever
                // finishes last closes an already-dismissed dialog.
                dialog.dismiss();

            }
        });
    }



    // 返回时重新读取进货单（下单后商品已移出）
    @Override
    protected void onRestart() {
        super.onRestart();
        // Selection state comes back with the reloaded rows, so the total and select-all icon are
        // reset to the empty state here.
        getcartiem(2);
        total_price.setText("");
        select.setImageResource(R.mipmap.unselect);
    }
}
