/*
 * Robolectric tests for the product web pages, the banner, the flash sale, the news list and a few
 * static screens, plus checks of date formatting and the pull-to-refresh widget. links fetches the
 * page the WebView last loaded and collects its href values with a regex. follow hands the first
 * link containing a word to the screen's own WebViewClient, so the app's URL handling decides what
 * starts. Tests that change the shared server state do so under its lock and restore it in finally
 * blocks.
 */
package com.elrarix.yufei;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.yufei.activity.AdvertActivity;
import com.elrarix.yufei.activity.AlcoholDetailedActivity;
import com.elrarix.yufei.activity.CartActivity;
import com.elrarix.yufei.activity.CouponActivity;
import com.elrarix.yufei.activity.LoginActivity;
import com.elrarix.yufei.activity.MainActivity;
import com.elrarix.yufei.activity.ProductDetailActivity;
import com.elrarix.yufei.activity.ProductDetailActivity2;
import com.elrarix.yufei.activity.ProductDetailActivity3;
import com.elrarix.yufei.activity.SecondKillActivity;
import com.elrarix.yufei.activity.SettleActivity;
import com.elrarix.yufei.activity.SubmitActivity;
import com.elrarix.yufei.activity.TodayHotActivity;
import com.elrarix.yufei.util.DateUtils;
import com.elrarix.yufei.widget.pulltorefreshold.PullToRefreshBase;
import com.elrarix.yufei.widget.pulltorefreshold.PullToRefreshListView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.iwgang.countdownview.CountdownView;

import static com.elrarix.yufei.BrowseJobsTest.clickItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, jobs 7–9: the product pages, the flash sale, news and the screens nothing opens; and the rules they rest on. */
public class ProductJobsTest extends ShopTest {

    /** The links of the page the WebView last loaded, fetched with the cookies the screen set. */
    static List<String> links(WebView web) throws Exception {
        String html = page(shadowOf(web).getLastLoadedUrl());
        List<String> l = new ArrayList<>();
        // Only double-quoted href values are collected; single-quoted or unquoted links are
        // missed.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (m.find()) l.add(m.group(1));
        return l;
    }

    /** The page's link that holds the word, run through the screen's own WebViewClient. */
    static void follow(WebView web, String word) throws Exception {
        // Links are tried in page order, and the first one containing the word is used.
        for (String l : links(web))
            if (l.contains(word)) {
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, l);
                // Idling the main looper runs the work the client posted before the caller checks
                // what started.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        // When no link matches, the error lists every link found, which helps when the page
        // changes.
        throw new AssertionError("no link with " + word + " in " + links(web));
    }

    // ---------------------------------------------------------------- 7 product pages

