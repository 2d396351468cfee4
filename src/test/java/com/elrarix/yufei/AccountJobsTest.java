/*
 * Drives the account screens under Robolectric the way a user would: starting screens, typing,
 * tapping and waiting, then checking what the app stored, the toasts, the screens started next and
 * the records kept by the shared server fixture. Tests that change a stored password or record
 * each use their own account, and the one that edits the server's update version restores it in a
 * finally block, so shared server state stays as the other tests expect. The field helper reads
 * private fields that a user cannot see but a flow depends on.
 */
package com.elrarix.yufei;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.yufei.activity.ApplyActivity;
import com.elrarix.yufei.activity.ApplySuccessActivity;
import com.elrarix.yufei.activity.ChangePswActivity;
import com.elrarix.yufei.activity.ForgetPswActivity;
import com.elrarix.yufei.activity.LoginActivity;
import com.elrarix.yufei.activity.MainActivity;
import com.elrarix.yufei.activity.ProductDetailActivity;
import com.elrarix.yufei.activity.RegistActivity;
import com.elrarix.yufei.activity.SettingActivity;
import com.elrarix.yufei.activity.UserActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: login, qualifications, register, passwords, settings and push, as a user runs them. */
public class AccountJobsTest extends ShopTest {

    /**
     * Starts the app and taps the mine tab; with nobody signed in that tab opens the login screen,
     * which is returned.
     */
    private static LoginActivity loginFromMineTab() {
        tap(AppStartTest.startApp(), R.id.mine_lin);
        return next(LoginActivity.class);
    }

