/*
 * Lists the users under the logged-in member filtered by identity, with three tabs that pick
 * identity 1, 2 or 4, and lets the operator pick a user from a bottom popup and submit it with the
 * userToChief request. init sends the user to LoginActivity when nobody is logged in; otherwise it
 * stores mid, binds an empty UserAdapter, highlights the default tab, requests that identity's
 * users, builds the popup content and sets mListener to this activity. A tab click changes
 * mSelected, recolours the tabs and reloads. showPopupWindow stores a user id, shows the cover and
 * opens the popup; dismissal hides the cover, and a successful userToChief reloads the list for
 * the current tab.
 */
package com.elrarix.yufei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrarix.yufei.R;
import com.elrarix.yufei.adapter.UserAdapter;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.Result;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.UserInfo;
import com.elrarix.yufei.bean.ret.UsersRet;
import com.elrarix.yufei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_user)
public class MyUserActivity extends BaseActivity implements BaseActivity.OnButton2ClickListener, View.OnClickListener {
    @ViewInject(R.id.a_back)
    private ImageView back;

    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.user_list)
    private ListView listView;

    @ViewInject(R.id.remind)
    private TextView remind;
    @ViewInject(R.id.tv_1)
    private TextView tv1;
    @ViewInject(R.id.tv_2)
    private TextView tv2;
    @ViewInject(R.id.tv_4)
    private TextView tv4;

    @ViewInject(R.id.total_num)
    private TextView total;

    @ViewInject(R.id.cover)
    private View cover;

    @ViewInject(R.id.data_lin)
    private LinearLayout linearLayout;

    /**
     * Logged-in member's id; sent as mid in the list query and as steward in userToChief.
     */
    private int mid;
    /**
     * Holds 1, 2 or 4; it is both the identity sent to getuser and the tab that setSelected
     * colours.
     */
    private int mSelected = 1;// 默认选中身份1

    private UserAdapter adapter;

    /**
     * Points to this activity once init finishes; cover visibility is switched through it.
     */
    BaseActivity.OnButton2ClickListener mListener;

    /**
     * Created on the first showPopupWindow call and reused afterwards.
     */
    private PopupWindow popupWindow;

    /**
     * Popup content inflated by initPhotoOptions and wrapped by the PopupWindow.
     */
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setEvent();
    }

    /**
     * Only the three tabs use this activity's onClick; the back arrow has its own listener.
     */
    private void setEvent() {
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv4.setOnClickListener(this);
    }

    private void init() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        User user_2 = ((Myapplication)getApplication()).getLoginUser();
        // Without a login user the login screen opens, this activity finishes and the return skips
        // the rest of init.
        if(user_2 == null){
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        mid = user_2.getMid();
        title.setText("我的用户");

        List<UserInfo> users = new ArrayList<>();
        adapter = new UserAdapter(this, R.layout.item_user_layout, users);
        listView.setAdapter(adapter);
        // Colouring before the first request keeps the highlighted tab in step with the identity
        // being loaded.
        setSelected();
        getuser(mSelected);
        initPhotoOptions();
        mListener = this;

    }

    /**
     * Greys all three tabs so setSelected only has to colour the chosen one.
     */
    private void setDefault(){
        tv1.setTextColor(getResources().getColor(R.color.grey));
        tv2.setTextColor(getResources().getColor(R.color.grey));
        tv4.setTextColor(getResources().getColor(R.color.grey));
    }

    /**
     * With mSelected 2, tv1 and tv4 turn grey and tv2 turns colorPrimaryDark; any value other than
     * 1, 2 or 4 leaves all three grey.
     */
    private void setSelected(){
        setDefault();
        if(mSelected == 1){
            tv1.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }else if(mSelected == 2){
            tv2.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }else if(mSelected == 4){
            tv4.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Posts mid and identity; a null result shows a network toast, ret 0 shows the server message,
     * and ret 1 shows either the empty-state text or the list and its size.
     */
    private void getuser(int identity) {

        RequestParams params = new RequestParams("http://shop.example/?api/getVillagersInfo/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("identity", identity);

        x.http().post(params, new Callback.CommonCallback<UsersRet>() {
            @Override
            public void onSuccess(UsersRet result) {
                if(result == null){
                    ToastUtil.showToast("网络连接失败，请稍后再试", MyUserActivity.this);
                    return;
                }

                if(result.getRet() == 0 ){
                    ToastUtil.showToast(result.getMsg(), MyUserActivity.this);
                }
                if (result.getRet() == 1) {
                    // An empty result hides the data area but leaves the adapter's previous rows
                    // in place.
                    if (result.getData().size() <= 0) {
                        linearLayout.setVisibility(View.GONE);
                        remind.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        remind.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                        total.setText("会员总数：" + result.getData().size());
                        // Clear before addAll so switching tabs replaces the rows instead of
                        // appending.
                        adapter.clear();
                        adapter.addAll(result.getData());
                        adapter.notifyDataSetChanged();
                    }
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
     * Runs once from init, while mSelected still has its default of 1; cancel dismisses the popup
     * and the confirm entry calls userToChief.
     */
    @SuppressLint("InflateParams")
    private void initPhotoOptions() {
        if(mSelected==1){
            view = LayoutInflater.from(this).inflate(R.layout.villagers_layout_style, null);

            TextView mobile = (TextView) view.findViewById(R.id.callmobile);
            TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userToChief();
                }
            });
        }
    }

    /**
     * Set by showPopupWindow and sent by userToChief as the mid parameter.
     */
    private int userId;

    /**
     * Sends the chosen user with this member as steward; on ret 1 the list reloads for the tab
     * selected at that moment, and the server message is shown either way.
     */
    private void userToChief(){

        RequestParams params = new RequestParams("http://shop.example/?api/userToChief/YOUR_API_KEY/11/");
        params.addParameter("mid", userId);
        params.addParameter("steward", mid);
        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if(result.getRet() == 1){
                    getuser(mSelected);
                }
                ToastUtil.showToast(result.getMsg(), MyUserActivity.this);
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

    @Override
    public void OnButton2ClickListener(int status) {
        // Status 1 shows the cover and 2 hides it; other values are ignored.
        if (status == 1) {
            cover.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            cover.setVisibility(View.GONE);
        }
    }

    public void showPopupWindow(int userId) {
        this.userId = userId;
        mListener.OnButton2ClickListener(1);
        // Built once, so later calls reuse the same content view and dismiss listener.
        if(popupWindow == null){
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            // A transparent background together with outside touch lets a tap outside close the
            // popup, which runs the dismiss listener and hides the cover.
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
        // Anchored at the bottom of the window through linearLayout, with no offset.
        popupWindow.showAtLocation(linearLayout, Gravity.BOTTOM, 0, 0);
    }


    @Override
    public void onClick(View view) {
        // The three tabs map to identities 1, 2 and 4; any other id leaves mSelected unchanged but
        // still recolours and reloads.
        switch (view.getId()) {
            case R.id.tv_1:
                mSelected = 1;
                break;
            case R.id.tv_2:
                mSelected = 2;
                break;
            case R.id.tv_4:
                mSelected = 4;
                break;
        }
        setSelected();
        getuser(mSelected);
    }
}
