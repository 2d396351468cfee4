/*
 * Drives the mine tab and the screens it opens under Robolectric, checking shown text, the intents
 * each tap starts, and the user data the test `server` holds afterwards. `mineTab` signs in,
 * starts the app through its launcher, opens the fourth tab and waits for the user's data, then
 * clears the started intents so that each later `started`/`next` sees only what the test's own
 * taps open. Tests cover the tab for each identity, profile edits, the invite/share page, the web
 * pages for messages, sign-in and reports, identity applications, and the user lists with their
 * promotions. `links` and `userRow` pull hrefs from served HTML and find list rows by mobile
 * number.
 */
package com.elrarix.yufei;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.yufei.activity.AddressActivity2;
import com.elrarix.yufei.activity.CardActivity;
import com.elrarix.yufei.activity.CollectActivity;
import com.elrarix.yufei.activity.ConsumptionBindingActivity;
import com.elrarix.yufei.activity.LoginActivity;
import com.elrarix.yufei.activity.MainActivity;
import com.elrarix.yufei.activity.MessageActivity;
import com.elrarix.yufei.activity.MyOrder1Activity;
import com.elrarix.yufei.activity.MyStockActivity;
import com.elrarix.yufei.activity.MyUser2Activity;
import com.elrarix.yufei.activity.MyUserActivity;
import com.elrarix.yufei.activity.ProductDetailActivity2;
import com.elrarix.yufei.activity.RebateActivity;
import com.elrarix.yufei.activity.ReportActivity;
import com.elrarix.yufei.activity.SellTableActivity;
import com.elrarix.yufei.activity.SettingActivity;
import com.elrarix.yufei.activity.ShareActivity;
import com.elrarix.yufei.activity.Ship2Activity;
import com.elrarix.yufei.activity.Ship3Activity;
import com.elrarix.yufei.activity.ShipActivity;
import com.elrarix.yufei.activity.SignActivity;
import com.elrarix.yufei.activity.ToApplyActivity;
import com.elrarix.yufei.activity.UserInfoActivity;
import com.elrarix.yufei.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11, jobs 1-6: the mine tab, the profile, invite and share, the pages, identity applications, my users. */
public class MineJobsTest extends ShopTest {

    /** Signs in, starts the app from its launcher as AppStartTest does and opens the fourth tab. */
    private static ActivityController<MainActivity> mineTab(String mobile) {
        signIn(mobile);
        AppStartTest.launch();
        // Takes the intent the launcher started and builds `MainActivity` from it, so the test
        // holds the controller for later pause/resume.
        Intent intent = started(MainActivity.class);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final MainActivity main = c.get();
        tap(main, R.id.mine_lin);
        // Waits until the name, a non-zero balance and the tool list all show, which means the
        // user's data has loaded.
        waitFor(() -> text(main, R.id.user_name).length() > 0 && !text(main, R.id.tv_balance).equals("0")
                && tools(main).size() > 0);
        // Drops the intents started while loading, so the test's first `started` call sees only
        // what its own tap opened.
        shadowApp().clearNextStartedActivities();
        return c;
    }

    static List<String> links(String html) {
        List<String> l = new ArrayList<>();
        // Collects every non-empty href in document order, with `&amp;` turned back into `&`.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (m.find()) l.add(m.group(1).replace("&amp;", "&"));
        return l;
    }

    /** The row of the user list that shows this mobile. */
    static View userRow(Activity a, String mobile) {
        ListView list = (ListView) a.findViewById(R.id.user_list);
        // Measures and lays out the list at 1080 × 1920, so it creates child rows for the test to
        // search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(mobile)) return list.getChildAt(i);
        fail("no row for " + mobile);
        // Unreachable after `fail`, but Java needs a return value.
        return null;
    }

    // ---------------------------------------------------------------- job 1

