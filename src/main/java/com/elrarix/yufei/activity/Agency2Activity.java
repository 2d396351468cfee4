/*
 * Collects a name, a mobile number and a three-level province/city/county choice, then submits
 * them as an agent application over HTTP. Provinces are loaded when the screen opens. Picking a
 * province fetches its cities, and picking a city fetches its counties. Picking a county writes a
 * combined label into et_area and hides the picker overlay. The ids chosen along the way are
 * shared state: each deeper level is reset when a higher one changes, and submission is refused
 * until all three are positive.
 */
package com.elrarix.yufei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.elrarix.yufei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_agency2)
public class Agency2Activity extends BaseActivity {
	@ViewInject(R.id.a_title)
	private TextView title;
	@ViewInject(R.id.a_back)
	private ImageView back;
	@ViewInject(R.id.handle)
	private TextView handle;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_mobile)
	private EditText et_mobile;
	@ViewInject(R.id.et_area)
	private TextView et_area;
	/**
	 * Member id of the logged-in user, copied in init and sent with the submission.
	 */
	private int mid;
	@ViewInject(R.id.cover)
	private View cover;
	@ViewInject(R.id.fenxiao_list_area)
	private LinearLayout linear_area;
	@ViewInject(R.id.fenxiao_list_province)
	private ListView provinceList;
	@ViewInject(R.id.fenxiao_list_city)
	private ListView cityList;
	@ViewInject(R.id.fenxiao_list_county)
	private ListView countyList;

	/**
	 * Zero means "not chosen"; the submit handler requires all three to be greater than zero.
	 */
	private int provinceId;
	private int cityId;
	private int countyId;
	/**
	 * Names of the picked areas, used only to build the label shown in et_area.
	 */
	private String province;
	private String city;
	private String county;

	private AreaAdapter provinceAdapter;
	private AreaAdapter cityAdapter;
	private AreaAdapter countyAdapter;

	private Address address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.init();
	}

	private void init() {
		User user = ((Myapplication) getApplication()).getLoginUser();
		// Without a logged-in user the screen closes before any listener is wired or any request
		// is sent.
		if (user == null) {
			ToastUtil.showToast("请登录", Agency2Activity.this);
			finish();
			return;
		}
		this.mid = user.getMid();
		this.handle.setText("提交");
		this.title.setText("成为服务商");
		this.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.handle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guard that keeps incomplete addresses from being submitted, for example after a
				// new province is picked and cityId and countyId are back at 0.
				if (provinceId <= 0 || cityId <= 0 || countyId <= 0) {
					ToastUtil.showToast("请选择地址", Agency2Activity.this);
					return;
				}
				try {
					Address address = new Address();
					address.setMid(mid);
					// Ids go to the request as decimal strings, e.g. 12 becomes "12".
					address.setProvince(provinceId + "");
					address.setCity(cityId + "");
					address.setCountry(countyId + "");
					address.setMid(mid);
					address.setName(et_name.getText().toString().trim());
					address.setMobile(et_mobile.getText().toString().trim());

					addaddress(address);
				} catch (Exception e) {
					// Any exception thrown while building or sending is shown to the user as its
					// toString text.
					ToastUtil.showToast(e + "", Agency2Activity.this);
				}
			}
		});
		// All three lists start empty and are filled only by the network callbacks below.
		List<Area> pro = new ArrayList<Area>();
		List<Area> cityData = new ArrayList<Area>();
		List<Area> countyData = new ArrayList<Area>();
		this.provinceAdapter = new AreaAdapter(Agency2Activity.this,
				R.layout.listitem_options_layout, pro);
		this.provinceList.setAdapter(provinceAdapter);
		this.cityAdapter = new AreaAdapter(Agency2Activity.this,
				R.layout.listitem_options_layout, cityData);
		this.cityList.setAdapter(cityAdapter);
		this.countyAdapter = new AreaAdapter(Agency2Activity.this,
				R.layout.listitem_options_layout, countyData);
		this.countyList.setAdapter(countyAdapter);
		this.provinceList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Area areaP = (Area) parent.getAdapter()
								.getItem(position);
						// Tapping the already selected province returns early, so no new city
						// request is made and the city and county choices are kept.
						if (areaP.getId() == provinceId) {
							return;
						}
						// resetData is called before the tapped item is flagged, and
						// notifyDataSetChanged redraws the list with the new selection.
						provinceAdapter.resetData();
						areaP.setSelected(true);
						provinceAdapter.notifyDataSetChanged();
						// The city request is asynchronous; the city list keeps its old entries
						// until the response replaces them.
						getcity(areaP.getId());
						province = areaP.getName();
						provinceId = areaP.getId();

						// A new province invalidates the lower levels, so their names and ids are
						// cleared and the county list is emptied at once.
						city = null;
						county = null;
						cityId = 0;
						countyId = 0;
						countyAdapter.clear();
						countyAdapter.notifyDataSetChanged();
					}
				});
		this.cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Area areaP = (Area) parent.getAdapter().getItem(position);
				if (cityId == areaP.getId()) {
					return;
				}
				cityAdapter.resetData();
				areaP.setSelected(true);
				cityAdapter.notifyDataSetChanged();
				// Same pattern one level down: fetch the counties of this city and forget any
				// earlier county.
				getcountry(areaP.getId());
				city = areaP.getName();
				cityId = areaP.getId();
				county = null;
				countyId = 0;
			}
		});
		this.countyList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Area areaP = (Area) parent.getAdapter().getItem(position);
						if (countyId == areaP.getId()) {
							return;
						}
						countyAdapter.resetData();
						areaP.setSelected(true);
						countyAdapter.notifyDataSetChanged();
						countyId = areaP.getId();
						county = areaP.getName();
						// The label skips repeated names. For example, province "X", city "X",
						// county "Y" gives "XY", and province "X", city "Z", county "Y" gives
						// "XZY". A null name at any level returns early, leaving the picker open.
						String area = "";
						if (province == null) {
							return;
						}
						area = area + province;
						if (city == null) {
							return;
						}
						if (!city.equals(province)) {
							area = area + city;
						}
						if (county == null) {
							return;
						}
						if (!county.equals(city)) {
							area = area + county;
						}

						// The overlay and panel close only after a complete label is built.
						et_area.setText(area);
						cover.setVisibility(View.GONE);
						linear_area.setVisibility(View.GONE);
					}
				});
		// Tapping the dim cover closes the picker without changing any selection.
		this.cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linear_area.setVisibility(View.GONE);
				cover.setVisibility(View.GONE);
			}
		});
		// Starts the chain by loading the top level of the picker.
		this.getprovince();
	}

	/**
	 * 选择地址
	 */
	@Event(value = R.id.et_area, type = View.OnClickListener.class)
	private void show(View v) {
		// Hides the soft keyboard of the focused view's window before the picker opens, so it does
		// not cover the lists.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		this.cover.setVisibility(View.VISIBLE);
		this.linear_area.setVisibility(View.VISIBLE);
	}

	/**
	 * 添加地址
	 */
	private void addaddress(final Address address) {
		// Sends the application as a GET request; mid is taken from the activity field rather than
		// from the address argument.
		RequestParams param = new RequestParams("http://api.example/?api/wanttobeagent/YOUR_API_KEY/11/");
		param.addParameter("name", address.getName());
		param.addParameter("mobile", address.getMobile());
		param.addParameter("province", address.getProvince());

		param.addParameter("city", address.getCity());
		param.addParameter("country", address.getCountry());
		param.addParameter("mid", this.mid);
		x.http().get(param, new Callback.CommonCallback<Result>() {
			@Override
			public void onSuccess(Result result) {
				if (result == null) {
					ToastUtil.showToast("网络连接失败，请稍后再试", Agency2Activity.this);
					return;
				}
				// ret 0 shows the server's message; ret 1 opens the success screen and closes this
				// one. Other values do nothing.
				if (result.getRet() == 0) {
					ToastUtil.showToast(result.getMsg(), Agency2Activity.this);
				} else if (result.getRet() == 1) {
					ToastUtil.showToast("提交成功", Agency2Activity.this);
					Intent intent = new Intent();
					intent.setClass(Agency2Activity.this,
							SubmitSuccessActivity.class);
					startActivity(intent);
					finish();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
			}

			@Override
			public void onCancelled(CancelledException e) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 获得省级
	 */
	private void getprovince() {
		// Fills the province list. On ret 1 the adapter's contents are replaced; on ret 0 or a
		// null body, only a toast is shown.
		RequestParams param = new RequestParams("http://api.example/?api/getprovince/YOUR_API_KEY/11/");
		x.http().get(param, new Callback.CommonCallback<ProvinceRet>() {
			@Override
			public void onSuccess(ProvinceRet provinceRet) {
				if (provinceRet == null) {
					ToastUtil.showToast("网络连接失败，请稍后再试", Agency2Activity.this);
					return;
				}
				if (provinceRet.getRet() == 0) {
					ToastUtil.showToast("网络连接失败，请稍后再试", Agency2Activity.this);
				} else if (provinceRet.getRet() == 1) {
					provinceAdapter.clear();
					provinceAdapter.addAll(provinceRet.getProvince());
					provinceAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {

			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * 获得二级地址
	 */
	private void getcity(int id) {
		// Fetches the cities of the province with this id and replaces the city list's contents on
		// ret 1.
		RequestParams param = new RequestParams("http://api.example/?api/getcitybyprovince/YOUR_API_KEY/11/");
		param.addParameter("id", id);
		x.http().get(param, new Callback.CommonCallback<CityRet>() {
			@Override
			public void onSuccess(CityRet cityRet) {
				if (cityRet == null) {
					ToastUtil.showToast("网络连接失败，请稍后再试", Agency2Activity.this);
					return;
				}
				if (cityRet.getRet() == 0) {
					ToastUtil.showToast("网络连接失败，请稍后再试", Agency2Activity.this);
				} else if (cityRet.getRet() == 1) {
					cityAdapter.clear();
					cityAdapter.addAll(cityRet.getCitys());
					cityAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {

			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * 获得三级地址
	 */
	private void getcountry(int id) {
		// Fetches the counties of the city with this id and replaces the county list's contents on
		// ret 1.
		RequestParams param = new RequestParams("http://api.example/?api/getcountrybycity/YOUR_API_KEY/11/");
		param.addParameter("id", id);
		x.http().get(param, new Callback.CommonCallback<CountryRet>() {
			@Override
			public void onSuccess(CountryRet countryRet) {
				if (countryRet == null) {
					ToastUtil.showToast("网络连接失败，请稍后再试", Agency2Activity.this);
					return;
				}
				if (countryRet.getRet() == 0) {
					ToastUtil.showToast("网络连接失败，请稍后再试", Agency2Activity.this);
				} else if (countryRet.getRet() == 1) {
					countyAdapter.clear();
					countyAdapter.addAll(countryRet.getCountry());
					countyAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {

			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
}
