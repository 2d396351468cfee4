/*
 * Lets a logged-in user fill in a new shipping address and post it to the shop backend. The region
 * is picked through four cascading lists: provinces load at start, a province tap fetches its
 * cities, and a city tap fetches its counties. A county tap also fetches streets, but only for the
 * one city name checked below. Each tap resets the levels beneath it in the shared id and name
 * fields. The add button checks those ids and the mobile number, builds an Address and passes it
 * to addaddress, whose reply and the "from" extra decide how the screen closes.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.AreaAdapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Address;
import com.elrarix.yufei.bean.Area;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.ret.CityRet;
import com.elrarix.yufei.bean.ret.CountryRet;
import com.elrarix.yufei.bean.ret.ProvinceRet;
import com.elrarix.yufei.bean.ret.StreetRet;
import com.elrarix.yufei.util.ToastUtil;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 添加地址
 */
@ContentView(R.layout.activity_add_address)
public class AddAddressActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.handle)
    private TextView handle;
    @ViewInject(R.id.et_area)
    private TextView et_area;
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    @ViewInject(R.id.et_detail)
    private EditText et_detail;
    @ViewInject(R.id.de_check)
    private CheckBox checkBox;
    @ViewInject(R.id.fenxiao_list_province)
    private ListView provinceList;
    @ViewInject(R.id.fenxiao_list_city)
    private ListView cityList;
    @ViewInject(R.id.fenxiao_list_county)
    private ListView countyList;
    @ViewInject(R.id.fenxiao_list_street)
    private ListView streetList;
    @ViewInject(R.id.fenxiao_list_area)
    private LinearLayout linear_area;
    @ViewInject(R.id.ll_street)
    private LinearLayout ll_street;
    @ViewInject(R.id.cover)
    private View cover;
    @ViewInject(R.id.area_street)
    private RelativeLayout area_street;
    @ViewInject(R.id.tv_street)
    private TextView tv_street;


    /**
     * One adapter per list level; each is filled by clear plus addAll when its fetch returns ret
     * 1.
     */
    private AreaAdapter provinceAdapter;
    private AreaAdapter cityAdapter;
    private AreaAdapter countyAdapter;
    private AreaAdapter streetAdapter;
    /**
     * Names of the chosen levels, used to build the et_area text and to test whether the street
     * level is required.
     */
    private String province;
    private String city;
    private String county;
    private String street;
    /**
     * Ids of the chosen levels; 0 means nothing is chosen at that level, and the add button needs
     * province, city and county all above 0.
     */
    private int provinceId;
    private int cityId;
    private int countyId;
    private int streetId;
    private int type =1;
    /**
     * Member id of the logged-in user, sent with the new address.
     */
    private int mid;

    private Address address;
    //是否从下单过来取地址的，1是，2代表下单过来的
    private int from=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Runs the login guard, reads the extras and wires every listener over empty adapters. The
     * province fetch comes last, so the lists and adapters already exist when its callback fills
     * them.
     */
    private void init() {
        User user = ((Myapplication) getApplication()).getLoginUser();
        // With no logged-in user the screen opens login and finishes; the return stops the rest of
        // setup, so no listener or request is started.
        if (user==null){
            Intent intent=new Intent();
            intent.setClass(this,LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        et_mobile.setSelection(0);
        mid=user.getMid();
        Intent intent=getIntent();
        // Both extras fall back to defaults when the caller omits them: type becomes 1 and from
        // becomes 0.
        type=intent.getIntExtra("type",1);
        from=intent.getIntExtra("from",0);
        handle.setText("添加");
        title.setText("添加地址");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Checks run in order: region, then mobile length, then street. For example, a
                    // chosen province and city with countyId still 0 shows "请选择地址" and sends
                    // nothing.
                    if (provinceId<=0 || cityId<=0 || countyId<=0){
                        ToastUtil.showToast("请选择地址",AddAddressActivity.this);
                        return;
                    }
                    String mobile = et_mobile.getText().toString().trim();
                    // Only the length is checked, and trim removes only outer spaces, so "138 0000
                    // 0000" has length 13 and is rejected.
                    if (mobile.length() != 11) {
                        ToastUtil.showToast("请输入11位手机号",AddAddressActivity.this);
                        return;
                    }
                    // A street is required only when the city name equals 苏州市; streetId 0 means no
                    // street was picked, and it is set back to 0 on every city or county change.
                    if ("苏州市".equals(city) && streetId==0) {
                        ToastUtil.showToast("请输入街道",AddAddressActivity.this);
                        return;
                    }
                    //检测通过
                    Address newAddress = new Address();
                    newAddress.setMid(mid);
                    // Ids are sent as strings, so an address with no street level is posted with
                    // street "0".
                    newAddress.setProvince(String.valueOf(provinceId));
                    newAddress.setCity(String.valueOf(cityId));
                    newAddress.setCountry(String.valueOf(countyId));
                    newAddress.setStreet(String.valueOf(streetId));
                    newAddress.setDetail_address(et_detail.getText().toString().trim());
                    newAddress.setMid(mid);
                    newAddress.setName(et_name.getText().toString().trim());
                    newAddress.setMobile(et_mobile.getText().toString().trim());
                    // The checkbox maps to is_default 1 when ticked and 0 when not.
                    if (checkBox.isChecked()) {
                        newAddress.setIs_default(1);
                    } else {
                        newAddress.setIs_default(0);
                    }
                    addaddress(newAddress);
                }catch (Exception e){
                    // Any exception while building the address is shown as toast text rather than
                    // ending the activity.
                    ToastUtil.showToast(String.valueOf(e),AddAddressActivity.this);
                }
            }
        });

        ArrayList<Area> provinceArrayList = new ArrayList<>();
        ArrayList<Area> cityArrayList = new ArrayList<>();
        ArrayList<Area> countyArrayList = new ArrayList<>();
        ArrayList<Area> streetArrayList = new ArrayList<>();
        provinceAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, provinceArrayList);
        provinceList.setAdapter(provinceAdapter);
        cityAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, cityArrayList);
        cityList.setAdapter(cityAdapter);
        countyAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, countyArrayList);
        countyList.setAdapter(countyAdapter);
        streetAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, streetArrayList);
        streetList.setAdapter(streetAdapter);

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped Area is read from the adapter, so setSelected below changes the same
                // object the list draws.
                Area areaInfo = (Area) parent.getAdapter().getItem(position);
                // Tapping the province that is already chosen does nothing, so the city list that
                // is already loaded is kept.
                if (areaInfo.getId() == provinceId) {
                    return;
                }
                // The adapter is reset before the tapped item is flagged selected, and then the
                // list is redrawn.
                provinceAdapter.resetData();
                areaInfo.setSelected(true);
                provinceAdapter.notifyDataSetChanged();
                // getcity is asynchronous: the city list keeps its old entries until the reply
                // replaces them, while the fields below change at once.
                getcity(areaInfo.getId());
                province = areaInfo.getName();
                provinceId = areaInfo.getId();
                // A new province voids the chosen city and county, and the county list is emptied
                // so old counties can't be tapped.
                city = null;
                county = null;
                cityId = 0;
                countyId = 0;
                countyAdapter.clear();
                countyAdapter.notifyDataSetChanged();
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area areaInfo = (Area) parent.getAdapter().getItem(position);
                if (cityId == areaInfo.getId()) {
                    return;
                }
                cityAdapter.resetData();
                areaInfo.setSelected(true);
                cityAdapter.notifyDataSetChanged();
                // The county fetch starts here; county and street are then cleared, and the street
                // list is emptied.
                getcountry(areaInfo.getId());
                city = areaInfo.getName();
                cityId = areaInfo.getId();
                county = null;
                countyId = 0;
                streetId = 0;
                streetAdapter.clear();
                streetAdapter.notifyDataSetChanged();
            }
        });
        countyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area areaInfo = (Area) parent.getAdapter().getItem(position);
                if (countyId == areaInfo.getId()) {
                    return;
                }
                countyAdapter.resetData();
                // The street label is cleared because any street shown belonged to the previous
                // county.
                tv_street.setText("");
                areaInfo.setSelected(true);
                countyAdapter.notifyDataSetChanged();
                countyId = areaInfo.getId();
                county = areaInfo.getName();
                streetId=0;
                tv_street.setText("");
                //如果是苏州市,那就开启街道选择
                if ("苏州市".equals(city)) {
                    area_street.setVisibility(View.VISIBLE);
                    getStreet(countyId);
                    ll_street.setVisibility(View.VISIBLE);
                } else {
                    area_street.setVisibility(View.GONE);
                }

                //拼接地址
                if (province == null ) return;
                String area = province + "";
                if(city==null) return;
                if (!city.equals(province))
                    area += city;
                if(county==null) return;
                if (!county.equals(city))
                    area += county;
                et_area.setText(area);
                // The cover and the region panel close only after a full county choice; the street
                // panel opened above stays visible.
                cover.setVisibility(View.GONE);
                linear_area.setVisibility(View.GONE);

            }
        });

        // A street tap stores its id and name, shows the name and closes only the street panel.
        streetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area areaInfo = (Area) parent.getAdapter().getItem(position);
                if (streetId == areaInfo.getId()) {
                    return;
                }
                streetAdapter.resetData();
                areaInfo.setSelected(true);
                streetAdapter.notifyDataSetChanged();
                streetId = areaInfo.getId();
                street = areaInfo.getName();
                tv_street.setText(street);

                cover.setVisibility(View.GONE);
                ll_street.setVisibility(View.GONE);
            }
        });
        // Tapping the dim cover closes both pickers and leaves every choice as it was.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linear_area.setVisibility(View.GONE);
                ll_street.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
            }
        });
        getprovince();
    }

    /**
     * 获取街道
     */
    private void getStreet(int countyId){
        // Sends a GET with the county id as "id". Ret 1 replaces the street list, and null or ret
        // 0 shows a network toast. Any other ret, and any request error, leaves the list as it was
        // with no message.
        RequestParams params = new RequestParams("http://shop.example/?api/getStreetByCountry/YOUR_SITE_KEY/11/");
        params.addParameter("id", countyId);
        x.http().get(params, new Callback.CommonCallback<StreetRet>() {
            @Override
            public void onSuccess(StreetRet result) {
                if (result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",AddAddressActivity.this);
                    return;
                }
                if (result.getRet()==0){
                    ToastUtil.showToast("网络连接失败，请稍后再试",AddAddressActivity.this);
                }else if (result.getRet()==1){
                    streetAdapter.clear();
                    streetAdapter.addAll(result.getStreet());
                    streetAdapter.notifyDataSetChanged();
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
     * Bound to taps on et_area: opens the cover and the region panel, then hides the keyboard
     * through the window of the focused view.
     */
    @Event(type = View.OnClickListener.class, value = R.id.et_area)
    private void show(View view) {
        cover.setVisibility(View.VISIBLE);
        linear_area.setVisibility(View.VISIBLE);
        InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Fetches streets again for the current countyId on each tap, so the list matches the county
     * chosen last, then opens the street panel and hides the keyboard.
     */
    @Event(type = View.OnClickListener.class, value = R.id.tv_street)
    private void click(View view){
        getStreet(countyId);
        cover.setVisibility(View.VISIBLE);
        ll_street.setVisibility(View.VISIBLE);
        InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 获取省份
     */
    private void getprovince() {
        // Takes no parameters. On ret 1 it replaces the province list, which starts the whole
        // cascade.
        RequestParams params = new RequestParams("http://shop.example/?api/getprovince/YOUR_SITE_KEY/11/");
        x.http().get(params, new Callback.CommonCallback<ProvinceRet>() {
            @Override
            public void onSuccess(ProvinceRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",AddAddressActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",AddAddressActivity.this);
                } else if (result.getRet() == 1) {
                    provinceAdapter.clear();
                    provinceAdapter.addAll(result.getProvince());
                    provinceAdapter.notifyDataSetChanged();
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
     * 获取城市
     */
    private void getcity(int province) {
        // Sends the province id as "id"; on ret 1 the reply's city list replaces the city
        // adapter's contents.
        RequestParams params = new RequestParams("http://shop.example/?api/getcitybyprovince/YOUR_SITE_KEY/11/");
        params.addParameter("id", province);
        x.http().get(params, new Callback.CommonCallback<CityRet>() {
            @Override
            public void onSuccess(CityRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",AddAddressActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",AddAddressActivity.this);
                } else if (result.getRet()==1){
                    cityAdapter.clear();
                    cityAdapter.addAll(result.getCitys());
                    cityAdapter.notifyDataSetChanged();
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
     * Posts the address as form fields. mid comes from the activity field, not from the Address
     * object. The reply decides how the screen ends.
     */
    private void addaddress(Address address) {
        RequestParams params = new RequestParams("http://shop.example/?api/adduseraddress/YOUR_SITE_KEY/11/");
        params.addParameter("name", address.getName());
        params.addParameter("mobile", address.getMobile());
        params.addParameter("detail_address", address.getDetail_address());
        params.addParameter("is_default", address.getIs_default());
        params.addParameter("province", address.getProvince());
        params.addParameter("city", address.getCity());
        params.addParameter("country", address.getCountry());
        params.addParameter("street", address.getStreet());
        params.addParameter("mid",mid);
        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",AddAddressActivity.this);
                    return;
                }
                // On ret 0 the server's own message is shown and the screen stays open, so the
                // user can correct the entry and press add again.
                if(result.getRet()==0){
                    ToastUtil.showToast(result.getMsg(),AddAddressActivity.this);
                }else if(result.getRet()==1){
                    //可能是直接添加，也可能是下单界面过来的
                    if(from==1){
                        Intent intent=new Intent();
                        setResult(RESULT_OK,intent);
                        finish();
                    }else if(from==2){
                        ToastUtil.showToast("地址添加成功，请重新提交订单",AddAddressActivity.this);
                        finish();
                    }else {
                        ToastUtil.showToast("添加成功",AddAddressActivity.this);
                        // For a plain add, the 500 ms delay gives the success toast time to show
                        // before the screen finishes with RESULT_OK.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent=new Intent();
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                        },500);
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Unlike the region fetches, a failed post shows the network toast, so the user
                // knows the address was not saved.
                ToastUtil.showToast("网络连接失败，请稍后再试",AddAddressActivity.this);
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
     * 获取区县
     */
    private void getcountry(int cityId) {
        // Sends the city id as "id"; on ret 1 the reply's county list replaces the county
        // adapter's contents.
        RequestParams params = new RequestParams("http://shop.example/?api/getcountrybycity/YOUR_SITE_KEY/11/");
        params.addParameter("id", cityId);
        x.http().get(params, new Callback.CommonCallback<CountryRet>() {
            @Override
            public void onSuccess(CountryRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",AddAddressActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",AddAddressActivity.this);
                } else if (result.getRet() == 1) {
                    countyAdapter.clear();
                    countyAdapter.addAll(result.getCountry());
                    countyAdapter.notifyDataSetChanged();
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
}
