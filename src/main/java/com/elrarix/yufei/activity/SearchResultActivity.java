/*
 * Shows a paged grid of goods for the search term, brand, series or top-level id passed in by the
 * starting intent. It adds price, sales and profit sort toggles and a filter panel for brand and
 * price range. Every load goes through getresult, which posts the current filters and page number
 * with xUtils and, in its callback, fills the brand grid and appends or replaces goods. getresult
 * and the SmartRefreshLayout listeners share newsQueryPage and loadMore: a page that returns goods
 * moves the page on and allows the next load-more, and an empty or rejected reply stops it. A
 * scroll listener shows a back-to-top button once the view is scrolled 400 pixels or more.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.BrandAdapter2;
import com.elrarix.yufei.adapter.ResultAdapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Brand;
import com.elrarix.yufei.bean.Goods;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.ret.SearchResultRet;
import com.elrarix.yufei.util.ToastUtil;
import com.elrarix.yufei.widget.ClearEditText;
import com.elrarix.yufei.widget.NoScrollGridView;
import com.elrarix.yufei.widget.SmartScrollView;
import com.elrarix.yufei.zxing.android.CaptureActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 搜索结果页面
 */
@ContentView(R.layout.activity_search_result)
public class SearchResultActivity extends BaseActivity {
    /**
     * Extra keys read from the scanner's result intent in onActivityResult.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    /**
     * onActivityResult handles only results that carry this request code.
     */
    private static final int REQUEST_CODE_SCAN = 0x0000;
    /**
     * Request kinds for getresult. INIT empties the list at once and restarts at page 1. REFRESH
     * also restarts at page 1 but keeps the old goods until the reply arrives. LOAD_MORE asks for
     * the next page.
     */
    private static final int INIT = 1;
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    @ViewInject(R.id.search)
    private ClearEditText search;

    @ViewInject(R.id.price_img)
    private ImageView price_img;
    @ViewInject(R.id.price_txt)
    private TextView price_txt;

    @ViewInject(R.id.sale_img)
    private ImageView sale_img;
    @ViewInject(R.id.sale_txt)
    private TextView sale_txt;

    @ViewInject(R.id.profit_img)
    private ImageView profit_img;
    @ViewInject(R.id.profit_txt)
    private TextView profit_txt;

    @ViewInject(R.id.brand_grid)
    private GridView brandgrid;

    @ViewInject(R.id.result_list)
    private NoScrollGridView list;
    @ViewInject(R.id.smart_layout)
    private SmartRefreshLayout smartRefreshLayout;
    @ViewInject(R.id.smart_layout2)
    private SmartScrollView smartScrollView;
    @ViewInject(R.id.cover)
    private View cover;
    @ViewInject(R.id.screen_lin)
    private LinearLayout screen_lin;

    @ViewInject(R.id.low_price)
    private EditText low_price;
    @ViewInject(R.id.high_price)
    private EditText high_price;

    @ViewInject(R.id.sure)
    private TextView sure;
    @ViewInject(R.id.reset)
    private TextView reset;
    @ViewInject(R.id.toup)
    private ImageView toup;
    private ResultAdapter adapter;
    private BrandAdapter2 brandAdapter2;
    /**
     * Id of the logged-in user, or 0 when nobody is logged in; it is handed to ResultAdapter.
     */
    private int mid;
    /**
     * Brand filter; it is set to "0" when the intent gives none or an empty one. It is sent as
     * brand, or as top_id when mPage is nonzero.
     */
    private String brand = new String();
    private boolean loadMore = false;
    /**
     * Next page to request. It starts at 1, INIT and REFRESH set it back to 1, and each reply that
     * has goods adds 1.
     */
    private int newsQueryPage = 1;
    /**
     * Sort directions: 0 default, 1 ascending, 2 descending. After a sort tap in select, only the
     * tapped one can be nonzero.
     */
    private int pricetype = 0;
    private int saletype = 0;
    private int protype = 0;
    private String key ="";
    /**
     * Taken from the intent's "page" extra, default 0. When it is nonzero, the request sends only
     * top_id and drops every other filter.
     */
    private int mPage;
    private int series;
    /**
     * Trimmed price range text. It stays empty until the confirm button is pressed and is sent as
     * typed, with no number check.
     */
    private String lowprice ="";
    private String highprice ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        key = intent.getStringExtra("key");
        brand = intent.getStringExtra("brand");
        mPage = intent.getIntExtra("page",0);
        series = intent.getIntExtra("series",0);
        if(brand ==null || brand.equals("")){
            brand = "0";
        }
        search.setText(key);