    @Test
    public void productPageTabsLoginBuyCommentsCallAndCart() throws Exception {
        MainActivity main = AppStartTest.startApp();
        clickItem((GridView) main.findViewById(R.id.pro_list), 0);
        ProductDetailActivity page = next(ProductDetailActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webview);
        // Signed out, the page is loaded with mid=0 and the #data1 fragment.
        assertEquals("http://shop.example/?product&pid=1&mid=0/#data1", loaded(page));
        // The cookie is read for the URL without the fragment and must carry both mid and pid.
        String cookie = CookieManager.getInstance().getCookie("http://shop.example/?product&pid=1&mid=0");
        assertTrue(cookie, cookie.contains("mid=0") && cookie.contains("pid=1"));
        tap(page, R.id.detail_lin);
        // Each tab only changes the fragment: detail selects data3, comment selects data2 and the
        // product tab selects data1.
        assertTrue(loaded(page).endsWith("mid=0/#data3"));
        tap(page, R.id.comment_lin);
        assertTrue(loaded(page).endsWith("mid=0/#data2"));
        tap(page, R.id.pro_lin);
        assertTrue(loaded(page).endsWith("mid=0/#data1"));
        // signed out the page offers a login; after it the page comes again with the user
        follow(web, "islogin");
        // The login intent is peeked, not taken, so it can be passed back as the request in
        // receiveResult.
        Intent asked = shadowApp().peekNextStartedActivity();
        assertEquals(1, asked.getIntExtra("type", 0));
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.mobile, "13800000001");
        type(login, R.id.psw, "123456");
        tap(login, R.id.loginbutton);
        waitFor(login::isFinishing);
        shadowOf(page).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // Returning the login's result reloads the page with the signed-in mid=1.
        assertEquals("http://shop.example/?product&pid=1&mid=1/#data1", loaded(page));
        follow(web, "mobilecalltopay");
        Intent buy = started();
        assertEquals(SubmitActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("1", buy.getStringExtra("pids"));
        assertEquals("1", buy.getStringExtra("nums"));
        // The price is a double extra, while pids and nums are strings.
        assertEquals(1499.0, buy.getDoubleExtra("price", 0), 0.001);
        assertEquals(1, buy.getIntExtra("type", 0));
        follow(web, "allcomments");
        assertTrue(loaded(page).endsWith("mid=1/#data2"));
        // Following allcomments also turns the comment tab label red.
        assertEquals(Color.parseColor("#f73737"), ((TextView) page.findViewById(R.id.comment_text)).getCurrentTextColor());
        follow(web, "tel:");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        tap(page, R.id.add_cart);
        Intent cart = started();
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
        // The cart opens with type 3, unlike the type 1 of a direct purchase.
        assertEquals(3, cart.getIntExtra("type", 0));
        // while a flash sale runs, the ordinary page sells at its price, the one an order is charged
        ProductDetailActivity sale = start(ProductDetailActivity.class, new Intent().putExtra("pid", 4));
        follow((WebView) sale.findViewById(R.id.webview), "mobilecalltopay");
        // Product 4 has a flash sale running, but the ordinary page charges 99.0.
        assertEquals(99.0, started(SubmitActivity.class).getDoubleExtra("price", 0), 0.001);
    }

    @Test
    public void bannerOpensTheLinksPageWithTheUser() throws Exception {
        signIn("13800000002");
        MainActivity main = AppStartTest.startApp();
        // The banner's first child holds the pages, and clicking its first page opens the second
        // detail screen.
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        pager.getChildAt(0).performClick();
        ProductDetailActivity2 page = next(ProductDetailActivity2.class);
        assertEquals("http://shop.example/?product&pid=1&mid=2/#data1", loaded(page));
        follow((WebView) page.findViewById(R.id.webview), "mobilecalltopay");
        Intent buy = started();
        assertEquals(SubmitActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("1", buy.getStringExtra("pids"));
        assertEquals(1499.0, buy.getDoubleExtra("price", 0), 0.001);
    }

    // ---------------------------------------------------------------- 8 flash sale

    static String hhmm(String unixSeconds) {
        // The value is parsed as epoch seconds and formatted in the JVM default zone. For example,
        // "1700000000" in Asia/Shanghai gives "06:13", the same result the date test expects from
        // DateUtils.
        return DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochSecond(Long.parseLong(unixSeconds)).atZone(ZoneId.systemDefault()));
    }

