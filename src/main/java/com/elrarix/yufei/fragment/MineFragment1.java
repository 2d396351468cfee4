/*
 * Builds the member's profile page. On creation and on every resume it reads the logged-in member
 * id from the application, then fires three HTTP requests: the profile, order counts per status,
 * and balance and points. It fills the header, the order badges and a grid of tool shortcuts from
 * the replies. The profile reply is stored in the application and read back by fillData, which
 * also sets mUserLevel; the click routers below branch on that level, so taps made before the
 * profile arrives see level 0. Clicks are handled by xUtils @Event methods bound by view id and by
 * listeners set in code, and the host activity is told when the phone popup opens and closes.
 */
package com.elrarix.yufei.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.AddressActivity2;
import com.elrarix.yufei.activity.CardActivity;
import com.elrarix.yufei.activity.CollectActivity;
import com.elrarix.yufei.activity.ConsumptionBindingActivity;
import com.elrarix.yufei.activity.MessageActivity;
import com.elrarix.yufei.activity.MyOrder1Activity;
import com.elrarix.yufei.activity.MyStockActivity;
import com.elrarix.yufei.activity.MyUser2Activity;
import com.elrarix.yufei.activity.MyUserActivity;
import com.elrarix.yufei.activity.RebateActivity;
import com.elrarix.yufei.activity.SettingActivity;
import com.elrarix.yufei.activity.ShareActivity;
import com.elrarix.yufei.activity.Ship2Activity;
import com.elrarix.yufei.activity.Ship3Activity;
import com.elrarix.yufei.activity.ShipActivity;
import com.elrarix.yufei.activity.SignActivity;
import com.elrarix.yufei.activity.ToApplyActivity;
import com.elrarix.yufei.activity.UserInfoActivity;
import com.elrarix.yufei.activity.WebViewActivity;
import com.elrarix.yufei.adapter.ToolAdapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.ToolBean;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.UserInfo;
import com.elrarix.yufei.bean.bean.BalanceAndCowryBean;
import com.elrarix.yufei.bean.ret.NumsRet;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.elrarix.yufei.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_mine1)
public class MineFragment1 extends BaseFragment {
    private static final String TAG = "MineFragment1";
    /**
     * Holds the phone popup's content, inflated by initPhotoOptions; showPopupWindow wraps it on
     * first show, so initPhotoOptions must run before any phone tap.
     */
    private View view;
    /**
     * Anchor whose window the phone popup is shown over, pinned to the bottom edge.
     */
    @ViewInject(R.id.main_lin)
    private LinearLayout linearLayout;

