/*
 * Builds the shop home screen: a pull-to-refresh scroll page with a banner, up to four brand
 * shortcuts, a hot-item picture and a paged product grid, plus a customer-service call popup, an
 * advert popup and a code-scan entry. init() wires the views and starts the network loads. It runs
 * from onViewCreated, and again from onResume after a login. Brand and hot-item requests go out at
 * once. The advert request chains to the banner request, whose completion triggers the first
 * product page. Product paging is shared state in newsQueryPage, reset by INIT and REFRESH and
 * advanced on each successful page. Popups report showing (1) and dismissal (2) to the host
 * activity through OnButton2ClickListener2, which onAttach requires the host to implement.
 */
package com.elrarix.yufei.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.LoginActivity;
import com.elrarix.yufei.activity.MainActivity;
import com.elrarix.yufei.activity.MessageActivity;
import com.elrarix.yufei.activity.ProductDetailActivity;
import com.elrarix.yufei.activity.ProductDetailActivity2;
import com.elrarix.yufei.activity.SearchActivity;
import com.elrarix.yufei.activity.SearchResultActivity;
import com.elrarix.yufei.activity.WebViewActivity;
import com.elrarix.yufei.adapter.ProductAdapter;
import com.elrarix.yufei.adapter.SecondsKillAdapter;
import com.elrarix.yufei.adapter.TypeAdapter;
import com.elrarix.yufei.adapter.ViewAdapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Banner;
import com.elrarix.yufei.bean.Goods;
import com.elrarix.yufei.bean.TypeBeanRet;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.ret.AdvertRet;
import com.elrarix.yufei.bean.ret.BannerRet;
import com.elrarix.yufei.bean.ret.HotRet;
import com.elrarix.yufei.bean.ret.ProductRet;
import com.elrarix.yufei.bean.ret.UpdateRet;
import com.elrarix.yufei.util.DoubleTrans;
import com.elrarix.yufei.util.GlideImageLoader;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.elrarix.yufei.util.ToastUtil;
import com.elrarix.yufei.widget.BannerLayoutNew;
import com.elrarix.yufei.widget.MyProgressDialog;
import com.elrarix.yufei.widget.NoScrollGridView;
import com.elrarix.yufei.widget.SmartScrollView;
import com.elrarix.yufei.zxing.android.CaptureActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yyydjk.library.BannerLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description :新版首页
 */
@ContentView(R.layout.homepage2)
public class HomepageFragment extends BaseFragment {

    /**
     * Tag for the error log written when the brand request fails.
     */
    private static final String TAG = "HomepageFragment";

    /**
     * Each view field below is bound by xUtils from the id in its annotation; init() dereferences
     * them without null checks.
     */
    @ViewInject(R.id.smart_refresh)
    private SmartRefreshLayout smartRefreshLayout;
    @ViewInject(R.id.pro_list)
    private NoScrollGridView prolist;
    @ViewInject(R.id.title_img)
    private TextView titleimg;
    @ViewInject(R.id.search)
    private LinearLayout searchlin;
    @ViewInject(R.id.top_rel)
    private RelativeLayout toprel;
    @ViewInject(R.id.toup)
    private ImageView toup;
    @ViewInject(R.id.scrol)
    private SmartScrollView sview;
    @ViewInject(R.id.rv_type)
    private NoScrollGridView rvType;
    @ViewInject(R.id.banner)
    private BannerLayoutNew layout;
    @ViewInject(R.id.iv_hot)
    private ImageView iv_hot;


    /**
     * Content of the call popup, inflated by initPhotoOptions(); it must be set before
     * showPopupWindow() first builds popupWindow around it.
     */
    private View view;
    /**
     * Call popup, created lazily on the first showPopupWindow() and reused on every later call.
     */
    private PopupWindow popupWindow;
    private List<View> viewlist = new ArrayList<>();
    private List<Goods> temp = new ArrayList<>();
    /**
     * Product grid adapter; loadNews() clears it on INIT or REFRESH and appends each page, and the
     * NEWS handler also appends to it.
     */
    private ProductAdapter adapter;
    private SecondsKillAdapter killAdapter;
    private ViewAdapter viewAdapter;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private boolean firstSelect = true;
    private int currentItem = 0;
    private TextView[] mTextviews;
    private int mwidth;
    private int mheight;
    private int theight;