    @Test
    public void flashSaleFromTheAdvertNowAndNextWithCountdowns() throws Exception {
        AdvertActivity advert = start(AdvertActivity.class, new Intent().putExtra("url", "http://shop.example/images/advert.png"));
        tap(advert, R.id.back_img);
        next(MainActivity.class);
        // Leaving the advert opens the main screen and then the flash sale, in that order.
        SecondKillActivity kill = next(SecondKillActivity.class);
        ListView now = (ListView) kill.findViewById(R.id.listview1), next = (ListView) kill.findViewById(R.id.listview2);
        waitFor(() -> now.getCount() == 2 && next.getCount() == 2);
        settle();
        JSONArray sessions = server.state().getJSONArray("kills");
        String shown = texts(kill);
        // A row's texts join the name, the sale price and the old price with newlines.
        assertTrue(shown, shown.contains("张裕解百纳干红 750ml\n￥99.00\n￥128.00") && shown.contains("已售25%") && shown.contains("已售45%"));
        assertTrue(shown, shown.contains(hhmm(sessions.getJSONObject(0).getString("starttime"))));
        long toEnd = ((CountdownView) kill.findViewById(R.id.timedown1)).getRemainTime();
        // The remaining time is in milliseconds and must be above 7100 s and at most 7200 s, which
        // allows 100 s for the test's own run time.
        assertTrue(toEnd + "", toEnd > 7100_000 && toEnd <= 7200_000);
        tap(kill, R.id.rel2);
        assertEquals(View.VISIBLE, kill.findViewById(R.id.wait_in).getVisibility());
        assertEquals(View.GONE, kill.findViewById(R.id.ing).getVisibility());
        assertEquals(hhmm(sessions.getJSONObject(1).getString("starttime")), text(kill, R.id.time2));
        long toStart = ((CountdownView) kill.findViewById(R.id.timedown2)).getRemainTime();
        // The same slack applies to the next session's countdown, between 10700 s and 10800 s.
        assertTrue(toStart + "", toStart > 10700_000 && toStart <= 10800_000);
        assertTrue(texts(next), texts(next).contains("五粮液 第八代 52度 500ml"));
        tap(kill, R.id.rel1);
        now.getChildAt(0).performClick();
        ProductDetailActivity3 page = next(ProductDetailActivity3.class);
        assertEquals("http://shop.example/?goodsdetail&pid=4&mid=0/#data1", loaded(page));
        follow((WebView) page.findViewById(R.id.webview), "islogin");
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void flashSaleOverSaysSoAndItsRowsNoLongerOpen() {
        JSONObject first = server.state().getJSONArray("kills").getJSONObject(0);
        String end = first.getString("endtime");
        synchronized (server) {
            // Setting the end to 60 seconds in the past makes the first session over when the
            // screen loads it.
            first.put("endtime", String.valueOf(System.currentTimeMillis() / 1000 - 60));
        }
        try {
            SecondKillActivity kill = start(SecondKillActivity.class, new Intent());
            ListView now = (ListView) kill.findViewById(R.id.listview1);
            waitFor(() -> now.getCount() == 2);
            settle();
            assertEquals("已结束", text(kill, R.id.state1));
            assertEquals("已结束", text(kill, R.id.ingtext));
            now.getChildAt(0).performClick();
            assertEquals("抢购已结束~", toast());
            // A row of a finished session shows a toast and starts nothing.
            assertEquals(null, started());
        } finally {
            synchronized (server) {
                // Restoring the old end time in finally keeps the session running for other tests,
                // even when an assertion fails.
                first.put("endtime", end);
            }
        }
    }

    @Test
    public void flashSaleRowsWithNoOfferedQuantityShowNoneSold() {
        JSONArray goods = server.state().getJSONArray("kills").getJSONObject(0).getJSONArray("goods");
        JSONArray seeded = JSON.parseArray(goods.toJSONString());
        synchronized (server) {
            goods.getJSONObject(0).put("quantity", "");
            // An empty quantity and a zero quantity with a zero old quantity must both show 0%
            // sold.
            goods.getJSONObject(1).fluentPut("quantity", 0).put("oldquantity", 0);
        }
        try {
            SecondKillActivity kill = start(SecondKillActivity.class, new Intent());
            ListView now = (ListView) kill.findViewById(R.id.listview1);
            waitFor(() -> now.getCount() == 2);
            assertTrue(texts(row(now, "张裕解百纳")).contains("已售0%") && texts(row(now, "青岛啤酒")).contains("已售0%"));
        } finally {
            synchronized (server) {
                goods.clear();
                // The seeded array is refilled in place, because the server holds this same array
                // object.
                goods.addAll(seeded);
            }
        }
    }

    // ---------------------------------------------------------------- 9 news and the screens nothing opens

    @Test
    public void newsPagesOnAndTheOtherScreensShowTheirContent() {
        synchronized (server) {
            JSONArray news = server.state().getJSONArray("news");
            // Ten more items, ids 4–13, are added; the full list below reaches 13, which is more
            // than the first page of ten.
            for (int i = 4; i <= 13; i++)
                news.add(new JSONObject().fluentPut("id", i).fluentPut("title", "新闻" + i).fluentPut("picture", "http://shop.example/images/n.png")
                        .fluentPut("click", "1").fluentPut("zan", "2").fluentPut("from", "酒业资讯"));
        }
        signIn("13800000001");
        TodayHotActivity hot = start(TodayHotActivity.class, new Intent());
        ListView list = (ListView) hot.findViewById(R.id.hot_list);
        waitFor(() -> list.getCount() == 10);
        settle();
        assertTrue(texts(list), texts(list).contains("浏览 \n1203\n赞 \n86"));
        network(false); // a page that fails is asked for again on the next pull
        // Selecting the tenth row reaches the end of the first page and asks for the next one.
        list.setSelection(9);
        waitFor(() -> "网络连接失败，请稍后再试".equals(toast()));
        network(true);
        later(1000);
        drag(hot.findViewById(R.id.smart_layout), 400, 50);
        // After the network returns, a pull up asks again for the page that failed.
        waitFor(() -> list.getCount() == 13);
        for (String end : new String[]{"已无更多产品", "没有更多数据了"}) { // to the end, then a pull down pages on again
            later(1000);
            list.setSelection(12);
            settle();
            drag(hot.findViewById(R.id.smart_layout), 400, 50);
            // Two pulls at the end give two different end toasts, in this order.
            waitFor(() -> end.equals(toast()));
        }
        list.setSelection(0);
        settle();
        drag(hot.findViewById(R.id.smart_layout), 50, 400);
        later(1500);
        // A pull down from the top refreshes the list back to the first page of ten.
        waitFor(() -> list.getCount() == 10);
        network(false); // a refresh that fails keeps the page shown, and paging goes on after it
        drag(hot.findViewById(R.id.smart_layout), 50, 400);
        later(1500);
        waitFor(() -> "网络连接失败，请稍后再试".equals(toast()));
        network(true);
        later(1000);
        list.setSelection(9);
        settle();
        drag(hot.findViewById(R.id.smart_layout), 400, 50);
        // After a failed refresh, paging from the ten shown rows still reaches 13.
        waitFor(() -> list.getCount() == 13);

        AlcoholDetailedActivity alcohol = start(AlcoholDetailedActivity.class, new Intent());
        assertEquals("酒宝明细", text(alcohol, R.id.a_title));
        tap(alcohol, R.id.a_back);
        // The back arrow must finish the screen.
        assertTrue(alcohol.isFinishing());
        assertTrue(texts(start(CouponActivity.class, new Intent())).contains("暂无优惠券"));
        String settle = texts(start(SettleActivity.class, new Intent()));
        assertTrue(settle, settle.contains("结算\n待结算\n已结算"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void datesOfUnixSecondsAsTheFlashSaleAndPaymentShowThem() {
        TimeZone before = TimeZone.getDefault();
        // TimeZone.setDefault is JVM-wide, so the previous zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertEquals("06:13", DateUtils.timeMinute("1700000000"));
            assertEquals("2023-11-15 06:13", DateUtils.timedate("1700000000"));
            // Empty input gives an empty string instead of failing to parse.
            assertEquals("", DateUtils.timedate(""));
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void pullDownShowsTheHeaderAndPullUpTheFooter() {
        // A bare Activity hosts the widget, so only the widget's own behaviour is tested.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView pull = new PullToRefreshListView(a);
        pull.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        a.setContentView(pull);
        settle();
        List<String> seen = new ArrayList<>();
        // Each refresh records which of header and footer was showing at that moment.
        pull.setOnRefreshListener(v -> seen.add((v.isShownHeader() ? "header" : "") + (v.isShownFooter() ? "footer" : "")));
        drag(pull, 400, 50);
        // The drag from y=400 to y=50 is a pull up, and it records nothing in the default mode.
        assertEquals("[]", seen.toString()); // by default only a pull down refreshes
        pull.setMode(PullToRefreshBase.Mode.BOTH);
        drag(pull, 50, 400);
        pull.onRefreshComplete();
        // onRefreshComplete must hide both the header and the footer before the next pull.
        assertTrue(!pull.isShownHeader() && !pull.isShownFooter());
        drag(pull, 400, 50);
        // The pull down recorded "header" and the later pull up recorded "footer".
        assertEquals("[header, footer]", seen.toString());
    }
}