    @ViewInject(R.id.user_face)
    private ImageView face;
    @ViewInject(R.id.user_name)
    private TextView tvname;
    @ViewInject(R.id.wait_pay_num)
    private TextView wait_pay_num;
    @ViewInject(R.id.wait_send_num)
    private TextView wait_send_num;
    @ViewInject(R.id.wait_receive_num)
    private TextView wait_receive_num;
    @ViewInject(R.id.wait_comment_num)
    private TextView wait_comment_num;
    @ViewInject(R.id.rv_tool)
    private RecyclerView rv_tool;
    @ViewInject(R.id.wait_pay_lin)
    private LinearLayout wait_pay_lin;
    @ViewInject(R.id.order_rel)
    private RelativeLayout order_rel;
    @ViewInject(R.id.rl_more)
    private RelativeLayout rl_more;
    @ViewInject(R.id.ll_balance)
    private LinearLayout ll_balance;
    @ViewInject(R.id.ll_setting)
    private LinearLayout ll_setting;
    @ViewInject(R.id.ll_message)
    private LinearLayout ll_message;
    @ViewInject(R.id.tv_balance)
    private TextView tv_balance;
    @ViewInject(R.id.tv_score)
    private TextView tv_score;
    @ViewInject(R.id.tv_1)
    private TextView tv_1;
    @ViewInject(R.id.tv_2)
    private TextView tv_2;
    @ViewInject(R.id.tv_3)
    private TextView tv_3;
    @ViewInject(R.id.tv_4)
    private TextView tv_4;
    @ViewInject(R.id.tv_5)
    private TextView tv_5;
    @ViewInject(R.id.tv_help)
    private TextView tv_help;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.iv_ypj)
    private ImageView iv_ypj;
    @ViewInject(R.id.iv_dsh)
    private ImageView iv_dsh;
    @ViewInject(R.id.tv_dpj)
    private TextView tv_dpj;
    @ViewInject(R.id.tv_dsh)
    private TextView tv_dsh;
    /**
     * Last profile reply; the same object is also put into the application, where fillData reads
     * it from.
     */
    private UserInfo userinfo;
    /**
     * Member id sent with every request; copied from the login user in init before the request
     * threads start, so it is set by the time they read it.
     */
    private int mid = 0;

    private PopupWindow popupWindow;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ToolAdapter mToolAdapter;
    /**
     * The same list instance is handed to ToolAdapter, and fillData clears and refills it in
     * place, so it must never be reassigned or the grid would keep showing the old list.
     */
    private List<ToolBean> mToolList = new ArrayList<>();
    /**
     * Identity from the profile, set at the end of fillData; it stays 0 until then, and 1 to 4 are
     * the values the routers branch on.
     */
    private int mUserLevel;
    /**
     * Built once and reused; the visibility of its three rows is reset before each show, according
     * to the level.
     */
    private AlertDialog applyDialog;
    private LinearLayout llApply1;
    private LinearLayout llApply2;
    private LinearLayout llApply3;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // init runs here and again from onResume, so on first display the setup and the three
        // requests happen twice.
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments.
     */
    public static MineFragment1 newInstance() {
        MineFragment1 fragment = new MineFragment1();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void init() {
        // The avatar options use a 200 px corner radius with exact stretching, which makes the
        // loaded picture show as a circle in the avatar view.
        imageLoader = ImageLoadWrap.getImageLoader(getActivity().getApplicationContext());
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
                .resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(200)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

        // Without a logged-in user the host activity is closed and init returns before any
        // listener, adapter or request is set up.
        User user = ((Myapplication) getActivity().getApplication()).getLoginUser();
        if (user == null) {
            getActivity().finish();
            return;
        } else {
            mid = user.getMid();
        }
        face.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserInfoActivity.class);
                startActivity(intent);
            }
        });

        // The adapter must exist before the profile reply reaches fillData, which calls
        // notifyDataSetChanged on it; the popup content must exist before the first phone tap.
        setRecyclerView();
        initPhotoOptions();
        // Each request is started from its own thread; the xUtils call is itself asynchronous, so
        // results only come back through the callbacks.
        new Thread(new Runnable() {

            @Override
            public void run() {
                getinfo();
            }
        }).start();



        new Thread(new Runnable() {

            @Override
            public void run() {
                getnums();
            }
        }).start();

        new Thread(new Runnable() {

            @Override
            public void run() {
                getbalanceandcowy();
            }
        }).start();

        // Safe to repeat on resume, because the null check inside keeps the first dialog.
        createApplyDialog();
    }

    /**
     * Inflates the apply dialog once; its three rows open ToApplyActivity with flag 2, 3 and 4,
     * and each row dismisses the dialog after starting it.
     */
    private void createApplyDialog() {
        if (applyDialog == null) {//创建applyDialog
            View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_apply, null);
            applyDialog = new AlertDialog.Builder(getContext()).setView(root).create();
            llApply1 = (LinearLayout) root.findViewById(R.id.ll_apply_1);
            llApply2 = (LinearLayout) root.findViewById(R.id.ll_apply_2);
            llApply3 = (LinearLayout) root.findViewById(R.id.ll_apply_3);
            llApply1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ToApplyActivity.class);
                    intent.putExtra("flag", 2);
                    startActivity(intent);
                    applyDialog.dismiss();
                }
            });
            llApply2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ToApplyActivity.class);
                    intent.putExtra("flag", 3);
                    startActivity(intent);
                    applyDialog.dismiss();
                }
            });
            llApply3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ToApplyActivity.class);
                    intent.putExtra("flag", 4);
                    startActivity(intent);
                    applyDialog.dismiss();
                }
            });
        }
    }

    private void setRecyclerView() {
        // Four-column grid. Taps are routed by the tool's label text, so the labels added in
        // fillData must match these case strings exactly; a label with no case does nothing.
        rv_tool.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mToolAdapter = new ToolAdapter(getContext(), mToolList);
        rv_tool.setAdapter(mToolAdapter);
        mToolAdapter.setOnClickListener(new ToolAdapter.OnClickListener() {
            @Override
            public void onClicked(String name) {
                Intent intent = new Intent();
                switch (name) {
                    case "我的库存":
                        intent.setClass(getActivity(), MyStockActivity.class);
                        startActivity(intent);
                        break;
                    case "收货地址":
                        intent.setClass(getActivity(), AddressActivity2.class);
                        startActivity(intent);
                        break;
                    case "消费绑定":
                        intent.setClass(getActivity(), ConsumptionBindingActivity.class);
                        startActivity(intent);
                        break;
                    case "我的用户":
                        // Level 3 opens MyUserActivity. Every other level, including 0 before the
                        // profile loads, opens MyUser2Activity.
                        if (mUserLevel == 3) {
                            intent.setClass(getActivity(), MyUserActivity.class);
                            startActivity(intent);
                        } else {
                            intent.setClass(getActivity(), MyUser2Activity.class);
                            startActivity(intent);
                        }
                        break;
                    case "我的收藏":
                        intent.setClass(getActivity(), CollectActivity.class);
                        startActivity(intent);
                        break;
                    case "身份申请":
                        // Example: at level 2 the first row is hidden, so the dialog offers only
                        // flags 3 and 4. At level 0 or any value outside 1 to 4 no branch matches
                        // and the tap is ignored.
                        if (mUserLevel == 1) {//显示三项
                            // The dialog is normally already built by init; this check keeps it
                            // from being null if it was not.
                            if (applyDialog == null) {
                                createApplyDialog();
                            }
                            llApply1.setVisibility(View.VISIBLE);
                            llApply2.setVisibility(View.VISIBLE);
                            llApply3.setVisibility(View.VISIBLE);
                            applyDialog.show();
                        } else if (mUserLevel == 2) { //显示二项
                            if (applyDialog == null) {
                                createApplyDialog();
                            }
                            llApply1.setVisibility(View.GONE);
                            llApply2.setVisibility(View.VISIBLE);
                            llApply3.setVisibility(View.VISIBLE);
                            applyDialog.show();
                        } else if (mUserLevel == 3) {
                            intent.setClass(getActivity(), ToApplyActivity.class);
                            intent.putExtra("flag", 4);
                            startActivity(intent);
                        } else if (mUserLevel == 4) {

                            intent.setClass(getActivity(), ToApplyActivity.class);
                            intent.putExtra("flag", 3);
                            startActivity(intent);
                        }
                        break;
                    case "邀请注册":
                        intent.setClass(getActivity(), ShareActivity.class);
                        // The share screen receives a fixed page address through the "url" extra.
                        intent.putExtra("url", "http://shop.example/?mobile/mycode");
                        startActivity(intent);
                        break;
                    case "发货":
                        intent.setClass(getActivity(), ShipActivity.class);
                        startActivity(intent);
                        break;
                    case "待送达":
                        intent.setClass(getActivity(), Ship2Activity.class);
                        startActivity(intent);
                        break;
                    case "银行卡":
                        intent.setClass(getActivity(), CardActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * 获得余额和积分
     */
    private void getbalanceandcowy() {
            // POSTs the member id. The two texts change only when the reply is non-null and ret is
            // 1; errors, cancellation and other ret values leave them as they were. Example:
            // balance 12.5 and integral 300 display as "￥12.5" and "300".
            RequestParams params = new RequestParams("http://shop.example/?api/getbalanceandcowy/API_KEY/11/");
            params.addParameter("mid", mid);
            x.http().post(params, new Callback.CommonCallback<BalanceAndCowryBean>() {
                @Override
                public void onSuccess(BalanceAndCowryBean result) {
                    if (result != null && result.getRet() == 1) {
                        tv_balance.setText("￥" + result.getBalance());
                        // Appending "" turns the value into text before it reaches setText.
                        tv_score.setText(result.getIntegral()+"");
                    }
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }
            });
    }

    @Event(type = View.OnClickListener.class, value = { R.id.ll_balance, R.id.order_rel })
    private void toto(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_balance:
                intent.setClass(getActivity(), RebateActivity.class);
                startActivity(intent);
                break;
            case R.id.order_rel:
                intent.setClass(getActivity(), MyOrder1Activity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
        }

    }

    private void initPhotoOptions() {
        // Only builds the popup content and its two button listeners; the PopupWindow itself is
        // created later, on first show.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.mobile_layout_style, null);
        TextView callMobileView = (TextView) view.findViewById(R.id.callmobile);
        TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is only reachable once the popup is showing, so popupWindow is set by
                // then.
                popupWindow.dismiss();
            }

        });

        callMobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself; FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000 00000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });

    }

    @Event(type = View.OnClickListener.class, value = { 2131165284 })
    private void call(View v) {
        try {
            showPopupWindow();
        } catch (Exception e) {
            ToastUtil.showToast(e + "", getActivity());
        }
    }

    @Event(type = View.OnClickListener.class, value = { R.id.ll_message, R.id.ll_setting, R.id.sign, R.id.more,
            R.id.qrcode2 })
    private void headto(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_message:
                intent.setClass(getActivity(), MessageActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.ll_setting:
                intent.setClass(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.sign:
                intent.setClass(getActivity(), SignActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    @Event(type = View.OnClickListener.class, value = { R.id.wait_pay_lin, R.id.wait_receive_lin, R.id.wait_comment_lin,
            R.id.wait_send_lin, 2131165870, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.ll_help,
            R.id.ll_phone })
    private void toorder(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.wait_pay_lin:
                intent.setClass(getActivity(), MyOrder1Activity.class);
                intent.putExtra("type", 1);
                startActivity(intent);

                break;
            case R.id.wait_receive_lin:
                if(mUserLevel == 3){ //待收货 在此身份下是待送达
                    intent.setClass(getActivity(), Ship2Activity.class);
                    startActivity(intent);
                }else {
                    intent.setClass(getActivity(), MyOrder1Activity.class);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                }
                break;
            case R.id.wait_comment_lin:
                if(mUserLevel == 3){ //待评价 在此身份下是已送达
                    intent.setClass(getActivity(), Ship3Activity.class);
                    startActivity(intent);
                }else {
                    intent.setClass(getActivity(), MyOrder1Activity.class);
                    intent.putExtra("type", 4);
                    startActivity(intent);
                }
                break;
            case R.id.wait_send_lin:
                if(mUserLevel == 3){ //此身份下显示发货
                    intent.setClass(getActivity(), ShipActivity.class);
                    startActivity(intent);
                }else {
                    intent.setClass(getActivity(), MyOrder1Activity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
                break;
            // tv_1 through tv_5 are fixed shortcuts. Only tv_2 depends on the level; the others
            // always open the same screen.
            case R.id.tv_1:
                intent.setClass(getActivity(), ShipActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_2:
                // Example: level 1 opens the apply screen with flag 2, and level 4 opens it with
                // flag 4. Because startActivity sits after the chain, only a branch that set a
                // target class reaches it.
                if (mUserLevel == 1) {
                    intent.setClass(getActivity(), ToApplyActivity.class);
                    intent.putExtra("flag",2);
                }else if(mUserLevel == 2){ //显示我的用户
                    intent.setClass(getActivity(), MyUser2Activity.class);
                }else if(mUserLevel == 3){ //显示我的用户
                    intent.setClass(getActivity(), MyUserActivity.class);
                }else if(mUserLevel == 4){
                    intent.setClass(getActivity(), ToApplyActivity.class);
                    intent.putExtra("flag",4);
                }else { //身份未知（个人信息未加载）时不跳转
                    break;
                }
                startActivity(intent);
                break;
            case R.id.tv_3:
                intent.setClass(getActivity(), ToApplyActivity.class);
                intent.putExtra("flag",3);
                startActivity(intent);
                break;
            case R.id.tv_4:
                intent.setClass(getActivity(), ToApplyActivity.class);
                intent.putExtra("flag",4);
                startActivity(intent);
                break;
            case R.id.tv_5:
                intent.setClass(getActivity(), Ship2Activity.class);
                startActivity(intent);
                break;
            case R.id.ll_help:
                // The help page is opened in the web view screen with the "url" and "title"
                // extras.
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "http://shop.example/?helpCenters");
                intent.putExtra("title", "帮助中心");
                startActivity(intent);
                break;
            case R.id.ll_phone:
                // Shows the same popup as call, but without the exception guard.
                showPopupWindow();
                break;
        }
    }

    /**
     * Callback the host activity must implement; it receives 1 just before the phone popup shows
     * and 2 when the popup is dismissed.
     */
    public interface OnButton2ClickListener {
        void OnButton2ClickListener(int status);
    }

    /**
     * Set in onAttach; showPopupWindow and the dismiss listener call it without a null check.
     */
    OnButton2ClickListener mListener;

    /**
     * 弹出拨打电话框
     */
    private void showPopupWindow() {
        // The host is notified before the popup is built or shown. The popup is created once and
        // reused; being focusable and outside-touchable lets a tap outside or the back key dismiss
        // it, and each dismissal sends 2 to the host.
        mListener.OnButton2ClickListener(1);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            // A fully transparent background drawable, so the popup itself adds no visible
            // backdrop.
            ColorDrawable dw = new ColorDrawable(0x00);
            popupWindow.setBackgroundDrawable(dw);

            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mListener.OnButton2ClickListener(2);
                }
            });
        }
        // 明确指定Popuwindows弹出方式的方法
        popupWindow.showAtLocation(linearLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnButton2ClickListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implement OnButton2ClickListener");
        }
    }

    /**
     * 个人信息
     */
    private void getinfo() {
        // GETs the profile for mid. The getActivity check drops replies that arrive after the
        // fragment has been detached. A null reply shows a toast; errors and cancellation are
        // silent, leaving the header and grid as they were.
        RequestParams params = new RequestParams("http://shop.example/?api/getuserinfo/API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                if (getActivity() == null)
                    return;
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else {
                    userinfo = result;
                    ((Myapplication) (getActivity().getApplication())).setUserInfo(userinfo);
                    fillData();
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    private void fillData() {
        // Reads the profile back from the application rather than from userinfo, and returns
        // without changes if none has been stored.
        UserInfo user = ((Myapplication) getActivity().getApplication()).getUserInfo();
        if (user == null)
            return;
        if (user.getFace() == null || "".equals(user.getFace())) {
            face.setImageResource(R.mipmap.touxiang);
        } else {
            String imgurl;
            if(!user.getFace().contains("http://")&&!user.getFace().contains("https://")){
                imgurl="http://shop.example"+user.getFace();
                user.setFace(imgurl);
            }
            imgurl = user.getFace();
            imageLoader.displayImage(imgurl, face, options);
        }

        // The display name falls back from nickname to real name to email; if all three are null
        // or empty, that last value is shown.
        String name = user.getNickname();
        if (name == null || "".equals(name)) {
            name = user.getRealname();
        }
        if (name == null || "".equals(name)) {
            name = user.getEmail();
        }
        tvname.setText(name);

        // Identity 1 gets six tools without "my users". Identity 2 and every value outside 1 to 3
        // get the same seven tools. Identity 3 gets five tools, including stock, and switches the
        // order bar to delivery wording with the payment entry and the "more" row hidden.
        mToolList.clear();
        if (user.getIdentity() == 1) {
            mToolList.add(new ToolBean("邀请注册", R.mipmap.iv_invite));
            mToolList.add(new ToolBean("消费绑定", R.mipmap.iv_bind));
            mToolList.add(new ToolBean("收货地址", R.mipmap.iv_address));
            mToolList.add(new ToolBean("我的收藏", R.mipmap.iv_collection));
            mToolList.add(new ToolBean("身份申请", R.mipmap.iv_apply));
            mToolList.add(new ToolBean("银行卡", R.mipmap.iv_card));
        } else if (user.getIdentity() == 2) {
            mToolList.add(new ToolBean("邀请注册", R.mipmap.iv_invite));
            mToolList.add(new ToolBean("消费绑定", R.mipmap.iv_bind));
            mToolList.add(new ToolBean("收货地址", R.mipmap.iv_address));
            mToolList.add(new ToolBean("我的收藏", R.mipmap.iv_collection));
            mToolList.add(new ToolBean("身份申请", R.mipmap.iv_apply));
            mToolList.add(new ToolBean("我的用户", R.mipmap.iv_user));
            mToolList.add(new ToolBean("银行卡", R.mipmap.iv_card));
        } else if (user.getIdentity() == 3) {
            mToolList.add(new ToolBean("邀请注册", R.mipmap.iv_invite));
            mToolList.add(new ToolBean("消费绑定", R.mipmap.iv_bind));
            mToolList.add(new ToolBean("我的用户", R.mipmap.iv_user));
            mToolList.add(new ToolBean("我的库存", R.mipmap.iv_stock));
            mToolList.add(new ToolBean("银行卡", R.mipmap.iv_card));
            wait_pay_lin.setVisibility(View.GONE);
            tv_dsh.setText("待送达");
            tv_dpj.setText("已送达");
            iv_dsh.setImageResource(R.mipmap.a6daishouhuo);
            iv_ypj.setImageResource(R.mipmap.iv_dsd);
            order_rel.setEnabled(false);
            rl_more.setVisibility(View.GONE);
        } else {
            mToolList.add(new ToolBean("邀请注册", R.mipmap.iv_invite));
            mToolList.add(new ToolBean("消费绑定", R.mipmap.iv_bind));
            mToolList.add(new ToolBean("收货地址", R.mipmap.iv_address));
            mToolList.add(new ToolBean("我的收藏", R.mipmap.iv_collection));
            mToolList.add(new ToolBean("身份申请", R.mipmap.iv_apply));
            mToolList.add(new ToolBean("我的用户", R.mipmap.iv_user));
            mToolList.add(new ToolBean("银行卡", R.mipmap.iv_card));
        }
        // The grid is refreshed before mUserLevel is updated, so a tap landing between the two
        // uses the previous level.
        mToolAdapter.notifyDataSetChanged();

        mUserLevel = user.getIdentity();
    }

    private void getnums() {
        // GETs the order counts. A ret of 1 must carry at least four comma-separated integers,
        // mapped in order to the payment, shipment, receipt and comment badges; fewer parts or
        // non-numeric text throw inside the callback. Example: "2,0,5,1" shows 2, hides the
        // shipment badge, and shows 5 and 1. A ret of 0 toasts the server message, and other ret
        // values are ignored.
        RequestParams params = new RequestParams("http://shop.example/?api/getordernumberbystatus/API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<NumsRet>() {
            @Override
            public void onSuccess(NumsRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                } else {
                    if (result.getRet() == 0) {
                        ToastUtil.showToast(result.getMsg(), getActivity());
                    } else if (result.getRet() == 1) {
                        String[] counts = result.getOrdercounts().split(",");
                        // A count above zero shows its badge with the raw text; zero or a negative
                        // count hides the badge.
                        if (Integer.valueOf(counts[0]) > 0) {
                            wait_pay_num.setVisibility(View.VISIBLE);
                            wait_pay_num.setText(counts[0]);
                        } else {
                            wait_pay_num.setVisibility(View.GONE);
                        }
                        if (Integer.valueOf(counts[1]) > 0) {
                            wait_send_num.setVisibility(View.VISIBLE);
                            wait_send_num.setText(counts[1]);
                        } else {
                            wait_send_num.setVisibility(View.GONE);
                        }
                        if (Integer.valueOf(counts[2]) > 0) {
                            wait_receive_num.setVisibility(View.VISIBLE);
                            wait_receive_num.setText(counts[2]);
                        } else {
                            wait_receive_num.setVisibility(View.GONE);
                        }
                        if (Integer.valueOf(counts[3]) > 0) {
                            wait_comment_num.setVisibility(View.VISIBLE);
                            wait_comment_num.setText(counts[3]);
                        } else {
                            wait_comment_num.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }
}
