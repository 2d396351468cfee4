/*
 * Runs a four-tab shell (home, classify, getin, mine): each tab shows one fragment in
 * R.id.tab_frag and restyles the bottom bar. onCreate reads the logged-in user from the
 * application, starts an asynchronous update check, picks the first tab from the launch intent and
 * registers a local message receiver. onResume reads the user again and calls init(2), which
 * refreshes user info but leaves the tab as it is. When no user is logged in, the getin and mine
 * tabs open LoginActivity instead. The steps share tab, fromTag, mid, user and userinfo, and other
 * code can reach the instance through the static mainActivity and isForeground fields.
 */
package com.elrarix.yufei.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.elrarix.yufei.R;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.bean.User;
import com.elrarix.yufei.bean.UserInfo;
import com.elrarix.yufei.bean.ret.UpdateRet;
import com.elrarix.yufei.fragment.BaseFragment;
import com.elrarix.yufei.fragment.ClassifyFragment;
import com.elrarix.yufei.fragment.GetinOrderFragment;
import com.elrarix.yufei.fragment.HomepageFragment;
import com.elrarix.yufei.fragment.MineFragment1;
import com.elrarix.yufei.fragment.MineFragment3;
import com.elrarix.yufei.listener.DownloadService;
import com.elrarix.yufei.util.DoubleTrans;
import com.elrarix.yufei.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements three fragment callbacks, each of which shows or hides the cover view.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements MineFragment3.OnButton2ClickListener,HomepageFragment.OnButton2ClickListener2,MineFragment1.OnButton2ClickListener {
    @ViewInject(R.id.home_img)
   private ImageView homepage_img;
    @ViewInject(R.id.classity_img)
    private ImageView classify_img;
    @ViewInject(R.id.getin_img)
    private ImageView getin_img;
    @ViewInject(R.id.mine_img)
    private ImageView mine_img;

    @ViewInject(R.id.home_txt)
    private TextView homepage_txt;
    @ViewInject(R.id.classity_txt)
    private TextView classify_txt;
    @ViewInject(R.id.getin_txt)
    private TextView getin_txt;
    @ViewInject(R.id.mine_txt)
    private TextView mine_txt;

    @ViewInject(R.id.home_lin)
    private LinearLayout homepage;
    @ViewInject(R.id.mine_lin)
    private LinearLayout mine;
    @ViewInject(R.id.classity_lin)
    private LinearLayout classify;
    @ViewInject(R.id.getin_lin)
    private LinearLayout getin;
    /**
     * Public and toggled by the fragment callbacks: status 1 shows it and status 2 hides it.
     * clearNavigator also hides it on every tab change that is not skipped.
     */
    @ViewInject(R.id.cover)
    public View cover;

    /**
     * Profile cached from the application and replaced by getinfo; the MINE tab creates its
     * fragment only when this is non-null.
     */
    private UserInfo userinfo;

    /**
     * Member id, where 0 means no user is logged in; getinfo runs only when it is nonzero.
     */
    private int mid;
    private User user;

    /**
     * Tag of the fragment currently shown. It stays null until the first commit in tabFragment,
     * and while it is null every tagged fragment is hidden.
     */
    private String fromTag;

    /**
     * Starts at 0, which matches no tab constant, so the first setNavigator call is never skipped.
     */
    private int tab=0;

    /**
     * The tab constants are 1-based and index tags with constant - 1, e.g. CLASSIFY 2 gives
     * tags[1] "classify".
     */
    private static final int HOME = 1;
    private static final int CLASSIFY = 2;
    private static final int GETIN = 3;
    private static final int MINE = 4;

    private String[] tags = {"home","classify","getin","mine"};
    /**
     * Launch extra; 1 opens SecondKillActivity, but only during the first init.
     */
    private int advert = 0;
    private String mLoadUrl = "";
    /**
     * True between onResume and onPause.
     */
    public static boolean isForeground = false;

    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;
    /**
     * Action the receiver filters on; KEY_MESSAGE and KEY_EXTRAS name the extras it reads.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this instance through the static field before any other setup.
        mainActivity = this;
        user = ((Myapplication)getApplication()).getLoginUser();
        userinfo = ((Myapplication)getApplication()).getUserInfo();
        // With no logged-in user, mid 0 keeps init from fetching user info.
        if(user==null){
            mid = 0;
        }else {
            mid = user.getMid();
        }
        // Returns at once, because the request is asynchronous, so init runs without waiting for
        // the update result.
        checkupdate();
        // Type 1 marks the first init: it selects the tab from the intent and may open the advert
        // screen.
        init(1);
        // Paired with the unregister call in onDestroy.
        registerMessageReceiver();
    }
    /**
     * versionname holds the installed version name that is compared with the server's; versionurl
     * holds the link the update dialog opens.
     */
    private String versionname = "";
    private String versionurl = "";
    /**
     * Sends a GET to the update endpoint and parses the reply into UpdateRet. A null result or ret
     * 0 shows a network-failure toast. With ret 1, a dialog is offered only when DoubleTrans.newer
     * reports the server version as newer than the installed one. Any other ret, and any error or
     * cancellation, does nothing. Exceptions thrown while building the request, such as from
     * getPackageInfo, are printed and swallowed.
     */
    private void checkupdate(){
        try{
            versionname = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
            String url = "http://shop.example/?api/androidupdate/YOUR_API_KEY/11/";
            RequestParams params = new RequestParams(url);
            x.http().get(params, new Callback.CommonCallback<UpdateRet>() {
                @Override
                public void onSuccess(UpdateRet result) {
                    if(result==null){
                        ToastUtil.showToast("网络连接失败，请稍后再试",MainActivity.this);
                    } else if(result.getRet()==0){
                        ToastUtil.showToast("网络连接失败，请稍后再试",MainActivity.this);
                    }else if(result.getRet()==1){
                        if(DoubleTrans.newer(result.getVersion(), versionname)){//有新版本
                            // Set before the dialog is built, so the button click opens the URL
                            // from this reply.
                            versionurl = result.getVersion_url();
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage("有新版本可用,是否更新？");
                            builder.setTitle("提示");
                            // Cannot be dismissed by back or an outside tap, so the user must
                            // choose one of the two buttons.
                            builder.setCancelable(false);
                            builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Hands the link to whatever app handles ACTION_VIEW,
                                    // typically a browser, instead of downloading it in the app.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(versionurl));
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void checkVersion(){
    }

    /**
     * Offers an update that cannot be dismissed. Cancel finishes the activity; Upgrade closes the
     * dialog and starts the in-app download.
     */
    private void showToUpdateVersion(){
        new android.support.v7.app.AlertDialog.Builder(this).setTitle("提示").setMessage("有新版本更新，请升级")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setPositiveButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(dialog!=null){
                    dialog.dismiss();
                    showUpdateVersionProgress();
                }
            }
        }).setCancelable(false).show();
    }

    private void showUpdateVersionProgress(){
        downloadApk();
    }

    /**
     * Builds a progress dialog that cannot be cancelled and passes it, with its bar and text
     * views, to the download binder for mLoadUrl. downloadBinder is set only after
     * onServiceConnected has run, so the service must already be bound through openService.
     */
    private void downloadApk() {
        View updateVersionProgressView = LayoutInflater.from(this).inflate(R.layout.item_dialog_update_version_progress,null);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setView(updateVersionProgressView).setCancelable(false).create();

        ProgressBar progressBar = (ProgressBar)updateVersionProgressView.findViewById(R.id.pb_load);
        TextView progressText = (TextView)updateVersionProgressView.findViewById(R.id.tv_progress);
        downloadBinder.startDownload(mLoadUrl,dialog,progressBar,progressText);
    }

    /**
     * Returns "" when the package lookup fails.
     */
    private String getCurrentVersion() {
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        String version = "";
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Starts the download service and then binds it, so it keeps running after unbinding. It also
     * requests storage write permission with request code 1, which onRequestPermissionsResult
     * checks.
     */
    private void openService(){
        Intent intent = new Intent(this, DownloadService.class);
        startService(intent);
        bindService(intent, connection, BIND_AUTO_CREATE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The only place downloadBinder is set; it stays null until binding completes.
            downloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    private DownloadService.DownloadBinder downloadBinder;

    /**
     * Calls JPushInterface.init on every run. When type is 1, the "type" extra picks the tab: 1-4
     * map to HOME, CLASSIFY, GETIN and MINE, and anything else, including a missing extra (0),
     * falls back to HOME. For example, onResume passes 2, which skips tab selection and the advert
     * launch but still fetches user info when mid is nonzero.
     */
    private void init(int type){
        JPushInterface.init(getApplicationContext());
        Intent intent = getIntent();
        int home=intent.getIntExtra("type",0);
        if(type==1){
            if(home==1){
                setNavigator(HOME);
            }else if(home==2){
                setNavigator(CLASSIFY);
            }else if(home==3){
                setNavigator(GETIN);
            }else if(home==4){
                setNavigator(MINE);
            }else {
                setNavigator(HOME);
            }
        }
        // Read on every call but acted on only when type is 1.
        advert = intent.getIntExtra("advert",0);
        if(advert==1 && type==1){
            Intent intent2 = new Intent();
            intent2.setClass(this,SecondKillActivity.class);
            startActivity(intent2);
        }
        if(mid!=0){
            getinfo();
        }
    }

    /**
     * Home and classify switch tabs directly. Getin and mine need a logged-in user; without one
     * they open LoginActivity and the selected tab stays as it was.
     */
    @Event(value = {R.id.home_lin,R.id.classity_lin,R.id.getin_lin,R.id.mine_lin},type = View.OnClickListener.class)
    private void doclick(View view){
        switch (view.getId()){
            case R.id.home_lin:
                setNavigator(HOME);
                break;
            case R.id.classity_lin:
                setNavigator(CLASSIFY);
                break;
            case R.id.getin_lin:
                if(user==null){
                    Intent intent= new Intent();
                    intent.setClass(this,LoginActivity.class);
                    startActivity(intent);
                }else{
                    setNavigator(GETIN);
                }
                break;
            case R.id.mine_lin:
                if(user==null){
                    Intent intent= new Intent();
                    intent.setClass(this,LoginActivity.class);
                    startActivity(intent);
                }else{
                    setNavigator(MINE);
                }
                break;
        }
    }

    /**
     * Fetches the profile for mid. On success it stores the profile both in the field and in the
     * application, so other screens see it. A null result shows a toast, and errors are ignored.
     */
    private void getinfo(){
        RequestParams params = new RequestParams("http://shop.example/?api/getuserinfo/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",MainActivity.this);
                }else{
                    userinfo = result;
                    ((Myapplication)getApplication()).setUserInfo(userinfo);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }
    /**
     * Returns early when num is already selected, so nothing is restyled or re-added. Otherwise it
     * resets every tab, highlights the chosen one and passes 1 to the BaseActivity status helpers
     * for the first three tabs and 0 for MINE. An unknown value takes the default branch and
     * becomes HOME. For example, setNavigator(7) while tab is HOME restyles the bar, and then
     * tabFragment(HOME) finds the same fragment and returns.
     */
    public void setNavigator(int num){
        if(tab==num){
            return;
        }
        clearNavigator();

        switch (num) {
            case HOME:
                homepage_img.setImageResource(R.mipmap.a21shouye1);
                updateStatus(1);
                setStatusTextColor(1);
                homepage_txt.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case CLASSIFY:
                classify_img.setImageResource(R.mipmap.a22fenlei);
                updateStatus(1);
                setStatusTextColor(1);
                classify_txt.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case GETIN:
                getin_img.setImageResource(R.mipmap.a23jinhuodan);
                updateStatus(1);
                setStatusTextColor(1);
                getin_txt.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case MINE:
                mine_img.setImageResource(R.mipmap.a23wode);
                updateStatus(0);
                setStatusTextColor(0);
                mine_txt.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            default:
                homepage_img.setImageResource(R.mipmap.a21shouye1);
                updateStatus(0);
                setStatusTextColor(0);
                homepage_txt.setTextColor(getResources().getColor(R.color.colorPrimary));
                num = HOME;
                break;
        }
        // Recorded before tabFragment runs, and it stays set even when tabFragment returns early.
        tab = num;
        tabFragment(tab);
    }

    /**
     * Finds the shown fragment through fromTag and finds the target by its tag, creating it if it
     * is missing. GETIN is stored under "goods", not under an entry of tags. For MINE, when no
     * fragment exists and userinfo is null, LoginActivity is opened and the method returns without
     * committing.
     */
    private void tabFragment(int num) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fromFragment = null;
        Fragment toFragment = null;
        String toTag = null;
        if (fromTag != null) {
            fromFragment = manager.findFragmentByTag(fromTag);
        }
        switch (num) {
            case HOME:
                toTag = tags[HOME - 1];
                toFragment = manager.findFragmentByTag(tags[HOME - 1]);
                if (toFragment == null) {
                    toFragment = HomepageFragment.newInstance();
                }
                break;
            case CLASSIFY:
                toTag = tags[CLASSIFY - 1];
                toFragment = manager.findFragmentByTag(tags[CLASSIFY- 1]);
                if (toFragment == null) {
                    toFragment = ClassifyFragment.newInstance();
                }
                break;
            case GETIN:
                toTag = "goods";
                toFragment = manager.findFragmentByTag("goods");
                if (toFragment == null) {
                    toFragment = GetinOrderFragment.newInstance();
                }
                break;
            case MINE:
                toTag = tags[MINE-1];
                toFragment = manager.findFragmentByTag(tags[MINE-1]);
                if (toFragment == null) {
                    if(userinfo!=null){
                        toFragment = MineFragment1.newInstance();

                    }else{
                        Intent intent= new Intent();
                        intent.setClass(this,LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                }
                break;
            default:
                toTag = tags[HOME-1];
                toFragment = manager.findFragmentByTag(tags[HOME - 1]);
                if (toFragment == null) {
                    toFragment = HomepageFragment.newInstance();
                }
                break;
        }

        if (toTag == null) {
            return;
        }
        // The target is already visible, so nothing is committed.
        if (fromFragment != null && fromFragment == toFragment) {
            return;
        } else {
            // With no recorded fragment, which happens on the first switch or when fromTag's
            // fragment is gone, every fragment under tags is hidden in a transaction of its own.
            if (fromFragment == null) {
                hideTagFragments(tags);
            } else if (fromFragment.isAdded()) {
                transaction.hide(fromFragment);
            }
            // A new fragment is added under its tag. An existing one is shown again, and a
            // BaseFragment is also asked to doAction.
            if (!toFragment.isAdded()) {
                transaction.add(R.id.tab_frag, toFragment, toTag);
            } else {
                transaction.show(toFragment);
                if (toFragment instanceof BaseFragment) {
                    ((BaseFragment) toFragment).doAction();
                }
            }
            // Allows state loss, so a switch made after the state has been saved does not throw.
            // fromTag moves to the new tag only after the commit.
            transaction.commitAllowingStateLoss();
            fromTag = toTag;
        }
    }
    /**
     * Commits its own transaction straight away, separate from the caller's.
     */
    private void hideTagFragments(String[] tags) {
        if (tags == null || tags.length == 0) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (String tag : tags) {
            Fragment f = manager.findFragmentByTag(tag);
            if (f != null && f.isAdded()) {
                transaction.hide(f);
            }
        }
        transaction.commitAllowingStateLoss();
    }
    public static MainActivity mainActivity;

    /**
     * Hides the cover and sets all four icons and labels to their unselected look before one tab
     * is highlighted.
     */
    private void clearNavigator() {
        cover.setVisibility(View.GONE);
        homepage_img.setImageResource(R.mipmap.home_unsd);
        classify_img.setImageResource(R.mipmap.class_unsd);
        getin_img.setImageResource(R.mipmap.getin_unsd);
        mine_img.setImageResource(R.mipmap.mine_unsd);
        homepage_txt.setTextColor(Color.parseColor("#5d656e"));
        classify_txt.setTextColor(Color.parseColor("#5d656e"));
        getin_txt.setTextColor(Color.parseColor("#5d656e"));
        mine_txt.setTextColor(Color.parseColor("#5d656e"));

    }
    @Override
    public void OnButton2ClickListener(int status) {
        // Only statuses 1 and 2 are handled; other values leave the cover as it is.
        if (status == 1) {
            cover.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            cover.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnButton2ClickListener2(int status) {
        // Same mapping as OnButton2ClickListener: 1 shows the cover, 2 hides it, and anything else
        // is ignored.
        if (status == 1) {
            cover.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            cover.setVisibility(View.GONE);
        }


    }

      @Override
    protected void onResume() {
          // Reads the user again to pick up a login completed in LoginActivity.
          user = ((Myapplication)getApplication()).getLoginUser();
          if(user==null){
              mid = 0;
          }else {
              mid = user.getMid();
          }
        // Type 2 keeps the current tab and skips the advert, but fetches user info when mid is
        // nonzero.
        init(2);
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }


    //for receive customer msg from jpush server
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // Uses LocalBroadcastManager, so only broadcasts sent through it within this app are
        // delivered.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the request code used in openService. A denial finishes the activity, while an
        // empty result, such as from a cancelled request, does not.
        if (requestCode == 1) {
            if (grantResults.length > 0 &&grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showToast("拒绝权限无法使用", MainActivity.this);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
    /**
     * Shows the message as a toast, with the extras on a new line when they are non-empty. A null
     * message makes the StringBuilder constructor throw; the catch swallows that, so nothing is
     * shown.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder(messge);
                    if (extras != null && !extras.isEmpty()) {
                        showMsg.append("\n" + extras);
                    }
                    ToastUtil.showToast(showMsg.toString(), MainActivity.this);
                }
            } catch (Exception e){
            }
        }
    }
}