    @Test
    public void mineTabShowsTheUserAndOpensEachPart() {
        MainActivity main = mineTab("13800000001").get();
        assertEquals("张三", text(main, R.id.user_name));
        // The balance shows with the currency sign and two decimals.
        assertEquals("￥3280.50", text(main, R.id.tv_balance));
        assertEquals(server.user("13800000001").getString("integral"), text(main, R.id.tv_score));
        waitFor(() -> main.findViewById(R.id.wait_pay_num).getVisibility() == View.VISIBLE);
        // The tools an ordinary user sees, in order.
        assertEquals(Arrays.asList("邀请注册", "消费绑定", "收货地址", "我的收藏", "身份申请", "银行卡"), tools(main));

        tap(main, R.id.user_face);
        started(UserInfoActivity.class);
        tap(main, R.id.ll_balance);
        started(RebateActivity.class);
        tap(main, R.id.order_rel);
        // The order header opens the order list with type 0, and the four status rows open it with
        // types 1 to 4.
        assertEquals(0, started(MyOrder1Activity.class).getIntExtra("type", -1));
        int[] rows = {R.id.wait_pay_lin, R.id.wait_send_lin, R.id.wait_receive_lin, R.id.wait_comment_lin};
        int[] types = {1, 2, 3, 4};
        for (int i = 0; i < rows.length; i++) {
            tap(main, rows[i]);
            assertEquals(types[i], started(MyOrder1Activity.class).getIntExtra("type", -1));
        }
        tap(main, 2131165870);
        assertEquals(1, started(MyOrder1Activity.class).getIntExtra("type", -1));
        tool(main, "收货地址");
        started(AddressActivity2.class);
        tool(main, "银行卡");
        started(CardActivity.class);
        tool(main, "消费绑定");
        started(ConsumptionBindingActivity.class);
        tool(main, "我的收藏");
        started(CollectActivity.class);
        tap(main, R.id.tv_1);
        started(ShipActivity.class);
        int[] shortcuts = {R.id.tv_2, R.id.tv_3, R.id.tv_4};
        for (int i = 0; i < shortcuts.length; i++) {
            tap(main, shortcuts[i]);
            // The shortcuts tv_2, tv_3 and tv_4 open the application screen with flags 2, 3 and 4.
            assertEquals(i + 2, started(ToApplyActivity.class).getIntExtra("flag", 0));
        }
        tap(main, R.id.tv_5);
        started(Ship2Activity.class);
        tap(main, R.id.ll_message);
        started(MessageActivity.class);
        tap(main, R.id.ll_setting);
        started(SettingActivity.class);
        tap(main, R.id.sign);
        started(SignActivity.class);
        tap(main, R.id.ll_help);
        WebViewActivity help = next(WebViewActivity.class);
        assertEquals("http://shop.example/?helpCenters", loaded(help));
        // The help page loads its fixed address under its own title.
        assertEquals("帮助中心", text(help, R.id.a_title));

        tap(main, 2131165284); // the pinned phone view
        PopupWindow phone = popup();
        // The phone popup shows a cover behind it, and cancelling hides the cover again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.cover).getVisibility());
        phone.getContentView().findViewById(R.id.callmobile).performClick();
        Intent dial = started();
        // The call entry starts a dial intent, not a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        phone.getContentView().findViewById(R.id.popup_cancel).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.cover).getVisibility());
        tap(main, R.id.ll_phone);
        assertTrue(popup().isShowing());
    }

