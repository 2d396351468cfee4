/*
 * Edits an existing delivery address passed in the launching intent: the form is prefilled from
 * that Address, and the region can be re-picked through four cascading lists (province, city,
 * county, street), each loaded over HTTP for the item chosen one level above. The selected ids
 * live in the fields provinceId, cityId, countyId and streetId, which the list click handlers and
 * the save button share; choosing a higher level resets the ids below it. Saving builds a fresh
 * Address from those ids and the form text, keeps the original id, and posts it; on success the
 * activity returns RESULT_OK after a short delay. The street level appears only when the chosen
 * city name is "苏州市", and in that case a street must be picked before saving.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**收货地址
 */
@ContentView(R.layout.activity_add_address)
public class ChangeAddressActivity extends BaseActivity {

    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    /**
     * Shows the region as one concatenated string; tapping the a_address row opens the picker
     * panel.
     */
    @ViewInject(R.id.et_area)
    private TextView et_area;
    @ViewInject(R.id.et_detail)
    private EditText et_detail;
    @ViewInject(R.id.fenxiao_list_province)
    private ListView provinceList;
    @ViewInject(R.id.fenxiao_list_city)
    private ListView cityList;
    @ViewInject(R.id.fenxiao_list_county)
    private ListView countyList;
    @ViewInject(R.id.fenxiao_list_street)
    private ListView streetList;
    /**
     * Panel holding the region lists; it is opened together with cover and closed by a tap on
     * cover or by completing a county pick.
     */
    @ViewInject(R.id.fenxiao_list_area)
    private LinearLayout linear_area;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.handle)
    private TextView handle;
    /**
     * Overlay shown while a picker panel is open; tapping it closes both panels without changing
     * any selection.
     */
    @ViewInject(R.id.cover)
    private View cover;
    @ViewInject(R.id.de_check)
    private CheckBox checkBox;
    /**
     * Street picker panel, opened separately from linear_area.
     */
    @ViewInject(R.id.ll_street)
    private LinearLayout ll_street;
    /**
     * Row showing the chosen street; it is visible only when the selected city is "苏州市".
     */
    @ViewInject(R.id.area_street)
    private RelativeLayout area_street;
    @ViewInject(R.id.tv_street)
    private TextView tv_street;


    private AreaAdapter provinceAdapter;
    private AreaAdapter cityAdapter;
    private AreaAdapter countyAdapter;
    private AreaAdapter streetAdapter;
    /**
     * Backs streetAdapter; unlike the other three lists it is a field, created with the activity.
     */
    private List<Area> streets=new ArrayList<>();


    /**
     * Selected region ids, seeded from the address being edited and overwritten by list clicks; 0
     * means nothing is chosen, and save rejects a province, city or county id of 0 or below.
     */
    private int provinceId;
    private int cityId;
    private int countyId;
    private int streetId;
    private int type=1;
    private int from = 0;


    /**
     * Names of the levels picked in this screen, null until a list item is clicked; they build the
     * et_area text, and city drives the "苏州市" checks.
     */
    private String province;
    private String city;
    private String county;
    private String street;
    /**
     * Last province clicked in the list, used only to ignore a repeat click; it starts at 0, so
     * the first click on any province with a nonzero id reloads its cities, even if that is the
     * address's own province.
     */
    private int mProvinceId;
    /**
     * Member id of the logged-in user, copied onto the Address built on save.
     */
    private int mid;

    /**
     * Supplies the prefill values and the id sent with the update.
     */
    private Address address;//传过来的address


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init() {
        // Without a logged-in user, the code opens the login screen and closes this one, returning
        // before any view is wired.
        Myapplication app = (Myapplication) getApplication();
        User user = app.getLoginUser();
        if (user == null) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        mid=user.getMid();

        Intent intent = getIntent();
        from = intent.getIntExtra("from",0);
        // Precondition: the caller passes an Address under the key "address", because its getters
        // are called directly below.
        address= (Address) intent.getSerializableExtra("address");


        handle.setText("保存");
        title.setText("修改地址");


        et_name.setText(address.getName());
        et_mobile.setText(address.getMobile());
        et_detail.setText(address.getDetail_address());
        if(address.getIs_default()==1){
            checkBox.setChecked(true);
        }
        // The stored region ids must be numeric strings; Integer.valueOf throws
        // NumberFormatException here, and these parses are not inside a try.
        provinceId = Integer.valueOf(address.getProvince());
        cityId= Integer.valueOf(address.getCity());
        countyId= Integer.valueOf(address.getCountry());
        // The street name and id are read only when a street name is present; an unparseable
        // street id is just logged, so streetId stays 0.
        String streetmName="";
        if (address.getStreetname()!=null){
            streetmName=address.getStreetname();
            String streetId_str=address.getStreet();
            if (streetId_str!=null){
                try{
                    streetId=Integer.valueOf(streetId_str);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
        // Names are joined without separators, for example "江苏省" + "苏州市" + "姑苏区" + "" gives
        // "江苏省苏州市姑苏区" when there is no street.
        et_area.setText(address.getProname()+address.getCityname()+address.getCountryname()+streetmName);
        //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //提交
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    // Any exception thrown while building the request is caught below and shown as
                    // its toString in a toast.
                    if (provinceId<=0||cityId<=0||countyId<=0){
                        ToastUtil.showToast("请选择地址",ChangeAddressActivity.this);
                        return;
                    }
                    // city is only set by a click in the city list, so this street requirement
                    // applies once a city is picked here.
                    if ("苏州市".equals(city)&&streetId==0){
                        ToastUtil.showToast("请输入街道",ChangeAddressActivity.this);
                        return;
                    }


                    // A new Address is built instead of changing the one passed in; this local
                    // hides the field, which is reached below through
                    // ChangeAddressActivity.this.address.
                    Address address=new Address();
                    address.setMid(mid);
                    address.setProvince(String.valueOf(provinceId));
                    address.setCity(String.valueOf(cityId));
                    address.setCountry(String.valueOf(countyId));
                    // If no street was chosen, the street is sent as "0".
                    address.setStreet(String.valueOf(streetId));
                    address.setDetail_address(et_detail.getText().toString().trim());
                    address.setMid(mid);
                    address.setName(et_name.getText().toString().trim());
                    address.setMobile(et_mobile.getText().toString().trim());
                    if (checkBox.isChecked()){
                        address.setIs_default(1);
                    }else {
                        address.setIs_default(0);
                    }
                    // Keeps the server-side id so the update targets the original record.
                    address.setId(ChangeAddressActivity.this.address.getId());


                    changeadd(address);
                }catch (Exception e){
                    ToastUtil.showToast(String.valueOf(e),ChangeAddressActivity.this);
                }


            }
        });

        // The province, city and county lists start empty; getprovince at the end of init fills
        // the first list, and each click fills the next one.
        List<Area> provices = new ArrayList<>();
        List<Area> cities = new ArrayList<>();
        List<Area> countys = new ArrayList<>();
        provinceAdapter = new AreaAdapter(this,R.layout.listitem_options_layout,provices);
        provinceList.setAdapter(provinceAdapter);
        cityAdapter = new AreaAdapter(this,R.layout.listitem_options_layout,cities);
        cityList.setAdapter(cityAdapter);
        countyAdapter = new AreaAdapter(this,R.layout.listitem_options_layout,countys);
        countyList.setAdapter(countyAdapter);
        streetAdapter=new AreaAdapter(this, R.layout.listitem_options_layout,streets);
        streetList.setAdapter(streetAdapter);



        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area areaInfo = (Area) parent.getAdapter().getItem(position);
                // A repeat click on the current province returns early, so cities are not reloaded
                // and lower picks are not cleared.
                if (areaInfo.getId() == mProvinceId) {
                    return;
                }
                // The clicked Area is flagged selected only after the adapter reset, then the list
                // is redrawn.
                provinceAdapter.resetData();
                areaInfo.setSelected(true);
                provinceAdapter.notifyDataSetChanged();
                // The request is asynchronous, so the fields below are set before its response
                // replaces the city list.
                getcity(areaInfo.getId());
                province = areaInfo.getName();
                provinceId = areaInfo.getId();
                mProvinceId = provinceId;

                // Lower levels are reset; the county list is emptied now, while the city list is
                // replaced when getcity answers.
                city = null;
                county = null;cityId = 0;countyId = 0;
                countyAdapter.clear();
                countyAdapter.notifyDataSetChanged();
            }
        });

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area areaInfo = (Area) parent.getAdapter().getItem(position);
                // A repeat click on the current city is ignored.
                if (cityId == areaInfo.getId()) {
                    return;
                }
                cityAdapter.resetData();
                areaInfo.setSelected(true);
                cityAdapter.notifyDataSetChanged();
                getcountry(areaInfo.getId());
                city = areaInfo.getName();
                cityId = areaInfo.getId();
                // Picking a city clears the county and street selections; the street list is
                // emptied now, and the county list is replaced by the getcountry response.
                county = null;countyId = 0;
                streetId=0;
                streetAdapter.clear();
                streetAdapter.notifyDataSetChanged();
            }
        });

        countyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area areaInfo = (Area) parent.getAdapter().getItem(position);
                // A repeat click on the current county is ignored.
                if (countyId == areaInfo.getId()) {
                    return;
                }
                countyAdapter.resetData();
                areaInfo.setSelected(true);
                countyAdapter.notifyDataSetChanged();
                countyId = areaInfo.getId();
                county = areaInfo.getName();
                // Any earlier street choice becomes invalid under a new county, so its id and
                // shown name are cleared.
                streetId = 0;
                tv_street.setText("");

                // For "苏州市" the street row is shown, streets for this county are fetched, and the
                // street panel opens right away.
                if ("苏州市".equals(city)){
                    area_street.setVisibility(View.VISIBLE);
                    getStreet(countyId);
                    ll_street.setVisibility(View.VISIBLE);
                }else {
                    area_street.setVisibility(View.GONE);
                }

                // Returns early if any name is still null, leaving et_area and the panels as they
                // are; this happens when a level was not picked in this screen.
                if (province==null)
                    return;
                String addr = "" + province;
                if (city==null)
                    return;
                // A level is skipped when its name equals its parent's; for example province
                // "北京市", city "北京市", county "东城区" gives "北京市东城区".
                if (!city.equals(province)) {
                    addr += city;
                }
                if (county==null)
                    return;
                if (!county.equals(city)) {
                    addr += county;
                }
                // The region text and panel closing happen only once all three names are known.
                et_area.setText(addr);
                cover.setVisibility(View.GONE);
                linear_area.setVisibility(View.GONE);
            }
        });        //街道
        streetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area areaInfo= (Area) parent.getAdapter().getItem(position);
                // A repeat click on the current street is ignored.
                if (streetId==areaInfo.getId()){
                    return;
                }
                streetAdapter.resetData();
                areaInfo.setSelected(true);
                streetAdapter.notifyDataSetChanged();
                streetId=areaInfo.getId();
                street=areaInfo.getName();


                // The street name goes only to tv_street; et_area keeps the province, city and
                // county text.
                tv_street.setText(street);
                cover.setVisibility(View.GONE);
                ll_street.setVisibility(View.GONE);
            }
        });
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linear_area.setVisibility(View.GONE);
                ll_street.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
            }
        });
        // Called last, after all four adapters exist, because the response handler fills
        // provinceAdapter.
        getprovince();
    }

    /**
     * Loads the streets of county cid; ret 1 replaces the street list, while a null result or ret
     * 0 shows a network toast, and transport errors are silent.
     */
    private void getStreet(int cid){

        String url="http://mall.example/?api/getStreetByCountry/YOUR_SHOP_ID/11/";
        RequestParams params=new RequestParams(url);
        params.addParameter("id",cid);
        x.http().get(params, new Callback.CommonCallback<StreetRet>() {
            @Override
            public void onSuccess(StreetRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",ChangeAddressActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",ChangeAddressActivity.this);
                } else if (result.getRet() == 1) {
                    //更新adapter
                    streetAdapter.clear();
                    streetAdapter.addAll(result.getStreet());
                    streetAdapter.notifyDataSetChanged();
                    Log.e("--->", "onSuccess: "+result.getStreet() );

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
     * Opens the region panel and its overlay, then hides the soft keyboard from the focused view.
     */
    @Event(value = R.id.a_address, type = View.OnClickListener.class)
    private void show(View view){

        cover.setVisibility(View.VISIBLE);
        linear_area.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
    }
    //点击显示街道列表
    @Event(value = R.id.tv_street,type = View.OnClickListener.class)
    private void click(View view){
        //根据区县来显示街道列表
        getStreet(countyId);

        // Streets are fetched again for the current countyId each time the street row is tapped,
        // so the list follows the latest county pick.
        cover.setVisibility(View.VISIBLE);
        ll_street.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
    }

    //获取省
    private void getprovince(){
        // Loads all provinces with no parameters; on ret 1 the province list is replaced, and
        // errors show nothing.
        RequestParams params = new RequestParams("http://mall.example/?api/getprovince/YOUR_SHOP_ID/11/");

        x.http().get(params, new Callback.CommonCallback<ProvinceRet>() {
            @Override
            public void onSuccess(ProvinceRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",ChangeAddressActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",ChangeAddressActivity.this);
                } else if (result.getRet() == 1) {
                    //更新adapter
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
    //获取城市地址
    private void getcity(int pid) {
        // Loads the cities of province pid into cityAdapter on ret 1; a null result or ret 0 gives
        // a toast.
        RequestParams params = new RequestParams("http://mall.example/?api/getcitybyprovince/YOUR_SHOP_ID/11/");
        params.addParameter("id", pid);

        x.http().get(params, new Callback.CommonCallback<CityRet>() {
            @Override
            public void onSuccess(CityRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",ChangeAddressActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",ChangeAddressActivity.this);
                } else if (result.getRet() == 1) {
                    //更新adapter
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

    //修改收货地址
    private void changeadd(Address address){

        // Posts the edited fields as string ids and is_default as 0 or 1, together with the record
        // id taken from the original address.
        RequestParams params = new RequestParams("http://mall.example/?api/updateuseraddress/YOUR_SHOP_ID/11/");
        params.addParameter("name",address.getName());
        params.addParameter("mobile",address.getMobile());
        params.addParameter("detail_address",address.getDetail_address());
        params.addParameter("is_default",address.getIs_default());
        params.addParameter("province",address.getProvince());
        params.addParameter("city",address.getCity());
        params.addParameter("country",address.getCountry());
        params.addParameter("street",address.getStreet());//街道id
        params.addParameter("id",address.getId());//id
        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",ChangeAddressActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    // On ret 0 the server's own message is shown and the screen stays open.
                    ToastUtil.showToast(result.getMsg(),ChangeAddressActivity.this);
                } else if (result.getRet() == 1) {
                    ToastUtil.showToast("修改成功",ChangeAddressActivity.this);
                    // The Handler is created on the main thread in this callback; finish runs 500
                    // ms later with RESULT_OK and an empty result intent.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent  intent = new Intent();
                            setResult(RESULT_OK,intent);
                            finish();

                        }
                    },500);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the save request reports transport errors; the region loads ignore them.
                ToastUtil.showToast("网络连接失败，请稍后再试",ChangeAddressActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //获取区县
    private void getcountry(int cid){
        // Loads the counties of city cid into countyAdapter on ret 1, with the same null and ret 0
        // toasts as the other loads.
        RequestParams params = new RequestParams("http://mall.example/?api/getcountrybycity/YOUR_SHOP_ID/11/");
        params.addParameter("id",cid);


        x.http().get(params, new Callback.CommonCallback<CountryRet>() {
            @Override
            public void onSuccess(CountryRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",ChangeAddressActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",ChangeAddressActivity.this);
                } else if (result.getRet() == 1) {
                    //更新adapter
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