    private List<View> views = new ArrayList<>();
    /**
     * Logged-in member id, with 0 meaning no user. It chooses login versus messages in gointent()
     * and is passed to the product adapter. While it stays 0 after a user appears, onResume()
     * re-runs init().
     */
    private int mid = 0;
    private int status = 0;
    private SharedPreferences sp;
    private ScheduledExecutorService scheduledExecutorService;
    private List<Banner> listEntity = new ArrayList<>();
    private Handler handler1 = new Handler();

    private MyProgressDialog dialog;

    private TypeAdapter mTypeAdapter;

    // isAutoPlay为true为自动播放，反之，为手动滑动
    private static final boolean isAutoPlay = true;

    /**
     * Creates the fragment with an empty argument bundle; nothing here reads any arguments back.
     */
    public static HomepageFragment newInstance() {
        HomepageFragment fragment = new HomepageFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Calls init() once the fragment's view exists, so the views it wires are in place.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Click handler bound by xUtils to the search bar; opens the search screen with no extras.
     */
    @Event(value = R.id.search, type = View.OnClickListener.class)
    private void dosearch(View view){
        Intent i = new Intent();
        i.setClass(getActivity(), SearchActivity.class);
        startActivity(i);
    }

    /**
     * Next product page to request, starting at 1. loadNews() resets it to 1 for INIT and REFRESH
     * and increments it after each successful reply; the NEWS handler increments it too.
     */
    private int newsQueryPage = 1;// 新闻数据查询的当前页,
    /**
     * NEWS and INIT both equal 1, and REFRESH and UPLOAD both equal 2, so a comparison with either
     * name of a pair matches the same value.
     */
    private static final int NEWS = 1;// 更多的网络请求
    private static final int REFRESH = 0X2;// 下拉刷新
    private static final int LOAD_MORE = 0X3;// 加载更多
    private static final int UPLOAD = 0X2;// 更多的网络请求
    private static final int INIT = 0X1;// 初始化 页面加载
    private boolean loaddata4News = false;
    private boolean news_loadMore = false;// 是否还有数据 加载的方法
    /**
     * Last page of products received; loadNews() replaces it with the reply list, and the NEWS
     * handler appends it to the grid and then empties it.
     */
    private List<Goods> goods = new ArrayList<>();

    private List<Goods> bai = new ArrayList<>(); //白酒
    private List<Goods> red = new ArrayList<>();//红酒
    private List<Goods> pi = new ArrayList<>();//啤酒
    private List<Goods> foreign = new ArrayList<>();//外国酒

    /**
     * The call button shows the customer-service popup, which first asks the host to show its
     * mask.
     */
    @Event(value = R.id.c2call, type = View.OnClickListener.class)
    private void docall(View view){
        showPopupWindow();
    }

    /**
     * Wires every view, listener and adapter and starts the network loads. It can run more than
     * once, because onResume() calls it again after a login, and each run repeats the requests and
     * sets the listeners and adapters anew. setNestedScrollingEnabled, called below, exists on
     * views only from API 21, hence the annotation.
     */
    @TargetApi(21)
    private void init() {


        // These read the real sizes 100 ms later, after a layout pass can have run, since
        // getWidth() and getHeight() return 0 before layout. They overwrite the measured values
        // set just below.
        searchlin.postDelayed(new Runnable() {
            @Override
            public void run() {
                mwidth = searchlin.getWidth();
            }
        },100);

        toprel.postDelayed(new Runnable() {
            @Override
            public void run() {
                mheight = toprel.getHeight();
            }
        },100);

        titleimg.postDelayed(new Runnable() {
            @Override
            public void run() {
                theight = titleimg.getHeight();
            }
        },100);

        // Measuring with UNSPECIFIED specs gives the search bar's wrapped content size at once.
        // mheight is later overwritten by the top bar's height from the delayed post above.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        searchlin.measure(w, h);
        mheight = searchlin.getMeasuredHeight();
        mwidth = searchlin.getMeasuredWidth();


        // mid falls back to 0 when no user is logged in, which gointent() treats as logged out.
        User user = ((Myapplication) (getActivity().getApplication())).getLoginUser();
        if (user == null) {
            mid = 0;
        } else {
            mid = user.getMid();
        }

        // versionname feeds the version comparison in checkupdate(); if the package lookup fails
        // it keeps the empty string it was initialised with.
        try {
            versionname = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        dialog = MyProgressDialog.createDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);

        imageLoader = ImageLoadWrap.getImageLoader(getActivity().getApplicationContext());
        // Options for the image loader used by the advert popup: disk cache only, RGB_565 decoding
        // at 2 bytes per pixel instead of ARGB_8888's 4, and the target view cleared before each
        // load.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)                                   // 内存缓存
                .cacheOnDisk(true)                                      // 磁盘缓存
                .bitmapConfig(Bitmap.Config.RGB_565)                    // 设置图片解码类型
                .considerExifParams(false)                              // 是否考虑jpeg等图片的exif参数
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // The product grid starts empty and is filled by loadNews(). The member id is passed in at
        // construction, so a later login reaches the adapter only when init() builds a new one.
        adapter = new ProductAdapter(getActivity(), R.layout.item_cart2_layout, new ArrayList<Goods>(), mid, 1);
        prolist.setAdapter(adapter);

        // typeList is a field declared further down, but field initialisers run before init(), so
        // it is already non-null here.
        mTypeAdapter = new TypeAdapter(getActivity(), R.layout.item_rv_type, typeList);
        rvType.setAdapter(mTypeAdapter);

        // Inflates the call popup's content now, so view is ready before the first
        // showPopupWindow().
        initPhotoOptions();

        // Both grids are made non-focusable so they do not take focus inside the scroll view.
        prolist.setFocusable(false);
        rvType.setFocusable(false);

        // A brand tap opens search results for that brand; the id is sent as a string under
        // "brand", together with page 1.
        rvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TypeBeanRet.TypeBean typeBean = (TypeBeanRet.TypeBean) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchResultActivity.class);
                intent.putExtra("brand",String.valueOf(typeBean.getId()));
                intent.putExtra("page",1);
                startActivity(intent);
            }
        });

        // A product tap opens the detail screen for its pid. The login check only resets mid to 0
        // when no user is found; it never sets mid from a logged-in user.
        prolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = ((Myapplication) (getActivity().getApplication())).getLoginUser();
                if (user == null) {
                    mid = 0;
                }

                Goods good = (Goods) parent.getAdapter().getItem(position);

                Intent intent = new Intent();
                intent.putExtra("pid", good.getPid());
                intent.setClass(getActivity(), ProductDetailActivity.class);
                startActivity(intent);
            }
        });

        rvType.setNestedScrollingEnabled(false);

        // A pull waits 1.5 s before reloading page 1; loadNews(REFRESH) ends the header animation
        // in onFinished() whatever the result.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNews(REFRESH);
                    }
                }, 1500);
            }
        });

        sview.setVerticalScrollBarEnabled(false);

        // Content is blocked while a refresh or load runs, and load-more fires automatically when
        // the end of the list is reached.
        smartRefreshLayout.setEnableFooterTranslationContent(false);
        smartRefreshLayout.setDisableContentWhenLoading(true);
        smartRefreshLayout.setDisableContentWhenRefresh(true);
        smartRefreshLayout.setEnableAutoLoadmore(true);
        // Load-more requests the current newsQueryPage, which the last successful reply has
        // already advanced.
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadNews(LOAD_MORE);
            }
        });

        // Only reaching the bottom has an effect: it shows the back-to-top button, which then
        // stays visible until tapped.
        sview.setScanScrollChangedListener(new SmartScrollView.ISmartScrollChangedListener() {
            @Override
            public void onScrolledToBottom() {
                toup.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrolledToTop() {

            }

            @Override
            public void onScrolledToMiddle() {

            }

            @Override
            public void onScrolllisten(final int x, final int y) {
            }
        });

        toup.setVisibility(View.GONE);

        // The scroll is posted to the scroll view's message queue. The button then hides until the
        // bottom is reached again.
        toup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sview.post(new Runnable() {
                    @Override
                    public void run() {
                        sview.scrollTo(0, 0);
                    }
                });
                toup.setVisibility(View.GONE);
            }
        });

        // getinfo starts the advert, banner, first-product-page chain. The requests themselves are
        // asynchronous, so the thread only moves the call that starts them.
        getinfo info = new getinfo();
        new Thread(info).start();

        // runOnUiThread runs the runnable immediately when already on the main thread, as init()
        // is here, so brands are requested at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getBrandTop();
            }
        });

        // The hot-item request is started from its own thread; its callback sets the picture and
        // its click target.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getHotSalse();
            }
        }).start();
    }

    private List<TypeBeanRet.TypeBean> typeList = new ArrayList<>();

    /**
     * Empties the brand grid, then fetches brands and shows at most the first four. A failure is
     * only logged and leaves the grid empty. For example, 7 returned brands fill the grid with 4,
     * and 3 brands with 3.
     */
    private void getBrandTop() {
        mTypeAdapter.clear();
        mTypeAdapter.notifyDataSetChanged();
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("http://shop.example/?api/getBrandTop/YOUR_API_KEY/11/");
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<TypeBeanRet>() {
            @Override
            public void onError(Throwable ex, boolean b) {
                Log.e(TAG, "onError: " + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(TypeBeanRet typeRet) {
                // Both ret == 1 and non-null data are required; any other reply leaves the grid
                // empty.
                if(typeRet.getRet() == 1 && typeRet.getData() != null){
                    List<TypeBeanRet.TypeBean> typeList_temp = new ArrayList<>();
                    int size = typeRet.getData().size();
                    if(size > 4){
                        size = 4;
                    }
                    for(int i=0; i < size ; i++){
                        typeList_temp.add(typeRet.getData().get(i));
                    }
                    mTypeAdapter.addAll(typeList_temp);
                    mTypeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Fetches the single promoted item and shows its picture. Errors and any ret other than 1
     * leave the image as it was.
     */
    private void getHotSalse() {
        RequestParams params = new RequestParams("http://shop.example/?api/getHotcakes/YOUR_API_KEY/11/");
        x.http().post(params, new Callback.CommonCallback<HotRet>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(HotRet hotRet) {
                if (hotRet.getRet() == 1) {
                    final String picture = hotRet.getMsg().getPicture();
                    final int pid = hotRet.getMsg().getPid();
                    Glide.with(getActivity()).load(picture).into(iv_hot);
                    // Height is two fifths of the image's current width; for example, 1080 px wide
                    // gives 1080 * 2 / 5 = 432 px tall, and integer division drops any fraction.
                    int itemWidth = iv_hot.getWidth() * 2/ 5;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemWidth);
                    iv_hot.setLayoutParams(params);
                    // pid is captured as final, so the click opens the detail screen of the item
                    // loaded by this reply.
                    iv_hot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.putExtra("pid", pid);
                            i.setClass(getActivity(), ProductDetailActivity.class);
                            startActivity(i);
                        }
                    });
                }
            }
        });
    }

    /**
     * 由产品引发的调转
     *
     * @param view
     */
    @Event(value = {R.id.mes_lin, R.id.yellow_line, R.id.white_lin, R.id.red_line, R.id.forigen_lin, R.id.leibie_lin}, type = View.OnClickListener.class)
    private void gointent(View view) {
        // One search-result intent is prepared up front. The four product-line cases send it with
        // the same fixed "key"; the message and category cases ignore it.
        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchResultActivity.class);
        switch (view.getId()) {
            case R.id.mes_lin://消息栏
                // mid 0 means no login, so the message entry sends the user to the login screen
                // instead.
                if (mid == 0) {
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);

                } else {
                    Intent messageIntent = new Intent();
                    messageIntent.setClass(getActivity(), MessageActivity.class);
                    startActivity(messageIntent);
                }

                break;
            case R.id.red_line:
                intent.putExtra("key","大米");
                startActivity(intent);
                break;
            case R.id.forigen_lin:
                intent.putExtra("key","大米");
                startActivity(intent);
                break;
            case R.id.white_lin:
                intent.putExtra("key","大米");
                startActivity(intent);
                break;
            case R.id.yellow_line:
                intent.putExtra("key","大米");
                startActivity(intent);
                break;
            // The category entry starts no activity. It casts the host to MainActivity and
            // switches its navigator to index 2, so the host must be a MainActivity.
            case R.id.leibie_lin:
                ((MainActivity) getActivity()).setNavigator(2);
                break;
            default:
                break;
        }

    }


    /**
     * Requests one page of 8 products. INIT and REFRESH restart at page 1 and replace the list;
     * LOAD_MORE appends. For example, INIT sends page 1 and a successful reply moves newsQueryPage
     * to 2. The next load-more sends 2 and moves it to 3, and a refresh sends 1 again and clears
     * the grid first.
     */
    private void loadNews(int type) {
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("http://shop.example/?api/getAllGoods/YOUR_API_KEY/11/");
        if (type == REFRESH || type == INIT) {
            newsQueryPage = 1;
        }
        params.addParameter("page", newsQueryPage);
        params.addParameter("showNum", 8);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<ProductRet>() {

            @Override
            public void onError(Throwable ex, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException arg0) {

            }

            // Runs after success, error or cancel, so the refresh or load-more animation always
            // ends; INIT has no animation to end.
            @Override
            public void onFinished() {
                if (type == LOAD_MORE) {
                    smartRefreshLayout.finishLoadmore(1000);
                } else if (type == REFRESH) {
                    smartRefreshLayout.finishRefresh();
                }
            }

            @Override
            public void onSuccess(ProductRet productRet) {
                if (productRet == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                    return;
                }
                // ret 0 is shown as a network failure; any ret other than 0 or 1 changes nothing.
                if (productRet.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else if (productRet.getRet() == 1) {
                    // Clearing happens only after a good reply, so a failed refresh keeps the old
                    // products on screen.
                    if (type == REFRESH || type == INIT) {
                        adapter.clear();
                    }
                    // An empty page still counts as success, so newsQueryPage is still advanced
                    // and the next load-more asks for the page after it.
                    if (productRet.getGoods_list().size() == 0) {
                        ToastUtil.showToast("已无更多产品", getActivity());
                    }
                    goods = productRet.getGoods_list();
                    adapter.addAll(goods);
                    newsQueryPage++;
                }
            }
        });
    }

    private int mNum = 0;

    /**
     * Appends the held goods through a NEWS message rather than directly. It returns at once when
     * goods is null or empty, and then no message is sent.
     */
    private void handleNews() {
        if (goods == null || goods.size() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                Message msg = new Message();
                msg.what = NEWS;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * On NEWS, appends goods to the grid and advances the page like a successful load. It then
     * clears goods, so a repeated message adds nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case NEWS:
                    if (goods != null) {
                        adapter.addAll(goods);
                        goods.clear();
                        adapter.notifyDataSetChanged();
                        newsQueryPage++;
                        news_loadMore = true;
                    }
                    break;
            }
        }
    };


    /**
     * 初始化客服电话弹窗
     */
    private void initPhotoOptions() {
        // Inflated without a parent, since the PopupWindow becomes its container. The cancel
        // button dismisses popupWindow, which exists by the time this view is on screen.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.mobile_layout_style, null);
        TextView callmobile = (TextView) view.findViewById(R.id.callmobile);
        TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        callmobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in and needs no call
                // permission; the user still places the call.
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
    }

    /**
     * Host callback set in onAttach(); both popups call it with 1 before showing and with 2 on
     * dismiss.
     */
    OnButton2ClickListener2 mListener;


    /**
     * Fails fast with ClassCastException if the host does not implement OnButton2ClickListener2,
     * since both popups call mListener without a null check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnButton2ClickListener2) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + "must implement OnButton2ClickListener");
        }
    }

    /**
     * Implemented by the host activity. Status 1 is sent before a popup shows and 2 when it is
     * dismissed, matching the mask notes at the call sites.
     */
    public interface OnButton2ClickListener2 {
        public void OnButton2ClickListener2(int status);
    }


    /**
     * 显示客服电话的Popupwindow
     */
    private void showPopupWindow() {
        // The host is told to show its mask before the popup appears; the dismiss listener set
        // below sends 2 to hide it.
        mListener.OnButton2ClickListener2(1);// 蒙板

        // Built once and then reused, shown at the bottom edge of the refresh layout. With focus,
        // outside touches and a background drawable set, a tap outside or Back dismisses it, which
        // fires the dismiss listener.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            popupWindow.setBackgroundDrawable(dw);// 设置背景透明
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {


                @Override
                public void onDismiss() {
                    mListener.OnButton2ClickListener2(2);
                }
            });
        }
        popupWindow.showAtLocation(smartRefreshLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * REQUEST_CODE_SCAN identifies the scanner's result in onActivityResult. The two keys are the
     * extras the scanner returns its text and bitmap under.
     */
    private static final int REQUEST_CODE_SCAN = 0x0000;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";

    /**
     * Scan button: opens the scanner when camera and storage are both granted, otherwise requests
     * both. onRequestPermissionsResult() then opens the scanner if the grant succeeds.
     */
    @Event(value = R.id.enter)
    private void tosys(View view) {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(getActivity(), CaptureActivity.class);

            startActivityForResult(intent, REQUEST_CODE_SCAN);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CAMERA);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 扫描二维码/条码回传
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful scans that carry data are handled; the decoded text is shown as a toast.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {

                //返回的文本内容
                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                //返回的BitMap图像
                Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);

                ToastUtil.showToast(content, getActivity());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // Only the first result is checked, which is the camera permission, since it is
                // listed first in tosys().
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                } else {
                    // Permission Denied
                    Toast.makeText(getActivity(), "请打开权限", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private String versionurl;
    private String versionname = new String();

    /**
     * Asks the server for the latest version. When DoubleTrans.newer judges it newer than
     * versionname, shows a dialog that Back cannot cancel. Either button finishes the host
     * activity, and the update button first opens the returned link with ACTION_VIEW.
     */
    private void checkupdate() {
        RequestParams params = new RequestParams("http://shop.example/?api/androidupdate/YOUR_API_KEY/11/");
        x.http().get(params, new Callback.CommonCallback<UpdateRet>() {

            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(UpdateRet ureturn) {
                if (ureturn == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else if (ureturn.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else if (ureturn.getRet() == 1) {
                    if (DoubleTrans.newer(ureturn.getVersion(), versionname)) {
                        // The link is kept in a field for the update button's listener to read
                        // when tapped.
                        versionurl = ureturn.getVersion_url();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  //先得到构造器
                        builder.setMessage("有新版本可用,是否更新？"); //设置内容
                        builder.setTitle("提示"); //设置标题
                        //设置按钮是否可以按返回键取消,false则不可以取消
                        builder.setCancelable(false);
                        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() { //设置确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(versionurl));
                                startActivity(i);
                                getActivity().finish();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        });
                        AlertDialog alertDialog = builder.create();  //创建AlertDialog对象
                        alertDialog.show();   //显示对话框
                    }
                }
            }
        });
    }

    /**
     * Returns the current Unix time in whole seconds as text; for example, 12345678 ms since the
     * epoch gives "12345".
     */
    public String getTime() {
        long ts = System.currentTimeMillis() / 1000;
        return String.valueOf(ts);
    }

    /**
     * 跳转到产品详情页
     *
     * @param pid 跳转路径产品的id
     */
    private void dointent(int pid) {
        // Opens the product detail screen for pid, started through the host activity.
        Intent intent = new Intent();
        intent.setClass(getActivity(), ProductDetailActivity.class);
        intent.putExtra("pid", pid);
        getActivity().startActivity(intent);

    }

    /**
     * Returns the value of the first query pair whose text contains name, or "" if none does.
     * Everything after the first '?' is split on '&'; with no '?', indexOf gives -1 and the whole
     * string is used. For example, "list?id=5&page=2" with "page" gives "2". A pair matches if it
     * contains name anywhere, not only as its exact key.
     */
    public static String getValueByName(String url, String name) {

        String result = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] temp1 = temp.split("&");
        for (String temp2 : temp1) {
            if (temp2.contains(name)) {
                result = temp2.replace(name + "=", "");
                break;
            }
        }
        return result;
    }

    /**
     * Screen width in pixels from the default display.
     */
    public int getwidth() {
        return getActivity().getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * Re-runs the whole of init() when mid is still 0 but a user is now logged in, such as after
     * returning from login. init() then sets mid, so later resumes skip this.
     */
    @Override
    public void onResume() {
        User user = ((Myapplication) (getActivity().getApplication())).getLoginUser();
        if (mid == 0 && user != null) {
            init();//onResume时刷新
        }
        super.onResume();
    }

    private PopupWindow advertPopupWindow;

    /**
     * Advert counterpart of showPopupWindow(), with the same mask calls and dismiss behaviour but
     * centred. advertView must already be inflated, which initPhotoOptions2() does right before
     * calling it.
     */
    private void showpopup() {
        mListener.OnButton2ClickListener2(1);// 蒙板
        if (advertPopupWindow == null) {
            advertPopupWindow = new PopupWindow(advertView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            advertPopupWindow.setAnimationStyle(R.style.PopupAnimation2);
            advertPopupWindow.setClippingEnabled(true);
            advertPopupWindow.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            advertPopupWindow.setBackgroundDrawable(dw);// 设置背景透明
            advertPopupWindow.setOutsideTouchable(true);
            advertPopupWindow.update();
            advertPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {


                @Override
                public void onDismiss() {
                    mListener.OnButton2ClickListener2(2);
                }
            });
        }
        advertPopupWindow.showAtLocation(smartRefreshLayout, Gravity.CENTER, 0, 0);
    }

    private View advertView;

    /**
     * 初始化广告弹窗
     */
    private void initPhotoOptions2(String img, String name, final String urlf) {
        // Inflates the advert view, loads its picture with the loader and options from init(), and
        // shows it. Tapping the picture opens the link in WebViewActivity with the given title,
        // then closes the popup.
        advertView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_advert, null);
        ImageView img_advert = (ImageView) advertView.findViewById(R.id.img);
        ImageView close = (ImageView) advertView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                advertPopupWindow.dismiss();
            }
        });
        imageLoader.displayImage(img,
                img_advert, options);
        img_advert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("url", urlf);
                i.putExtra("title", name);
                startActivity(i);
                advertPopupWindow.dismiss();
            }
        });
        showpopup();
    }

    /**
     * First link of the start-up chain. Whatever the advert reply, onFinished() goes on to
     * getbanner(), so the banner and the first product page load even if this request fails.
     */
    private void getadvert() {
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("http://shop.example/?api/midautumualert/YOUR_API_KEY/11/");
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<AdvertRet>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {
                getbanner();
            }

            @Override
            public void onSuccess(final AdvertRet advertRet) {
                if (advertRet.getRet() == 1) {
                    initPhotoOptions2(advertRet.getPic(), advertRet.getTitle(), advertRet.getUrl());
                    // Banner auto-play is switched off whenever an advert is shown.
                    layout.setAutoPlay(false);
                }
            }
        });
    }

    /**
     * Fetches banner type 1, sizes the banner and sets its images. onFinished() then loads the
     * first product page with INIT regardless of the result.
     */
    private void getbanner() {
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("http://shop.example/?api/getBanner/YOUR_API_KEY/11/");
        params.addParameter("type", 1);
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<BannerRet>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onFinished() {
                loadNews(INIT);
            }

            @Override
            public void onSuccess(final BannerRet bannerRet) {
                if (bannerRet != null) {
                    if (bannerRet.getRet() == 0) {
                        ToastUtil.showToast(bannerRet.getMsg(), getActivity());
                    } else if (bannerRet.getRet() == 1) {
                        List<String> urls = new ArrayList<>();
                        for (int i = 0; i < bannerRet.getData().size(); i++) {
                            urls.add(bannerRet.getData().get(i).getPicture());
                        }
                        final int mwidth = layout.getWidth();
                        // Banner height is half its current width; for example, 1080 px gives 540
                        // px. This local mwidth shadows the field of the same name.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mwidth / 2);
                        layout.setLayoutParams(params);
                        layout.setImageLoader(new GlideImageLoader());
                        layout.setViewUrls(urls);
                        layout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                Intent intent = new Intent();
                                // Links containing "series" open search results filtered by that
                                // banner's id; any other link is passed as "urlf" to
                                // ProductDetailActivity2.
                                if(bannerRet.getData().get(position).getLink().contains("series")) {
                                    intent.setClass(getActivity(), SearchResultActivity.class);
                                    intent.putExtra("brand",bannerRet.getData().get(position).getId());
                                }else {
                                    intent.setClass(getActivity(), ProductDetailActivity2.class);
                                    intent.putExtra("urlf",bannerRet.getData().get(position).getLink());
                                }
                                getActivity().startActivity(intent);
                            }
                        });
                    }
                } else {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                    return;
                }
            }
        });
    }

    /**
     * Runnable that only calls getadvert(); init() runs it on a new thread.
     */
    class getinfo implements Runnable {

        @Override
        public void run() {
            getadvert();
        }
    }
}