    @Test
    public void mineTabFollowsTheIdentity() {
        MainActivity chief = mineTab("13800000002").get();
        // This identity gets an extra "my users" entry, and its tv_2 shortcut opens that list
        // rather than an application.
        assertEquals(Arrays.asList("邀请注册", "消费绑定", "收货地址", "我的收藏", "身份申请", "我的用户", "银行卡"), tools(chief));
        tool(chief, "我的用户");
        started(MyUser2Activity.class);
        tap(chief, R.id.tv_2);
        started(MyUser2Activity.class);

        MainActivity courier = mineTab("13800000003").get();
        assertEquals(Arrays.asList("邀请注册", "消费绑定", "我的用户", "我的库存", "银行卡"), tools(courier));
        // This identity has no unpaid row, relabels the send row, and its three counters come from
        // its own delivery lists.
        assertEquals(View.GONE, courier.findViewById(R.id.wait_pay_lin).getVisibility());
        assertEquals("待送达", text(courier, R.id.tv_dsh));
        waitFor(() -> text(courier, R.id.wait_send_num).equals("2")); // the orders of the three lists below
        assertEquals("1", text(courier, R.id.wait_receive_num));
        assertEquals("2", text(courier, R.id.wait_comment_num));
        tap(courier, R.id.wait_send_lin);
        started(ShipActivity.class);
        tap(courier, R.id.wait_receive_lin);
        started(Ship2Activity.class);
        tap(courier, R.id.wait_comment_lin);
        started(Ship3Activity.class);
        tool(courier, "我的库存");
        started(MyStockActivity.class);
        tool(courier, "我的用户");
        started(MyUserActivity.class);

        MainActivity dealer = mineTab("13800000004").get();
        // This identity sees the same tools as the earlier one, but its user list is a single
        // member whose call button shows.
        assertEquals(tools(chief), tools(dealer));
        tap(dealer, R.id.order_rel);
        assertEquals(0, started(MyOrder1Activity.class).getIntExtra("type", -1));
        tool(dealer, "我的用户");
        MyUser2Activity users = next(MyUser2Activity.class);
        waitFor(() -> text(users, R.id.total_num).equals("会员总数：1"));
        assertEquals(View.VISIBLE, userRow(users, "13800000007").findViewById(R.id.callimg).getVisibility());
    }

    @Test
    public void mineTabShortcutWaitsForTheLevelAndABadgeGoesWithItsOrders() {
        signIn("13800000006");
        // Built from an empty intent rather than through the launcher, so nothing has loaded the
        // user yet.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = c.get();
        network(false); // the user's level stays unknown
        tap(main, R.id.mine_lin);
        settle();
        shadowApp().clearNextStartedActivities();
        tap(main, R.id.tv_2);
        // Until the level is known, the shortcut opens nothing.
        assertNull(started());

        network(true);
        // Back online, resuming the tab reloads the user, which the badge check then relies on.
        c.pause().resume();
        sendBadgeGoesOnceShipped(c);
    }

    /** User 6's 待发货 badge shows 1; once the courier ships that order, the page coming back hides it. */
    static void sendBadgeGoesOnceShipped(ActivityController<MainActivity> c) {
        MainActivity main = c.get();
        waitFor(() -> text(main, R.id.wait_send_num).equals("1"));
        // The order status is put back in `finally`, so later tests see the order still waiting to
        // be sent.
        status("YF20240007", "3"); // the courier ships the one order waiting to be sent
        try {
            c.pause().resume();
            waitFor(() -> text(main, R.id.wait_receive_num).equals("1"));
            // After resuming, the order counts under the receive badge, and the send badge hides
            // instead of showing 0.
            assertEquals(View.GONE, main.findViewById(R.id.wait_send_num).getVisibility());
        } finally {
            status("YF20240007", "2");
        }
    }

    // ---------------------------------------------------------------- job 2