    /** Types into the login screen and taps 登录; waits for the answer (a toast, or the screen closes). */
    private static void login(LoginActivity login, String mobile, String password) {
        type(login, R.id.mobile, mobile);
        type(login, R.id.psw, password);
        // The count is read before the tap, so a toast left by an earlier step cannot end the
        // wait.
        int shown = ShadowToast.shownToastCount();
        tap(login, R.id.loginbutton);
        waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > shown);
    }

    // ---- 1 login

    @Test
    public void loginFromMineTabStoresUserAndReturnsToMain() {
        LoginActivity login = loginFromMineTab();
        login(login, "13800000001", "123456");
        // A good login stores both the login user and the profile, closes the login screen and
        // keeps the password out of request addresses and out of the userinfo preferences; the
        // mine tab then shows the nickname.
        assertEquals(1, app().getLoginUser().getMid());
        assertEquals("张三", app().getUserInfo().getNickname());
        assertTrue(login.isFinishing());
        assertFalse(inAddresses("password=")); // in the request's body, not its address
        assertFalse(app().getSharedPreferences("userinfo", 0).contains("psw"));
        MainActivity main = next(MainActivity.class);
        tap(main, R.id.mine_lin);
        waitFor(() -> texts(main).contains("张三"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsServerMessage() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        tap(login, R.id.loginbutton);
        // Checks run on the device in order, mobile first and then password, before any request; a
        // wrong password is refused by the server with its own message and nothing is stored.
        assertEquals("请填写手机号码", toast());
        type(login, R.id.mobile, "13800000001");
        tap(login, R.id.loginbutton);
        assertEquals("请填写密码", toast());
        login(login, "13800000001", "654321");
        assertEquals("密码错误", toast());
        assertNull(app().getLoginUser());
    }

    @Test
    public void loginAskedByProductPageAnswersItAndPageReloadsSignedIn() {
        ProductDetailActivity page = start(ProductDetailActivity.class, new Intent().putExtra("pid", 1));
        WebView web = (WebView) page.findViewById(R.id.webview);
        // A link carrying islogin makes the product page start login for a result; the test
        // replays that request in a real LoginActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/?islogin");
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        // Cleared so the started() check below sees only what the login screen starts.
        shadowApp().clearNextStartedActivities();
        LoginActivity login = start(LoginActivity.class, asked);
        login(login, "13800000001", "123456");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        // When asked by another screen, login answers with RESULT_OK and opens nothing itself;
        // handing that result back makes the page reload with the user's mid in its address.
        assertNull(started());
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, new Intent());
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("mid=1"));
    }

    // ---- 2 qualifications

    @Test
    public void qualificationsUploadedFromLoginThenUnderReview() throws Exception {
        LoginActivity login = loginFromMineTab();
        // This account is not yet approved: login stores no user and opens the qualification form
        // with its mid, 5.
        login(login, "13800000005", "123456");
        assertNull(app().getLoginUser());
        ApplyActivity apply = next(ApplyActivity.class);
        assertEquals(5, apply.getIntent().getIntExtra("mid", 0));
        // licence photo from the album
        shadowApp().grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(apply, R.id.apply_img);
        popup().getContentView().findViewById(R.id.popup_from_album).performClick();
        Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowApp().clearNextStartedActivities();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> ((ImageView) apply.findViewById(R.id.apply_img)).getDrawable() != null);
        // the area: province, city, county
        tap(apply, R.id.buss_area);
        // Picks the first entry of province, city and county in turn, waiting for each list to
        // fill before choosing.
        for (int list : new int[]{R.id.fenxiao_list_province, R.id.fenxiao_list_city, R.id.fenxiao_list_county}) {
            ListView l = (ListView) apply.findViewById(list);
            waitFor(() -> l.getCount() > 0);
            l.performItemClick(null, 0, 0);
        }
        String area = text(apply, R.id.area);
        assertFalse(area.isEmpty());
        tap(apply, R.id.handle);
        waitFor(() -> apply.isFinishing());
        ApplySuccessActivity done = next(ApplySuccessActivity.class);
        // Submitting marks the account as under review (audit 1) and stores the photo's upload
        // path.
        assertEquals(1, server.user("13800000005").getIntValue("audit"));
        assertTrue(server.user("13800000005").getJSONObject("qualification").getString("pic").contains("/uploads/"));
        tap(done, R.id.no);
        next(MainActivity.class);
        LoginActivity again = start(LoginActivity.class, new Intent());
        login(again, "13800000005", "123456");
        // Logging in while under review shows the review message and opens no form.
        assertEquals("您的资料正在审核中，请等待审核通过", toast());
        assertNull(started());
    }

    @Test
    public void qualificationsNeedPhotoFromCameraAndArea() throws Exception {
        ApplyActivity apply = start(ApplyActivity.class, new Intent().putExtra("mid", 5));
        tap(apply, R.id.handle);
        // Submit checks the photo before the area.
        assertEquals("请上传营业执照", toast());
        media();
        tap(apply, R.id.apply_img);
        popup().getContentView().findViewById(R.id.popup_from_camera).performClick();
        Intent shot = shadowOf(apply).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera result carries no data, so the test writes the shot to this file before
        // delivering the result, and the form then shows it.
        File out = new File(Environment.getExternalStorageDirectory() + "/winebank/cache", "image.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        shadowOf(apply).receiveResult(shot, Activity.RESULT_OK, null);
        waitFor(() -> ((ImageView) apply.findViewById(R.id.apply_img)).getDrawable() != null);
        tap(apply, R.id.handle);
        assertEquals("请选择经营所在地", toast());
    }

    // ---- 3 register

    @Test
    public void registerFromLoginThenNewAccountLogsIn() {
        LoginActivity login = loginFromMineTab();
        tap(login, R.id.regt);
        RegistActivity reg = next(RegistActivity.class);
        // The private view field being set marks that the agreement text has arrived.
        waitFor(() -> field(reg, RegistActivity.class, "view") != null); // the agreement has arrived
        tap(reg, R.id.agree_dead);
        assertTrue(texts(popup().getContentView()).contains("平台服务协议"));
        // Dismissing the popup without agreeing must leave the cover hidden.
        popup().dismiss(); // back, or a touch outside
        assertEquals(View.GONE, reg.findViewById(R.id.certify_cover).getVisibility());
        tap(reg, R.id.agree_dead);
        popup().getContentView().findViewById(R.id.agree).performClick();
        assertTrue(((CheckBox) reg.findViewById(R.id.checkBox)).isChecked());
        type(reg, R.id.mobile, "13900000009");
        tap(reg, R.id.send_code);
        waitFor(() -> server.smsCode("13900000009") != null);
        TextView send = (TextView) reg.findViewById(R.id.send_code);
        // Matches 30 to 39 seconds, meaning the resend countdown has started.
        waitFor(() -> send.getText().toString().matches("3\\d秒"));
        type(reg, R.id.checkcode, server.smsCode("13900000009"));
        type(reg, R.id.psd, "abc12345");
        type(reg, R.id.re_psw, "abc12345");
        // The invite field takes the inviter's mobile; the server then links the new account to
        // that inviter's mid, 1.
        type(reg, R.id.et_invite, "13800000001");
        tap(reg, R.id.regist);
        waitFor(reg::isFinishing);
        assertEquals("注册成功", toast());
        assertEquals(1, server.user("13900000009").getIntValue("inviter"));
        assertFalse(inAddresses("password="));
        // The login screen opened at the start is still there and signs the new account in.
        login(login, "13900000009", "abc12345");
        assertEquals("13900000009", app().getUserInfo().getMobile());
    }

    @Test
    public void registerChecksAgreementPasswordsAndCode() {
        // With the network off the agreement request fails with a toast, and tapping the agreement
        // shows no cover since no text came.
        network(false);
        RegistActivity reg = start(RegistActivity.class, new Intent());
        waitFor(() -> "网络连接失败，请稍后再试".equals(toast()));
        tap(reg, R.id.agree_dead); // no agreement came: nothing covers the form
        assertEquals(View.GONE, reg.findViewById(R.id.certify_cover).getVisibility());
        network(true);
        // The form's checks run in order: agreement, a password of 6 to 18 characters (abc12 has
        // 5), a matching repeat, then the code, which only the server rejects; no account is made
        // and the form stays open.
        tap(reg, R.id.regist);
        assertEquals("请同意协议", toast());
        ((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(true);
        type(reg, R.id.mobile, "13900000008");
        type(reg, R.id.checkcode, "000000");
        type(reg, R.id.psd, "abc12");
        tap(reg, R.id.regist);
        assertEquals("密码限制为6-18位", toast());
        type(reg, R.id.psd, "abc123");
        type(reg, R.id.re_psw, "abc124");
        tap(reg, R.id.regist);
        assertEquals("两次密码输入不一致", toast());
        type(reg, R.id.re_psw, "abc123");
        tap(reg, R.id.regist);
        waitFor(() -> "验证码错误".equals(toast()));
        assertNull(server.user("13900000008"));
        assertFalse(reg.isFinishing());
    }

    // ---- 4 forgot password

    @Test
    public void forgotPasswordFromLoginLinkResetsIt() {
        LoginActivity login = loginFromMineTab();
        tap(login, 2131165395);
        ForgetPswActivity forget = next(ForgetPswActivity.class);
        type(forget, R.id.et_mobile, "13800000006");
        tap(forget, R.id.send_code);
        waitFor(() -> server.smsCode("13800000006") != null);
        type(forget, R.id.et_code, server.smsCode("13800000006"));
        type(forget, R.id.et_psw, "newpass6");
        type(forget, R.id.et_repsw, "newpass6");
        tap(forget, R.id.btn_submit);
        waitFor(forget::isFinishing);
        // After the reset the old password fails and the new one signs in.
        assertEquals("密码重置成功，请重新登录", toast());
        assertFalse(inAddresses("password="));
        login(login, "13800000006", "123456");
        assertEquals("密码错误", toast());
        login(login, "13800000006", "newpass6");
        assertEquals(6, app().getLoginUser().getMid());
    }

    @Test
    public void forgotPasswordRefusesWrongCode() {
        ForgetPswActivity forget = start(ForgetPswActivity.class, new Intent());
        type(forget, R.id.et_mobile, "13800000004");
        type(forget, R.id.et_code, "999999x");
        type(forget, R.id.et_psw, "newpass4");
        type(forget, R.id.et_repsw, "newpass4");
        tap(forget, R.id.btn_submit);
        waitFor(() -> "验证码错误".equals(toast()));
        // A wrong code leaves the stored password as it was.
        assertEquals("123456", server.user("13800000004").getString("password"));
    }

    // ---- 5 change password, 6 settings

    private static SettingActivity settingsFromMineTab(String mobile) {
        // Signs in with the default password, then opens settings from the mine tab once its
        // settings row exists.
        LoginActivity login = loginFromMineTab();
        login(login, mobile, "123456");
        MainActivity main = next(MainActivity.class);
        tap(main, R.id.mine_lin);
        waitFor(() -> main.findViewById(R.id.ll_setting) != null);
        tap(main, R.id.ll_setting);
        return next(SettingActivity.class);
    }

    @Test
    public void changePasswordFromSettingsThenNewOneLogsIn() {
        SettingActivity setting = settingsFromMineTab("13800000003");
        tap(setting, R.id.change_rel);
        ChangePswActivity change = next(ChangePswActivity.class);
        type(change, R.id.old_psw, "123456");
        type(change, R.id.new_psw, "pass333");
        type(change, R.id.re_new_psw, "pass333");
        tap(change, R.id.cg_psw);
        waitFor(change::isFinishing);
        // The change travels in the request body, and afterwards only the new password signs in.
        assertEquals("修改成功", toast());
        assertFalse(inAddresses("password="));
        LoginActivity login = start(LoginActivity.class, new Intent());
        login(login, "13800000003", "123456");
        assertEquals("密码错误", toast());
        login(login, "13800000003", "pass333");
        assertNotNull(app().getLoginUser());
    }

    @Test
    public void changePasswordChecksRepeatAndOldPassword() {
        signIn("13800000002", "123456");
        ChangePswActivity change = start(ChangePswActivity.class, new Intent());
        type(change, R.id.old_psw, "000000");
        type(change, R.id.new_psw, "pass222");
        type(change, R.id.re_new_psw, "pass223");
        tap(change, R.id.cg_psw);
        // The repeat is checked on the device before any request; the old password is checked only
        // by the server, which leaves the stored one unchanged.
        assertEquals("两次密码输入不一致", toast());
        type(change, R.id.re_new_psw, "pass222");
        tap(change, R.id.cg_psw);
        waitFor(() -> "原密码错误".equals(toast()));
        assertEquals("123456", server.user("13800000002").getString("password"));
    }

    @Test
    public void settingsShowVersionCheckClearCacheAndLogOut() throws Exception {
        SettingActivity setting = settingsFromMineTab("13800000002");
        // The shown version is the installed one; with the server at the same version the check
        // reports that it is the latest.
        assertEquals("1.0", text(setting, R.id.version_name));
        tap(setting, R.id.version_rel);
        waitFor(() -> "已是最新版本".equals(toast()));
        File cached = new File(setting.getCacheDir(), "x.tmp");
        assertTrue(cached.createNewFile());
        tap(setting, R.id.clear_rel);
        assertEquals("清除缓存成功", toast());
        // Clearing removes files from the cache directory, shown with a file made just before.
        assertFalse(cached.exists());
        tap(setting, R.id.logout);
        // Logging out clears user and profile, closes settings and opens the main screen with type
        // 1, after which the mine tab asks for login again.
        assertNull(app().getLoginUser());
        assertNull(app().getUserInfo());
        assertTrue(setting.isFinishing());
        MainActivity main = next(MainActivity.class);
        assertEquals(1, main.getIntent().getIntExtra("type", 0));
        tap(main, R.id.mine_lin);
        next(LoginActivity.class);
    }

    @Test
    public void settingsOfferUpdateWhenServerHasNewerVersion() {
        signIn("13800000001", "123456");
        // Installed 1.9 against the server's 1.10 must offer an update, so the comparison has to
        // treat 1.10 as newer, which a plain string comparison would not.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.9";
        SettingActivity setting = start(SettingActivity.class, new Intent());
        // The server state is edited and restored while holding the server's monitor.
        synchronized (server) {
            server.state().getJSONObject("update").put("version", "1.10");
        }
        try {
            tap(setting, R.id.version_rel);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("有新版本可用,是否更新？", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            Intent view = started();
            // Accepting starts a view intent for the apk download address.
            assertEquals("http://shop.example/download/yufei.apk", view.getDataString());
        } finally {
            synchronized (server) {
                // Restores the version so later tests find the server at the installed one.
                server.state().getJSONObject("update").put("version", "1.0");
            }
        }
    }

    // ---- 7 push

    private static void push(String action, String extras, String message) {
        // Built like a push broadcast: category and package are the app's own so its receiver gets
        // it, extras carry the JSON, and a message is added only for custom messages.
        Intent intent = new Intent(action).addCategory(RuntimeEnvironment.getApplication().getPackageName())
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras);
        if (message != null) intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        settle();
    }

    @Test
    public void openedWinNotificationShowsTheBuyer() {
        signIn("13800000001", "123456");
        // A win notification with a mid opens that buyer's user screen and shows their name;
        // without a mid the screen closes with 参数错误.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"skt\":\"win\",\"mid\":6}", null);
        UserActivity user = next(UserActivity.class);
        assertEquals(6, user.getIntent().getIntExtra("mid", 0));
        waitFor(() -> texts(user).contains("孙六"));
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"skt\":\"win\"}", null);
        UserActivity nobody = next(UserActivity.class);
        settle();
        assertTrue(nobody.isFinishing());
        assertEquals("参数错误", toast());
    }

    @Test
    public void otherNotificationOpensMainAndCustomMessageReachesMainScreen() {
        // A notification of any other type opens the main screen.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"skt\":\"order\"}", null);
        MainActivity main = next(MainActivity.class);
        final List<Intent> heard = new ArrayList<>();
        BroadcastReceiver spy = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        };
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(main);
        // A spy on the local broadcast shows what the main screen's relay sends.
        local.registerReceiver(spy, new IntentFilter(MainActivity.MESSAGE_RECEIVED_ACTION));
        try {
            push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"k\":\"v\"}", "hello");
            assertEquals(1, heard.size());
            assertEquals("hello", heard.get(0).getStringExtra(MainActivity.KEY_MESSAGE));
            // The custom message is relayed once with its text, and the toast shows the message
            // and the extras joined by a newline; with no extras it shows only the message.
            assertEquals("hello\n{\"k\":\"v\"}", toast());
            push(JPushInterface.ACTION_MESSAGE_RECEIVED, null, "今晚八点秒杀茅台");
            assertEquals("今晚八点秒杀茅台", toast());
            Object own = field(main, MainActivity.class, "mMessageReceiver");
            // The main screen's own receiver must be registered with the local broadcast manager,
            // checked in its private receiver map.
            assertTrue(((Map<?, ?>) field(local, LocalBroadcastManager.class, "mReceivers")).containsKey(own));
        } finally {
            // Unregistered in finally so the spy does not outlive the test.
            local.unregisterReceiver(spy);
        }
    }

    /** A private field of a screen or library object (what the user can't see but the job rests on). */
    private static Object field(Object o, Class<?> type, String name) {
        // getDeclaredField looks only at the given class, not its superclasses, so type must be
        // the class that declares the field; reflection failures become unchecked exceptions.
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