        // Tapping the search field does not edit here; it closes this page and goes back to the
        // screen before it.
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The mid read here is the one the first ResultAdapter gets.
        User user = ((Myapplication) getApplication()).getLoginUser();
        if (user == null) {
            mid = 0;
        } else {
            mid = user.getMid();
        }

        toup.setVisibility(View.GONE);
        toup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump to the top is posted to the view's queue, so it runs after the current
                // click has been handled.
                smartScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        smartScrollView.scrollTo(0,0);
                    }
                });
                toup.setVisibility(View.GONE);
            }
        });

        smartScrollView.setScanScrollChangedListener(new SmartScrollView.ISmartScrollChangedListener() {
            @Override
            public void onScrolledToTop() {

            }

            @Override
            public void onScrolledToBottom() {

            }

            @Override
            public void onScrolledToMiddle() {

            }

            @Override
            public void onScrolllisten(int y, int oldy) {
                // The button shows at 400 pixels of scroll or more: y=399 hides it, and y=400
                // shows it.
                if(y>=400){
                    toup.setVisibility(View.VISIBLE);
                }else{
                    toup.setVisibility(View.GONE);
                }
            }
        });

        // The brand grid starts empty and is filled from the brandList of a successful reply.
        ArrayList<Brand> arrayList = new ArrayList<Brand>();
        brandAdapter2 = new BrandAdapter2(this,R.layout.text_layout,arrayList);
        brandgrid.setAdapter(brandAdapter2);

        ArrayList<Goods> arrayList1 = new ArrayList<Goods>();
        adapter = new ResultAdapter(this, R.layout.item_cart2_layout, arrayList1, mid);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = ((Myapplication) getApplication()).getLoginUser();
                if (user == null) {
                    mid = 0;
                } else {
                    mid = user.getMid();
                }
                // Only the tapped item's pid is passed on to the detail page.
                Goods goods = (Goods) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(SearchResultActivity.this, ProductDetailActivity.class);
                intent.putExtra("pid", goods.getPid());
                startActivity(intent);
            }
        });

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // The refresh request starts 1500 ms after the pull. It resets to page 1 and keeps
                // the current sort.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loadMore = false;
                        getresult(REFRESH,pricetype,saletype,protype);
                    }
                }, 1500);
            }
        });
        // The content stays in place while the header or footer shows, and it cannot be touched
        // while a refresh or load is running. Auto load-more fires when the list reaches its end.
        smartRefreshLayout.setEnableFooterTranslationContent(false);
        smartRefreshLayout.setEnableHeaderTranslationContent(false);
        smartRefreshLayout.setDisableContentWhenLoading(true);
        smartRefreshLayout.setDisableContentWhenRefresh(true);
        smartRefreshLayout.setEnableAutoLoadmore(true);
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // loadMore is true only after a page that returned goods, or a request that
                // failed. It is cleared before the request so a second trigger cannot send the
                // same page twice. If no more data is expected, load-more is switched off.
                if (loadMore) {
                    loadMore = false;
                    getresult(LOAD_MORE,pricetype,saletype,protype);
                } else {
                    smartRefreshLayout.finishLoadmore();
                    smartRefreshLayout.setEnableLoadmore(false);
                    ToastUtil.showToast("没有更多数据了",SearchResultActivity.this);
                }

            }
        });

        // First request: page 1, no sort, with the brand and key from the intent.
        getresult(INIT,0,0,0);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The brand is taken only when one is selected. Otherwise the previous brand
                // stays. The price range is always taken. The reload then starts over at page 1
                // with no sort.
                String selected = brandAdapter2.getSelectItem();
                if(!selected.equals("") && !selected.equals(null)){
                    brand = selected;
                }
                lowprice = low_price.getText().toString().trim();
                highprice = high_price.getText().toString().trim();
                pricetype = 0;
                saletype = 0;
                protype = 0;
                getresult(INIT,0,0,0);
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only clears the brand selection in the grid. The price fields and the
                // stored filters keep their values until confirm is pressed.
                brandAdapter2.setItemUnSelected();
            }
        });

        // Tapping the dimmed cover closes the filter panel.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cover.setVisibility(View.GONE);
                screen_lin.setVisibility(View.GONE);
            }
        });
    }

    @Event(type = View.OnClickListener.class, value = {R.id.sell_rel, R.id.price_rel, R.id.pro_rel, R.id.screen_rel})
    private void select(View view) {
        // All three labels and arrows go back to grey first, so only the tapped one ends up
        // highlighted.
        clear();
        switch (view.getId()) {

            // Opening the filter panel leaves the sort values as they are, so a later refresh
            // still sends them even though no label is highlighted.
            case R.id.screen_rel:
                cover.setVisibility(View.VISIBLE);
                screen_lin.setVisibility(View.VISIBLE);
                break;

            case R.id.price_rel:
                saletype = 0;
                protype = 0;
                price_txt.setTextColor(Color.parseColor("#f73737"));
                // Price cycles 0→1 (ascending, up arrow), then 1→2 (descending, down arrow), then
                // 2→1. Each tap reloads from page 1.
                if (pricetype == 0 || pricetype == 2) {
                    pricetype = 1;
                    price_img.setImageResource(R.mipmap.j_top);
                    getresult(INIT,pricetype,0,0);
                } else {
                    if (pricetype == 1) {
                        price_img.setImageResource(R.mipmap.j_bot);
                        pricetype = 2;
                        getresult(INIT,pricetype,0,0);
                    }
                }
                break;

            case R.id.sell_rel:
                pricetype = 0;
                protype = 0;
                sale_txt.setTextColor(Color.parseColor("#f73737"));
                // Sales starts with descending: 0→2 with a down arrow, then 2→1 with an up arrow,
                // then 1→2.
                if (saletype == 0 || saletype == 1) {
                    saletype = 2;
                    getresult(INIT,0,saletype,0);
                    sale_img.setImageResource(R.mipmap.j_bot);
                } else {
                    if (saletype == 2) {
                        saletype = 1;
                        getresult(INIT,0,saletype,0);
                        sale_img.setImageResource(R.mipmap.j_top);
                    }
                }
                break;

            case R.id.pro_rel:
                profit_txt.setTextColor(Color.parseColor("#f73737"));
                pricetype = 0;
                saletype = 0;
                // Profit cycles like sales: 0→2, then 2→1, then 1→2, each time reloading from page
                // 1 with the other two sorts at 0.
                if (protype == 0 || protype == 1) {
                    protype = 2;
                    getresult(INIT,0,0,protype);
                    profit_img.setImageResource(R.mipmap.j_bot);
                } else {
                    if (protype == 2) {
                        protype = 1;
                        getresult(INIT,0,0,protype);
                        profit_img.setImageResource(R.mipmap.j_top);
                    }
                }
                break;
        }
    }

    private void clear() {
        price_txt.setTextColor(Color.parseColor("#363636"));
        sale_txt.setTextColor(Color.parseColor("#363636"));
        profit_txt.setTextColor(Color.parseColor("#363636"));
        price_img.setImageResource(R.mipmap.j_com);
        sale_img.setImageResource(R.mipmap.j_com);
        profit_img.setImageResource(R.mipmap.j_com);
    }

    /**
     * sys opens the barcode scanner and waits for its result. back_rel and fins both close this
     * page.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back_rel, R.id.sys, R.id.fins})
    private void back(View view) {
        switch (view.getId()) {
            case R.id.sys:
                startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE_SCAN);
                break;
            case R.id.back_rel:
                finish();
                break;
            case R.id.fins:
                finish();
                break;
        }

    }


    /**
     * Sends one page request. The sort values come in as arguments, while brand, key, series and
     * the price range are read from the fields.
     */
    private void getresult(final int type,int priceType, int saleType, int proType) {
        // Keeps the page counter from before a REFRESH resets it, so onError can put it back.
        final int shownPage = newsQueryPage;
        if (type == INIT || type == REFRESH) {
            newsQueryPage = 1;
            // Load-more may have been switched off after the last page. A new search or refresh
            // turns it back on.
            smartRefreshLayout.setEnableLoadmore(true);
        }
        // Only INIT empties the list before sending. A REFRESH keeps the old goods on screen until
        // the reply is handled.
        if(type == INIT){
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        RequestParams params = new RequestParams("http://shop.example/?api/userSearchGet/API_KEY_PLACEHOLDER/11/");
        // Each page holds at most six goods.
        params.addParameter("showNum", 6);//获取商品数量
        params.addParameter("page",newsQueryPage);
        // With mPage at 0 the full search filter is sent. Otherwise only top_id is sent, holding
        // the brand value.
        if(mPage==0) {
            params.addParameter("brand",brand);//品牌
            params.addParameter("content",key);//名称
            params.addParameter("priceAD",priceType);//价格0-默认，1-升序，2-降序
            params.addParameter("priceMax",highprice);//价格范围筛选最大值
            params.addParameter("priceMin",lowprice);//价格范围筛选最小值
            params.addParameter("salesAD",saleType);//销量0-默认，1-升序，2-降序
            params.addParameter("profitAD",proType);//利润0-默认，1-升序，2-降序
            params.addParameter("series",series);//系列
        }else {
            params.addParameter("top_id",brand);
        }
        x.http().post(params, new Callback.CommonCallback<SearchResultRet>() {
            @Override
            public void onSuccess(SearchResultRet ret) {
                // A null reply is treated as a network failure: paging stops, and the list is left
                // as it was.
                if (ret == null) {
                    loadMore = false;
                    ToastUtil.showToast("网络连接失败，请稍后再试",SearchResultActivity.this);
                    return;
                }
                if (ret.getRet() == 0) {
                    loadMore = false;
                    ToastUtil.showToast(ret.getMsg(),SearchResultActivity.this);
                }
                // On a REFRESH the current adapter is emptied whatever ret says. When goods
                // arrive, a new adapter replaces it below.
                if(type==REFRESH){
                    adapter.clear();
                }
                if (ret.getRet() == 1) {
                    // The brand grid is replaced only when the reply has a non-empty brandList.
                    // Replacing it also closes the filter panel and cover and marks the current
                    // brand as selected again.
                    if(ret.getBrandList()==null || ret.getBrandList().size()==0){

                    }else {
                        brandAdapter2.clear();
                        brandAdapter2.addAll(ret.getBrandList());
                        brandAdapter2.notifyDataSetChanged();
                        screen_lin.setVisibility(View.GONE);
                        cover.setVisibility(View.GONE);
                        brandAdapter2.setItemSelected(brand);
                    }

                    // An empty page ends paging: loadMore goes false, so the next load-more
                    // trigger turns the footer off.
                    if (ret.getGoods_list() == null || ret.getGoods_list().size() == 0) {
                        ToastUtil.showToast("没有更多数据了",SearchResultActivity.this);
                        loadMore = false;
                    } else {
                        // A refresh swaps in a new adapter built on the reply's list. The early
                        // return skips the addAll below, so the page is counted only once; for
                        // example, page 1 moves the counter to 2.
                        if (type == REFRESH) {
                            adapter = new ResultAdapter(SearchResultActivity.this, R.layout.item_cart2_layout, ret.getGoods_list(), mid);
                            list.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            newsQueryPage = newsQueryPage + 1;
                            loadMore = true;
                            return;
                        }
                        // INIT and LOAD_MORE append. For example, after INIT, page 1 brings up to
                        // six goods, newsQueryPage becomes 2, and the next load-more asks for page
                        // 2.
                        adapter.addAll(ret.getGoods_list());
                        newsQueryPage = newsQueryPage + 1;
                        loadMore = true;

                    }
                } else {
                    loadMore = false;
                    ToastUtil.showToast(ret.getMsg(),SearchResultActivity.this);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed page is asked for again on the next pull. A failed refresh keeps the
                // pages shown, so paging goes on after them.
                if (type == REFRESH) {
                    newsQueryPage = shownPage;
                }
                loadMore = true;
                ToastUtil.showToast("网络连接失败，请稍后再试",SearchResultActivity.this);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error. A load-more closes its footer after 1000 ms and a
                // refresh closes its header, while INIT changes nothing here.
                if(type == LOAD_MORE){
                    adapter.notifyDataSetChanged();
                    smartRefreshLayout.finishLoadmore(1000);
                }else{
                    if(type==REFRESH){
                        adapter.notifyDataSetChanged();
                        smartRefreshLayout.finishRefresh();
                    }
                }
            }
        });

    }

    /**
     * When the scan ends with RESULT_OK and a data intent, the decoded content is shown as a
     * toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == RESULT_OK) {
                if (data != null) {

                    String content = data.getStringExtra(DECODED_CONTENT_KEY);
                    Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
                    ToastUtil.showToast(content, SearchResultActivity.this);
                }
            }
        }
    }
}