    @Test
    public void profileSavesANewAvatarNameAndEmail() throws Exception {
        ActivityController<MainActivity> c = mineTab("13800000006");
        MainActivity main = c.get();
        tap(main, R.id.user_face);
        UserInfoActivity info = next(UserInfoActivity.class);
        assertEquals("孙六", text(info, R.id.user_name));
        assertEquals("13800000006", text(info, R.id.user_mobile));
        assertEquals("user6@example.com", text(info, R.id.user_email));

        tap(info, R.id.address_rel);
        started(AddressActivity2.class);
        tap(info, R.id.card_rel);
        started(CardActivity.class);

        // A 300 × 300 JPEG in the app's cache folder stands as the album pick.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Storage permission is granted up front, so picking from the album goes straight to the
        // pick intent.
        shadowApp().grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(info, R.id.face);
        popup().getContentView().findViewById(R.id.popup_from_album).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returns the file's Uri as the album result, and the face view then shows it as a bitmap.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> ((ImageView) info.findViewById(R.id.face)).getDrawable() instanceof BitmapDrawable);

        type(info, R.id.user_name, "孙小六");
        type(info, R.id.user_email, "sun6@example.com");
        tap(info, R.id.handle);
        // Saving closes the screen and shows a toast once the server has answered.
        waitFor(info::isFinishing);
        assertEquals("保存成功", toast());
        JSONObject u = server.user("13800000006");
        assertEquals("孙小六", u.getString("nickname"));
        assertEquals("sun6@example.com", u.getString("email"));
        // The new avatar is stored under the server's uploads path, and fetching that address
        // returns content.
        assertTrue(u.getString("face"), u.getString("face").startsWith("http://shop.example/uploads/"));
        assertTrue(page(u.getString("face")).length() > 0);

        // Resuming the tab reloads the user, so the new name shows there too.
        c.pause().resume();
        waitFor(() -> text(main, R.id.user_name).equals("孙小六"));
    }

    @Test
    public void profileWithoutANewPhotoKeepsTheAvatarAndAnEmptyNameTheNickname() {
        signIn("13800000004");
        UserInfoActivity info = start(UserInfoActivity.class, new Intent());
        // An empty name keeps the stored nickname, and with no new photo the avatar address stays
        // as it was.
        type(info, R.id.user_name, "");
        type(info, R.id.user_email, "zhao4@example.com");
        tap(info, R.id.handle);
        waitFor(info::isFinishing);
        JSONObject u = server.user("13800000004");
        assertEquals("赵渠道", u.getString("nickname"));
        assertEquals("zhao4@example.com", u.getString("email"));
        assertEquals("http://shop.example/images/face4.png", u.getString("face"));
    }

    // ---------------------------------------------------------------- job 3

    @Test
    public void inviteShowsThePageSharesAndOpensProducts() throws Exception {
        MainActivity main = mineTab("13800000001").get();
        tool(main, "邀请注册");
        ShareActivity share = next(ShareActivity.class);
        String url = loaded(share);
        assertEquals("http://shop.example/?mobile/mycode&mid=1", url);
        // The page's URL carries the user's mid, and the same mid is set as a cookie for that
        // address.
        assertEquals("mid=1", CookieManager.getInstance().getCookie(url));
        String html = page(url);
        assertTrue(html, html.contains("13800000001"));

        String[] buttons = {"ll_WX", "ll_friend", "ll_QQ", "ll_workspace", "ll_WB"};
        int[] ids = {R.id.ll_WX, R.id.ll_friend, R.id.ll_QQ, R.id.ll_workspace, R.id.ll_WB};
        String[] answers = {"您还未安装微信客户端", "您还未安装微信客户端", "您还未安装QQ客户端", "您还未安装QQ客户端", "您还未安装微博客户端"};
        // Each share target shows its not-installed toast, and the share popup closes after every
        // press.
        for (int i = 0; i < ids.length; i++) {
            tap(share, R.id.iv_share);
            popup().getContentView().findViewById(ids[i]).performClick();
            assertEquals(buttons[i], answers[i], toast());
            assertFalse(shadowApp().getLatestPopupWindow().isShowing());
        }

        WebView web = (WebView) share.findViewById(R.id.webview);
        for (String link : links(html)) {
            // Only product and flash-sale links are checked: the client must claim each one and
            // open the product screen with that exact link as "urlf".
            if (!link.contains("product&") && !link.contains("prokill")) continue;
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
            assertEquals(link, started(ProductDetailActivity2.class).getStringExtra("urlf"));
        }
        // Makes sure the served page holds at least one flash-sale link, so the loop above checked
        // one.
        assertTrue(html, html.contains("prokill"));
    }

