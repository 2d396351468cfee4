/*
 * Address management screen: it lists the logged-in user's saved addresses and offers an add
 * action in the title bar. Unlike the picker screen, it registers only a deletion listener on the
 * adapter, so no address is handed back to a caller. init wires the back and add buttons, creates
 * the adapter and starts the getaddress fetch. A deletion clears the list and fetches it again.
 * The add action opens AddAddressActivity for a result, and onActivityResult runs init again for
 * that request so the list reflects the new address.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.AddressAdapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Address;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.ret.AddressListRet;
import com.elrarix.yufei.util.ToastUtil;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_address2)
public class AddressActivity2 extends BaseActivity {

    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;

    @ViewInject(R.id.addresslistview)
    private ListView listView;
    private AddressAdapter addressAdapter;
    /**
     * Mode read from the "type" extra, default 0, and passed unchanged to the adapter.
     */
    private int type=0;
    @ViewInject(R.id.handle)
    private TextView handle;
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("我的地址");

        handle.setText("添加");

        // The add listener is set before the login check, so it is wired even when the screen is
        // about to close for lack of a user.
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AddressActivity2.this, AddAddressActivity.class);
                // The "from" extra of 3 identifies this caller to AddAddressActivity; request code
                // 1 is the one onActivityResult reacts to.
                intent.putExtra("from", 3);
                startActivityForResult(intent, 1);
            }
        });


        final User user = ((Myapplication) getApplication()).getLoginUser();
        // No user means no mid to query, so the login screen opens and this one closes.
        if (user == null) {
            Intent intent = new Intent();
            intent.setClass(AddressActivity2.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        mid=user.getMid();
        type=getIntent().getIntExtra("type",0);
        ArrayList<Address> arrayList = new ArrayList<>();
        addressAdapter = new AddressAdapter(AddressActivity2.this, R.layout.item_address_layout, arrayList, user.getMid(),type);
        listView.setAdapter(addressAdapter);
        getaddress(user.getMid());
        // After a deletion the list is cleared and fetched again, so it always mirrors the server.
        addressAdapter.setOnAddressDeletedListener(new AddressAdapter.OnAddressDeletedListener() {
            @Override
            public void onAddressDeleted() {
                addressAdapter.clear();
                getaddress(user.getMid());
            }
        });


    }

    //查询地址
    private void getaddress(int mid) {
        // Fetches all addresses for the given mid with a GET and, on code 1, replaces the adapter
        // contents.
        RequestParams params = new RequestParams("http://api.shop.example/?api/getuseraddress/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<AddressListRet>() {
            @Override
            public void onSuccess(AddressListRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",AddressActivity2.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(),AddressActivity2.this);
                } else if (result.getRet() == 1) {
                    // Clear before addAll so a repeated fetch replaces the list instead of
                    // appending duplicates.
                    addressAdapter.clear();
                    addressAdapter.addAll(result.getAddress());
                    addressAdapter.notifyDataSetChanged();
                }
            }

            // Errors are ignored, so the list keeps whatever it showed before.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any return from the add screen triggers a reload, whatever the resultCode, so backing
        // out without saving also refetches; init builds a new adapter, sets its listeners again
        // and fetches the list again.
        if (requestCode==1){
            init();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
