/*
 * Shows the logged-in user's saved addresses and lets the user pick one to hand back to the caller
 * as an activity result. init binds an empty AddressAdapter to the ListView, then getaddress fills
 * it from the server. The adapter reports deletions and clicks through two listeners set in init.
 * A deletion clears the list and fetches it again, and a click packs the chosen address into the
 * result intent and closes the screen. Without a logged-in user the screen opens LoginActivity
 * instead and closes.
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

@ContentView(R.layout.activity_address)
public class AddressActivity extends BaseActivity {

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
        title.setText("选择地址");
        final User user = ((Myapplication) getApplication()).getLoginUser();
        // No user means no mid to query, so the screen is replaced by the login screen rather than
        // left empty.
        if (user == null) {
            Intent intent = new Intent();
            intent.setClass(AddressActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
       type=getIntent().getIntExtra("type",0);
        // The list starts empty and stays so until the first fetch returns code 1.
        ArrayList<Address> arrayList = new ArrayList<>();
        addressAdapter = new AddressAdapter(AddressActivity.this, R.layout.item_address_layout, arrayList, user.getMid(),type);
        listView.setAdapter(addressAdapter);
        getaddress(user.getMid());
        addressAdapter.setOnAddressDeletedListener(new AddressAdapter.OnAddressDeletedListener() {
            @Override
            public void onAddressDeleted() {
                // Clearing first removes the deleted entry at once, even if the refetch then
                // fails.
                addressAdapter.clear();
                getaddress(user.getMid());
            }
        });
        addressAdapter.setAddressClickListener(new AddressAdapter.OnAddressClickListener() {
            @Override
            public void onAddressClick(Address address) {
                // The caller receives name, mobile, a one-line "detail" address and the address id
                // through setResult with RESULT_OK.
                Intent intent=new Intent();
                intent.putExtra("name",address.getName());
                intent.putExtra("mobile",address.getMobile());
                String streetname="";
                // The street name is optional; it is replaced by an empty string because Java
                // string concatenation turns null into the text "null". Example: province "A",
                // city "B", county "C", no street, detail "D" gives "ABCD".
                if (address.getStreetname()!=null){
                    streetname=address.getStreetname();
                }
                intent.putExtra("detail",address.getProname() +address.getCityname()+address.getCountryname()+streetname+ address.getDetail_address());
                intent.putExtra("id",address.getId());
                //设置回传
                setResult(RESULT_OK, intent);
                finish();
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
                    ToastUtil.showToast("网络连接失败，请稍后再试",AddressActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(),AddressActivity.this);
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
}