    @Test
    public void invitePageAsksASignedOutUserToLogInForFlashSales() {
        Intent intent = new Intent().putExtra("url", "http://shop.example/?mobile/mycode");
        ShareActivity share = start(ShareActivity.class, intent);
        // When signed out, the page address ends with mid 0.
        assertEquals("http://shop.example/?mobile/mycode&mid=0", loaded(share));
        WebView web = (WebView) share.findViewById(R.id.webview);
        // Signed out, flash-sale and promotion links go to login, while plain product links still
        // open the product screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/?prokill&pid=1");
        started(LoginActivity.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/?proact&pid=1");
        Intent ask = started(LoginActivity.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/?product&pid=1");
        started(ProductDetailActivity2.class);
        // signing in there brings the user back to the page, which now knows them
        LoginActivity login = start(LoginActivity.class, ask);
        type(login, R.id.mobile, "13800000001");
        type(login, R.id.psw, "123456");
        tap(login, R.id.loginbutton);
        waitFor(login::isFinishing);
        // Hands the login result back to the page, which reloads with the user's mid, and the
        // promotion link now opens the product screen.
        shadowOf(share).receiveResult(ask, Activity.RESULT_OK, new Intent());
        assertEquals("http://shop.example/?mobile/mycode&mid=1", loaded(share));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/?proact&pid=1");
        started(ProductDetailActivity2.class);
    }

    // ---------------------------------------------------------------- job 4

    @Test
    public void messagesSignInAndReportsOpenTheUsersPages() throws Exception {
        MainActivity main = mineTab("13800000001").get();
        int points = server.user("13800000001").getIntValue("integral");
        tap(main, R.id.ll_message);
        MessageActivity messages = next(MessageActivity.class);
        String url = loaded(messages);
        // Messages load page 1 with 20 per page for this user, with the mid also set as a cookie.
        assertEquals("http://shop.example/?message/&page=1&pagesize=20&mid=1", url);
        assertEquals("mid=1", CookieManager.getInstance().getCookie(url));
        assertTrue(page(url).contains("订单已发货"));

        tap(main, R.id.sign);
        SignActivity sign = next(SignActivity.class);
        url = loaded(sign);
        assertEquals("http://api.example/?sign/&mid=1", url);
        assertEquals("mid=1", CookieManager.getInstance().getCookie(url));
        String signLink = null;
        // Takes the last href on the sign page that carries "sign=1".
        for (String l : links(page(url))) if (l.contains("sign=1")) signLink = l;
        WebView web = (WebView) sign.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signLink);
        assertEquals(signLink, loaded(sign));
        assertTrue(page(signLink).contains("签到成功"));
        // Following the sign link adds 5 points on the server.
        assertEquals(points + 5, server.user("13800000001").getIntValue("integral"));

        ReportActivity report = start(ReportActivity.class, new Intent());
        // Each report screen loads its own page with the user's mid.
        assertEquals("http://report.example/?rebate&mid=1", loaded(report));
        assertEquals("返佣比报表", text(report, R.id.a_title));
        assertTrue(page(loaded(report)).contains("返佣比"));
        SellTableActivity sales = start(SellTableActivity.class, new Intent());
        assertEquals("http://report.example/?report&mid=1", loaded(sales));
        assertEquals("mid=1", CookieManager.getInstance().getCookie(loaded(sales)));
        assertTrue(page(loaded(sales)).contains("合计"));
        for (Activity a : new Activity[]{messages, sign, report, sales}) // the pages may not read the device's files
            assertFalse(((WebView) a.findViewById(R.id.webview)).getSettings().getAllowFileAccess());
    }

    // ---------------------------------------------------------------- job 5

    @Test
    public void identityApplicationReachesTheServer() {
        MainActivity main = mineTab("13800000001").get();
        tool(main, "身份申请");
        Dialog d = dialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.ll_apply_1).performClick();
        ToApplyActivity apply = next(ToApplyActivity.class);
        assertEquals("成为村长", text(apply, R.id.a_title));
        assertEquals(apply.getString(R.string.cz_content), text(apply, R.id.tv_content));
        tap(apply, R.id.tv_agree);
        waitFor(apply::isFinishing);
        assertEquals("申请已提交，请等待审核", toast());
        // The application reaches the server as type 2 for this user.
        assertTrue(table("applications").stream().anyMatch(a -> a.getIntValue("mid") == 1 && a.getIntValue("type") == 2));
    }

