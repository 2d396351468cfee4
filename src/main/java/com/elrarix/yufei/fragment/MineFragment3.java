/*
 * Shows the user's avatar, display name, points, coupon count and four order-status badges, plus
 * shortcuts to other screens and a bottom sheet that offers to dial a phone line. init runs from
 * onViewCreated and again from onResume. It builds the progress dialog and image options, inflates
 * the popup content, reads the login user's mid from the application object, and sends getinfo and
 * getnums without waiting for either. getinfo stores the profile on the application object, and
 * fillData reads it back to fill the header, while getnums fills the badges on its own. The host
 * must implement OnButton2ClickListener; onAttach casts to it, and the popup reports status 1 when
 * shown and 2 when dismissed.
 */
package com.elrarix.yufei.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.AgencyActivity;
import com.elrarix.yufei.activity.BuyWineActivity;
import com.elrarix.yufei.activity.CollectActivity;
import com.elrarix.yufei.activity.FeedBackActivity;
import com.elrarix.yufei.activity.MessageActivity;
import com.elrarix.yufei.activity.MyCommentActivity;
import com.elrarix.yufei.activity.MyOrderActivity;
import com.elrarix.yufei.activity.SellWineActivity;
import com.elrarix.yufei.activity.SettingActivity;
import com.elrarix.yufei.activity.SignActivity;
import com.elrarix.yufei.activity.UserInfoActivity;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.UserInfo;
import com.elrarix.yufei.bean.ret.NumsRet;
import com.elrarix.yufei.util.ImageLoadWrap;
import com.elrarix.yufei.util.ToastUtil;
import com.elrarix.yufei.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_mine3)
public class MineFragment3 extends BaseFragment {
    /**
     * Popup content inflated by initPhotoOptions; the popup window is built around this view on
     * its first show.
     */
    private View view;
    /**
     * Created lazily on the first tap of the call button and reused on later taps.
     */
    private PopupWindow popupWindow;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private UserInfo userinfo;
    private int mid = 0;
    /**
     * Host activity cast in onAttach; it receives 1 before the popup shows and 2 each time it is
     * dismissed.
     */
    OnButton2ClickListener mListener;
    private MyProgressDialog dialog;
    @ViewInject(R.id.user_name)
    private TextView tvname;
    @ViewInject(R.id.user_face)
    private ImageView face;
    @ViewInject(R.id.coupon_num)
    private TextView coupon_num;
    @ViewInject(R.id.wait_send_num)
    private TextView wait_send_num;
    @ViewInject(R.id.wait_pay_num)
    private TextView wait_pay_num;
    @ViewInject(R.id.wait_receive_num)
    private TextView wait_receive_num;
    @ViewInject(R.id.wait_comment_num)
    private TextView wait_comment_num;
    @ViewInject(R.id.main_lin)
    private LinearLayout linearLayout;
    @ViewInject(R.id.inte)
    private TextView jifen;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    public static MineFragment3 newInstance() {
        MineFragment3 fragment = new MineFragment3();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void init() {
        dialog = MyProgressDialog.createDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        imageLoader = ImageLoadWrap
                .getImageLoader(getActivity().getApplicationContext());
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        // Must run before any showPopupWindow call, since the popup wraps the view inflated here.
        initPhotoOptions();
        User u = ((Myapplication) getActivity().getApplication()).getLoginUser();
        // Without a logged-in user the host activity is closed, and neither the avatar listener
        // nor the requests are set up.
        if (u == null) {
            getActivity().finish();
            return;
        } else {
            mid = u.getMid();
        }
        face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserInfoActivity.class);
                startActivity(intent);
            }
        });
        // Both requests start together and finish in any order; each updates its own part of the
        // header.
        getinfo();
        getnums();
    }

    /**
     * Inflates the dial sheet and wires its two buttons: cancel dismisses the popup, and dial
     * opens the phone dialer with the number filled in through ACTION_DIAL, which does not place
     * the call itself.
     */
    private void initPhotoOptions() {
        view = LayoutInflater.from(getActivity()).inflate(
                R.layout.mobile_layout_style, null);
        TextView callmobile = (TextView) view.findViewById(R.id.callmobile);
        TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        callmobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * An exception thrown while showing the popup is turned into a toast showing the exception's
     * string instead of propagating.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.call})
    private void call(View v) {
        try {
            showPopupWindow();
        } catch (Exception e) {
            ToastUtil.showToast(String.valueOf(e), getActivity());
        }
    }

    /**
     * Type 0 opens the full order list; the per-status rows are handled by toorder.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.order_rel})
    private void toorder1(View v) {
        Intent in = new Intent();
        in.setClass(getActivity(), MyOrderActivity.class);
        in.putExtra("type", 0);
        startActivity(in);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.feedback_rel})
    private void tofeedback(View v) {
        Intent in = new Intent();
        in.setClass(getActivity(), FeedBackActivity.class);
        startActivity(in);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.my_comment})
    private void tomycomment(View v) {
        Intent in = new Intent();
        in.setClass(getActivity(), MyCommentActivity.class);
        startActivity(in);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.collect_rel})
    private void tocollect(View v) {
        Intent in = new Intent();
        in.setClass(getActivity(), CollectActivity.class);
        startActivity(in);
    }

    /**
     * Each of the three rows maps to exactly one activity; any other id starts nothing.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.daili_lin, R.id.buy_lin, R.id.sell_lin})
    private void toto(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.sell_lin:
                intent.setClass(getActivity(), SellWineActivity.class);
                startActivity(intent);
                break;
            case R.id.buy_lin:
                intent.setClass(getActivity(), BuyWineActivity.class);
                startActivity(intent);
                break;
            case R.id.daili_lin:
                intent.setClass(getActivity(), AgencyActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The my_baby entry opens no screen and only shows a fixed toast; the other three entries
     * start their activity through the host activity.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.setting, R.id.sign, R.id.message, R.id.my_baby})
    private void headto(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.message:
                intent.setClass(getActivity(), MessageActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.my_baby:
                ToastUtil.showToast("敬请期待", getActivity());
                break;
            case R.id.setting:
                intent.setClass(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.sign:
                intent.setClass(getActivity(), SignActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    /**
     * Type values 1 to 4 follow the row order pay, send, receive, comment, one higher than the
     * matching index in the counts array used by getnums: for example, the pay row is type 1 but
     * counts[0].
     */
    @Event(type = View.OnClickListener.class, value = {R.id.wait_pay_lin, R.id.wait_send_lin, R.id.wait_receive_lin, R.id.wait_comment_lin})
    private void toorder(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MyOrderActivity.class);
        switch (v.getId()) {
            case R.id.wait_pay_lin:
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.wait_send_lin:
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.wait_receive_lin:
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.wait_comment_lin:
                intent.putExtra("type", 4);
                startActivity(intent);
                break;
        }
    }

    /**
     * The host is told status 1 before anything else happens, so an exception from the listener
     * stops the popup from showing.
     */
    private void showPopupWindow() {
        mListener.OnButton2ClickListener(1);
        if (popupWindow == null) {
            // Full screen width and content height, focusable, so it takes key events such as back
            // while open.
            popupWindow = new PopupWindow(view,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            // A transparent background drawable lets touches outside the sheet dismiss it when
            // outside-touchable is set.
            ColorDrawable dw = new ColorDrawable(0);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            // Registered once when the window is built, so every later dismissal, whether by
            // cancel, back or an outside tap, reports status 2.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mListener.OnButton2ClickListener(2);
                }
            });
        }
        // Anchored to the main layout's window and pinned to the bottom edge with no offset.
        popupWindow.showAtLocation(linearLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Casting here means any context that does not implement OnButton2ClickListener fails
     * attachment with a ClassCastException that includes the context's string.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mListener = (OnButton2ClickListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnButton2ClickListener");
        }
    }

    public interface OnButton2ClickListener {
        void OnButton2ClickListener(int status);
    }

    /**
     * Same profile GET as the header needs; on success the profile is saved on the application
     * object first, because fillData reads it from there.
     */
    private void getinfo() {
        RequestParams requestParams = new RequestParams("http://shop.example/?api/getuserinfo/YOUR_API_KEY/11/");
        requestParams.addParameter("mid", mid);
        x.http().get(requestParams, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                // A response that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null) return;
                if (result == null) {
                    ToastUtil.showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", getActivity());
                } else {
                    userinfo = result;
                    ((Myapplication) getActivity().getApplication()).setUserInfo(userinfo);
                    fillData();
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

    private void fillData() {
        UserInfo info = ((Myapplication) getActivity().getApplication()).getUserInfo();
        // A missing profile leaves every header field unchanged.
        if (info == null) return;
        if (info.getFace() == null || "".equals(info.getFace())) {
            face.setImageResource(R.mipmap.touxiang);
        } else {
            // A relative avatar path is prefixed with the shop's base URL and saved back into the
            // shared UserInfo, so a later fill finds a full URL and leaves it alone.
            if (!info.getFace().contains("http://") && !info.getFace().contains("https://"))
                info.setFace("http://shop.example" + info.getFace());
            imageLoader.displayImage(info.getFace(), face, options);
        }
        // The name falls back from nickname to real name to email, skipping null or empty values.
        String name = info.getNickname();
        if (name == null || "".equals(name))
            name = info.getRealname();
        if (name == null || "".equals(name))
            name = info.getEmail();
        tvname.setText(name);
        jifen.setText(info.getIntegral());
        // String.valueOf turns the coupon value into text; passing a plain int to setText would
        // instead look up a string resource.
        coupon_num.setText(String.valueOf(info.getCouponqu()));
    }

    /**
     * GETs the order counts for mid; a ret of 0 shows the server's own message, and a ret of 1
     * fills the four badges.
     */
    private void getnums() {
        RequestParams requestParams = new RequestParams("http://shop.example/?api/getordernumberbystatus/YOUR_API_KEY/11/");
        requestParams.addParameter("mid", mid);
        x.http().get(requestParams, new Callback.CommonCallback<NumsRet>() {
            @Override
            public void onSuccess(NumsRet result) {
                if (result == null)
                    ToastUtil.showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", getActivity());
                else if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), getActivity());
                } else if (result.getRet() == 1) {
                    // The server string must hold at least four integers in the order pay, send,
                    // receive, comment; fewer parts or non-numeric text throw here. Example:
                    // "2,0,1,3" shows 2 on pay, hides send, and shows 1 on receive and 3 on
                    // comment.
                    String[] counts = result.getOrdercounts().split(",");
                    // Each badge is shown or hidden on every response, so a refresh corrects it
                    // both when a count rises from zero and when it drops back to zero.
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

            // Failures and cancellation are ignored, so the badges keep whatever they last showed.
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
     * Re-running init on every resume refreshes profile and counts after returning from other
     * screens; on the first display it runs right after the onViewCreated call as well, so both
     * requests are sent twice then.
     */
    @Override
    public void onResume() {
        super.onResume();
        init();
    }
}
