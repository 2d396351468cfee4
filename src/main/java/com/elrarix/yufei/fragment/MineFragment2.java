/*
 * Shows the logged-in user's avatar, display name and three order counters, and sends taps on them
 * to the order, settings, message and profile screens. After the view is created, init sets up the
 * avatar image options and reads the login user's mid from the application object, closing the
 * host activity if there is no user. It then calls getnums, which posts to the winery center
 * endpoint. In its onFinished, which xUtils calls after success, error or cancellation, it chains
 * into getinfo. getinfo stores the returned profile on the application object, and fillData reads
 * it back from there to draw the header.
 */
package com.elrarix.yufei.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.activity.MessageActivity;
import com.elrarix.yufei.activity.SettingActivity;
import com.elrarix.yufei.activity.UserInfoActivity;
import com.elrarix.yufei.activity.WineryOrderActivity;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.UserInfo;
import com.elrarix.yufei.bean.ret.Winery;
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

@ContentView(R.layout.fragment_mine2)
public class MineFragment2 extends BaseFragment {
    private View view;
    private PopupWindow popupWindow;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private UserInfo userinfo;
    /**
     * Member id of the logged-in user, set in init and sent as the "mid" parameter by both
     * requests.
     */
    private int mid;
    @ViewInject(R.id.wait_send)
    private TextView send;
    @ViewInject(R.id.wait_receive)
    private TextView receive;
    @ViewInject(R.id.complete)
    private TextView complete;
    @ViewInject(R.id.main_lin)
    private LinearLayout linearLayout;
    private MyProgressDialog dialog;
    @ViewInject(R.id.user_name)
    private TextView tvname;
    @ViewInject(R.id.user_face)
    private ImageView face;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Attaches an empty arguments bundle; nothing in this class reads arguments back.
     */
    public static MineFragment2 newInstance() {
        MineFragment2 fragment = new MineFragment2();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void init() {
        imageLoader = ImageLoadWrap
                .getImageLoader(getActivity().getApplicationContext());
        // Avatars are cached in memory and on disk, the ImageView is cleared before each load so
        // an earlier face is not left showing, and corners are rounded with a 200-pixel radius.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        User u = ((Myapplication) getActivity().getApplication()).getLoginUser();
        // Without a logged-in user there is no mid to query, so the host activity is closed and no
        // click listener or request is set up.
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
        getnums();
    }

    /**
     * Shared handler for the three status rows, the all-orders row, settings and message; an id
     * with no matching case falls through with no action.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.wait_send_lin, R.id.wait_receive_lin, R.id.complete_lin, R.id.order_rel, 2131165788, R.id.setting, R.id.message})
    private void doclick(View v) {
        // Built up front for the order cases only; the settings and message cases build their own
        // intents.
        Intent intent = new Intent();
        intent.setClass(getActivity(), WineryOrderActivity.class);
        switch (v.getId()) {
            case R.id.order_rel://全部订单
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.wait_send_lin://待发货
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.wait_receive_lin://待收货
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.complete_lin://已完成
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.setting:
                Intent settingIntent = new Intent();
                settingIntent.setClass(getActivity(), SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.message:
                Intent messageIntent = new Intent();
                messageIntent.setClass(getActivity(), MessageActivity.class);
                startActivity(messageIntent);
                break;
        }

    }

    /**
     * Fetches the profile for mid with a GET; a null result shows the network-failure toast,
     * otherwise the profile is saved on the application object before fillData draws it.
     */
    private void getinfo() {
        RequestParams requestParams = new RequestParams("http://shop.example/?api/getuserinfo/YOUR_API_KEY/11/");
        requestParams.addParameter("mid", mid);
        x.http().get(requestParams, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                // The response can arrive after the fragment has left its activity; with no
                // activity there is no application to store into, so the result is dropped.
                if (getActivity() == null) return;
                if (result == null) {
                    ToastUtil.showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", getActivity());
                } else {
                    userinfo = result;
                    ((Myapplication) getActivity().getApplication()).setUserInfo(userinfo);
                    fillData();
                }
            }

            // Errors and cancellation are ignored, so the name and avatar already on screen stay
            // as they are.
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
     * Reads the profile back from the application object rather than from the userinfo field.
     */
    private void fillData() {
        UserInfo info = ((Myapplication) getActivity().getApplication()).getUserInfo();
        if (info == null) return;
        if (info.getFace() == null || "".equals(info.getFace())) {
            face.setImageResource(R.mipmap.touxiang);
        } else {
            // A relative avatar path is prefixed with the shop's base URL and written back into
            // the shared UserInfo, so a later call already sees a full URL and does not prefix it
            // again.
            if (!info.getFace().contains("http://") && !info.getFace().contains("https://"))
                info.setFace("http://shop.example" + info.getFace());
            imageLoader.displayImage(info.getFace(), face, options);
        }
        // The name falls back from nickname to real name to email, skipping null or empty values;
        // if all three are empty, the email's empty value is shown.
        String name = info.getNickname();
        if (name == null || "".equals(name))
            name = info.getRealname();
        if (name == null || "".equals(name))
            name = info.getEmail();
        tvname.setText(name);
    }

    /**
     * Posts mid together with identity 3 to get the three order counters as strings.
     */
    private void getnums() {
        RequestParams requestParams = new RequestParams("http://shop.example/?api/wineryCenter/YOUR_API_KEY/11/");
        requestParams.addParameter("mid", mid);
        requestParams.addParameter("identity", 3);
        x.http().post(requestParams, new Callback.CommonCallback<Winery>() {
            @Override
            public void onSuccess(Winery result) {
                if (result == null) {
                    ToastUtil.showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", getActivity());
                    return;
                }
                // A ret of 0 shows the failure toast; a ret other than 0 or 1 changes nothing.
                if (result.getRet() == 0)
                    ToastUtil.showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", getActivity());

                if (result.getRet() == 1) {
                    send.setText(result.getOne());
                    receive.setText(result.getTwo());
                    complete.setText(result.getThree());
                    // A count of exactly "0" hides its counter, while any other value only
                    // replaces the text.
                    if (result.getOne().equals("0"))
                        send.setVisibility(View.GONE);
                    if (result.getTwo().equals("0"))
                        receive.setVisibility(View.GONE);
                    if (result.getThree().equals("0"))
                        complete.setVisibility(View.GONE);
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
                // Chaining here makes the two requests run one after the other: the profile is
                // requested only after the counts call has ended, whatever its outcome.
                getinfo();
            }
        });
    }

}