    @Test
    public void identityApplicationOffersEachRoleItsTermsOnce() {
        MainActivity chief = mineTab("13800000002").get();
        tool(chief, "身份申请");
        Dialog d = dialog();
        // An identity already past the first role is not offered it.
        assertEquals(View.GONE, d.findViewById(R.id.ll_apply_1).getVisibility());
        d.findViewById(R.id.ll_apply_3).performClick();
        ToApplyActivity apply = next(ToApplyActivity.class);
        assertEquals(apply.getString(R.string.qds_content), text(apply, R.id.tv_content));
        tap(apply, R.id.tv_agree);
        waitFor(apply::isFinishing);
        // Applying again with flag 4 gets a toast saying an application is already pending, and
        // the screen stays open.
        ToApplyActivity again = start(ToApplyActivity.class, new Intent().putExtra("flag", 4));
        tap(again, R.id.tv_agree);
        waitFor(() -> "您已提交过申请，请等待审核".equals(toast()));
        assertFalse(again.isFinishing());

        MainActivity dealer = mineTab("13800000004").get();
        tool(dealer, "身份申请");
        // For this identity the tool skips the dialog and opens the application with flag 3.
        assertEquals(3, started(ToApplyActivity.class).getIntExtra("flag", 0));
    }

    // ---------------------------------------------------------------- job 6

    @Test
    public void myUsersListAndPromoteOrdinaryUsers() {
        MainActivity courier = mineTab("13800000003").get();
        tool(courier, "我的用户");
        MyUserActivity users = next(MyUserActivity.class);
        waitFor(() -> text(users, R.id.total_num).equals("会员总数：4"));
        // The call button on a row opens a confirm popup over a cover; confirming promotes that
        // user to identity 2 and drops them from this list, which goes from 4 to 3.
        userRow(users, "13800000005").findViewById(R.id.callimg).performClick();
        assertEquals(View.VISIBLE, users.findViewById(R.id.cover).getVisibility());
        popup().getContentView().findViewById(R.id.callmobile).performClick();
        waitFor(() -> "已设为村长".equals(toast()) && text(users, R.id.total_num).equals("会员总数：3"));
        assertEquals(2, server.user("13800000005").getIntValue("identity"));
        // tv_2 filters to the promoted members, where the promote button is hidden; tv_4 filters
        // to the one member with this mobile.
        tap(users, R.id.tv_2);
        waitFor(() -> text(users, R.id.total_num).equals("会员总数：2"));
        assertEquals(View.GONE, userRow(users, "13800000005").findViewById(R.id.callimg).getVisibility());
        tap(users, R.id.tv_4);
        waitFor(() -> text(users, R.id.total_num).equals("会员总数：1"));
        userRow(users, "13800000004");

        MainActivity chief = mineTab("13800000002").get();
        tool(chief, "我的用户");
        MyUser2Activity mine = next(MyUser2Activity.class);
        waitFor(() -> text(mine, R.id.total_num).equals("会员总数：2"));
        userRow(mine, "13800000006").findViewById(R.id.callimg).performClick();
        popup().getContentView().findViewById(R.id.callmobile).performClick();
        // This identity's promotion also records the promoting user in "steward", and that row's
        // promote button then hides.
        waitFor(() -> server.user("13800000006").getIntValue("identity") == 2);
        assertEquals(2, server.user("13800000006").getIntValue("steward"));
        waitFor(() -> userRow(mine, "13800000006").findViewById(R.id.callimg).getVisibility() == View.GONE);
    }
}
