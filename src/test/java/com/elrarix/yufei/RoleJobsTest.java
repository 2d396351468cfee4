/*
 * Robolectric tests drive the app's screens as signed-in seeded users against the shop server that
 * ShopTest starts for the class, and check both what the screens show and what the server state
 * holds afterwards. Each test signs in through the login screen, starts or hosts a screen, runs
 * the main looper until replies arrive, taps views, then reads texts, toasts, started intents or
 * server tables. The layout and item helpers lay recycler lists out so their children exist before
 * they are searched, and host attaches a mine fragment to a running MainActivity. Some tests
 * change server tables inside blocks synchronized on the server, and the invitee test puts an
 * inviter back at its end.
 */
package com.elrarix.yufei;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.yufei.activity.Agency2Activity;
import com.elrarix.yufei.activity.AgencyActivity;
import com.elrarix.yufei.activity.BuyWineActivity;
import com.elrarix.yufei.activity.CollectActivity;
import com.elrarix.yufei.activity.ConsumptionBindingActivity;
import com.elrarix.yufei.activity.FeedBackActivity;
import com.elrarix.yufei.activity.InStockActivity;
import com.elrarix.yufei.activity.MainActivity;
import com.elrarix.yufei.activity.MyCommentActivity;
import com.elrarix.yufei.activity.MyOrderActivity;
import com.elrarix.yufei.activity.MyStockActivity;
import com.elrarix.yufei.activity.RebateDetailActivity;
import com.elrarix.yufei.activity.SellWineActivity;
import com.elrarix.yufei.activity.Ship2Activity;
import com.elrarix.yufei.activity.Ship3Activity;
import com.elrarix.yufei.activity.ShipActivity;
import com.elrarix.yufei.activity.SubmitSuccessActivity;
import com.elrarix.yufei.activity.UserActivity;
import com.elrarix.yufei.activity.WineryOrderActivity;
import com.elrarix.yufei.fragment.MineFragment2;
import com.elrarix.yufei.fragment.MineFragment3;
import com.elrarix.yufei.widget.pulltorefreshold.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11, jobs 7-12: user detail, consumption binding, courier, stock, the older and the winery mine pages. */
public class RoleJobsTest extends ShopTest {

    /** Lays the view tree out on a phone-sized screen, as a frame would. */
    static void layout(View v) {
        // Width is exact at 1080 but height only AT_MOST 1920, so the tree may measure shorter
        // than the screen, and layout then uses the measured size; a RecyclerView only creates
        // children it has been laid out to place, so without this pass getChildCount stays zero.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /** The laid-out item of a recycler list that shows the text. */
    static View item(RecyclerView rv, String shown) {
        // Lays out the whole root rather than the list alone, so nested lists inside expanded rows
        // are measured too; it runs on every search, so rows added since the last call are found,
        // but only rows that fit in the laid-out height are children to search.
        layout(rv.getRootView());
        // texts skips views that are not VISIBLE, so an item matches only on text actually shown,
        // and the first matching child wins.
        for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(shown)) return rv.getChildAt(i);
        throw new AssertionError("no item shows " + shown);
    }

    // ---------------------------------------------------------------- job 7

    /** The village chief taps a buyer in the rebate records and sees that buyer's trading. */
    @Test
    public void userDetailFromRebateRecordShowsTheBuyersTrading() {
        signIn("13800000002");
        RebateDetailActivity rebates = start(RebateDetailActivity.class, new Intent());
        // The pull-to-refresh wrapper holds the real ListView whose adapter builds the rows.
        ListView list = ((PullToRefreshListView) rebates.findViewById(R.id.rebatelist)).getRefreshableView();
        // Rows come from the adapter, so this holds once the rebate reply has reached the list.
        waitFor(() -> rows(list).contains("张三"));
        // The click goes to the buyer view of a row freshly built by the adapter, so that view
        // must carry its own listener.
        row(list, "张三").findViewById(R.id.buyer).performClick();
        // peek leaves the intent queued, so next below can still take it and start UserActivity
        // with the same extras.
        Intent intent = shadowApp().peekNextStartedActivity();
        // getIntExtra falls back to 0, so a missing extra fails here instead of loading some other
        // user.
        assertEquals(1, intent.getIntExtra("mid", 0));
        UserActivity user = next(UserActivity.class);
        waitFor(() -> text(user, R.id.user_name).equals("张三"));
        assertEquals("3", text(user, R.id.order_num)); // orders paid and on: to ship, to receive, received
        assertEquals("2259.00", text(user, R.id.getin_money)); // the total of those orders: 1798.00 + 216.00 + 245.00
        String items = rows((GridView) user.findViewById(R.id.simple_order));
        // texts ends each TextView with a newline, so the name and the line total of the same grid
        // cell sit on adjacent lines.
        assertTrue(items, items.contains("五粮液 第八代 52度 500ml\n1798.0")); // 2 × 899.00 in the order to ship
    }

    // ---------------------------------------------------------------- job 8

    /** The channel dealer sees the income and opens the invitee tree three levels deep, then closes a level. */
    @Test
    public void consumptionBindingShowsIncomeAndTheInviteeTree() {
        // Timestamps are made from the current clock, so today's and the forty-day-old entries
        // fall on the right sides of the day and month sums whenever the test runs.
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        synchronized (server) { // the dealer earned 5.00 today and 3.00 forty days ago
            // The server answers on its own thread, so its tables are changed only while holding
            // its lock.
            server.state().getJSONArray("rebates").add(new JSONObject().fluentPut("id", 91).fluentPut("earner", 4).fluentPut("buyer", 2)
                    .fluentPut("forordercode", "YF20240005").fluentPut("rebatemoney", "5.00").fluentPut("time", LocalDateTime.now().format(f)));
            server.state().getJSONArray("rebates").add(new JSONObject().fluentPut("id", 92).fluentPut("earner", 4).fluentPut("buyer", 3)
                    .fluentPut("forordercode", "YF20230099").fluentPut("rebatemoney", "3.00").fluentPut("time", LocalDateTime.now().minusDays(40).format(f)));
            server.user("13800000005").put("inviter", 2); // 李村长 invited 钱未审 too
        }
        signIn("13800000004");
        ConsumptionBindingActivity a = start(ConsumptionBindingActivity.class, new Intent());
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_user);
        // Waits for both the invitee count and the adapter rows, since one being shown does not
        // prove the other has arrived.
        waitFor(() -> text(a, R.id.tv_person_number).equals("2") && rv.getAdapter().getItemCount() == 2);
        // Worked sums: today 5.00; this month also 5.00, as the 3.00 entry is forty days old; all
        // time 5.00 + 3.00 = 8.00.
        assertEquals("5.00", text(a, R.id.tv_day_money));
        assertEquals("5.00", text(a, R.id.tv_month_money));
        assertEquals("8.00", text(a, R.id.tv_all_money));
        View chief = item(rv, "李村长");
        // The mobile is masked: the first four and last three digits stay and the middle four
        // become stars.
        assertTrue(texts(chief).contains("1380****002"));
        // Tapping the row's ll_item opens that invitee's own invitees inside the same row.
        chief.findViewById(R.id.ll_item).performClick();
        waitFor(() -> texts(item(rv, "李村长")).contains("张三"));
        // The nested list is fetched once and reused below, so the test relies on the row keeping
        // the same nested recycler across closing and reopening.
        RecyclerView level2 = (RecyclerView) item(rv, "李村长").findViewById(R.id.cv_item_user);
        // A tap on a second-level item opens a third level under it.
        item(level2, "张三").performClick();
        waitFor(() -> texts(item(rv, "李村长")).contains("孙六"));
        // A second tap on the open row closes it, so its second-level names leave the shown text.
        item(rv, "李村长").findViewById(R.id.ll_item).performClick();
        assertFalse(texts(item(rv, "李村长")).contains("张三"));

        // offline, a tap on another row closes the open one at once, on each level
        item(rv, "李村长").findViewById(R.id.ll_item).performClick();
        // Reopened, the row now holds two invitees, since the inviter was changed on the server
        // above.
        waitFor(() -> texts(item(rv, "李村长")).contains("钱未审"));
        item(level2, "张三").performClick();
        waitFor(() -> texts(item(rv, "李村长")).contains("孙六"));
        // Setting the proxy port to 1 makes every request fail to connect; closing the open row
        // must not wait on a reply.
        network(false);
        item(level2, "钱未审").performClick();
        settle();
        // Opening another second-level row closed the third level of the first one.
        assertFalse(texts(item(rv, "李村长")).contains("孙六"));
        // A tap on a different top-level row closes the row that was open.
        item(rv, "王配送").findViewById(R.id.ll_item).performClick();
        settle();
        assertFalse(texts(item(rv, "李村长")).contains("张三"));
        synchronized (server) {
            // The server lives for the whole class, so the seeded inviter is put back for the
            // tests that follow.
            server.user("13800000005").put("inviter", 0);
        }
    }

    // ---------------------------------------------------------------- job 9

    /** The courier ships an order, confirms another as delivered, and finds it among the delivered ones. */
    @Test
    public void courierShipsDeliversAndSeesDeliveredOrders() {
        signIn("13800000003");
        ShipActivity ship = start(ShipActivity.class, new Intent());
        ListView toShip = (ListView) ship.findViewById(R.id.my_ordder_list);
        waitFor(() -> rows(toShip).contains("YF20240003") && rows(toShip).contains("YF20240007"));
        // The stock count is read before shipping so the drop can be checked after.
        int stock = ((JSONObject) server.state().getJSONArray("stock").get(1)).getIntValue("number");
        View row = row(toShip, "YF20240003");
        assertEquals("同意", text(row, R.id.order_button1));
        row.findViewById(R.id.order_button1).performClick();
        // Waits for the toast and for the row to leave the list, that is, for the list to reload
        // after the ship reply.
        waitFor(() -> "发货成功".equals(toast()) && !rows(toShip).contains("YF20240003"));
        // Shipping moves the order to status 3 and, on the next line, takes two units off that
        // stock row.
        assertEquals("3", order("YF20240003").getString("status"));
        assertEquals(stock - 2, ((JSONObject) server.state().getJSONArray("stock").get(1)).getIntValue("number"));
        View frame = ship.findViewById(R.id.smart_refresh);
        // Clears toasts so the ship toast cannot be mistaken for the one awaited below.
        ShadowToast.reset();
        // later then advances the looper clock so the refresh layout's delayed steps run before
        // the toast is checked.
        drag(frame, 400, 100); // more: the courier has no second page
        later(1600);
        waitFor(() -> "已无更多".equals(toast()));
        // Dragging downwards refreshes; the other order is still there to ship.
        drag(frame, 100, 400); // refresh
        later(1600);
        waitFor(() -> rows(toShip).contains("YF20240007"));

        Ship2Activity deliver = start(Ship2Activity.class, new Intent());
        ListView toDeliver = (ListView) deliver.findViewById(R.id.my_ordder_list);
        // The order shipped above now shows among the orders to deliver.
        waitFor(() -> rows(toDeliver).contains("YF20240003") && rows(toDeliver).contains("YF20240004"));
        // Confirming delivery goes through a dialog whose positive button sends the request.
        row(toDeliver, "YF20240004").findViewById(R.id.order_button1).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "确认送达成功".equals(toast()) && !rows(toDeliver).contains("YF20240004"));
        // Delivery moves the order to status 4.
        assertEquals("4", order("YF20240004").getString("status"));

        Ship3Activity done = start(Ship3Activity.class, new Intent());
        ListView delivered = (ListView) done.findViewById(R.id.my_ordder_list);
        waitFor(() -> rows(delivered).contains("YF20240004"));
        // Delivered rows hide the action button, as there is no further step.
        assertEquals(View.GONE, row(delivered, "YF20240004").findViewById(R.id.order_button1).getVisibility());
    }

    // ---------------------------------------------------------------- job 10

    /** The stock keeper lists the stock and opens an item's stock-in records. */
    @Test
    public void stockListsItemsAndARowOpensItsStockInRecords() {
        signIn("13800000003");
        MyStockActivity stock = start(MyStockActivity.class, new Intent());
        RecyclerView rv = (RecyclerView) stock.findViewById(R.id.rv_stock);
        // Eight seeded stock items must all have arrived before an item is searched.
        waitFor(() -> rv.getAdapter().getItemCount() == 8);
        View item = item(rv, "五粮液 第八代 52度 500ml");
        assertTrue(texts(item).contains("库存数量："));
        network(false); // the list is emptied for the refresh, and it fails: scrolling must not ask for the rows that are gone
        drag(stock.findViewById(R.id.srl), 100, 500);
        later(1500);
        // Scrolling far down is what would make the list ask for rows past its now empty data;
        // settle lets any such step run so a failure shows here.
        rv.scrollBy(0, 3000);
        settle();
        network(true);
        // Back online, a second refresh reloads all eight items.
        drag(stock.findViewById(R.id.srl), 100, 500);
        later(1600);
        waitFor(() -> rv.getAdapter().getItemCount() == 8);
        // The item is found again because the refresh rebuilt the row views.
        item = item(rv, "五粮液 第八代 52度 500ml");
        item.findViewById(R.id.ll_in_stock).performClick();
        Intent intent = shadowApp().peekNextStartedActivity();
        // sp_id carries the stock item's id to the records screen.
        assertEquals(2, intent.getIntExtra("sp_id", 0));
        InStockActivity records = next(InStockActivity.class);
        RecyclerView rr = (RecyclerView) records.findViewById(R.id.rv_stock);
        waitFor(() -> rr.getAdapter().getItemCount() == 2);
        assertEquals("入库记录", text(records, R.id.a_title));
        String shown = texts(item(rr, "五粮液")) ;
        // shown is the assertion message, so a failure prints the row's texts.
        assertTrue(shown, shown.contains("入库数量：15"));
    }

    // ---------------------------------------------------------------- jobs 11 and 12: the pages MainActivity hosts

    /** Signs in and attaches the mine page to a running MainActivity, as MainActivity attaches MineFragment1. */
    static MainActivity host(String mobile, Fragment page) {
        signIn(mobile);
        MainActivity main = start(MainActivity.class, new Intent());
        // commitNow attaches the fragment at once, so its views exist when host returns.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.tab_frag, page).commitNow();
        settle();
        // Cleared so each test's started calls see only screens its own taps asked for, not ones
        // queued during sign-in or start-up.
        shadowApp().clearNextStartedActivities();
        return main;
    }

    /** The older mine page: header, points, coupons, badges, the order rows, the call popup and feedback. */
    @Test
    public void olderMinePageShowsTheUserAndSendsFeedback() {
        MainActivity main = host("13800000001", MineFragment3.newInstance());
        waitFor(() -> text(main, R.id.user_name).equals("张三") && text(main, R.id.wait_pay_num).equals("3"));
        assertEquals("120", text(main, R.id.inte));
        assertEquals("2", text(main, R.id.coupon_num));
        // The row at index n must start MyOrderActivity with type n; each tap waits past the click
        // throttle that ShopTest describes.
        int[] rows = {R.id.order_rel, R.id.wait_pay_lin, R.id.wait_send_lin, R.id.wait_receive_lin, R.id.wait_comment_lin};
        for (int type = 0; type < rows.length; type++) {
            tap(main, rows[type]);
            assertEquals(type, started(MyOrderActivity.class).getIntExtra("type", -1));
        }
        int[] entries = {R.id.my_comment, R.id.collect_rel, R.id.sell_lin, R.id.buy_lin, R.id.daili_lin};
        Class<?>[] screens = {MyCommentActivity.class, CollectActivity.class, SellWineActivity.class, BuyWineActivity.class, AgencyActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tap(main, entries[i]);
            // started both checks the class and takes the intent off the queue, so the next check
            // reads the next screen.
            started(screens[i]);
        }
        tap(main, R.id.call);
        assertTrue(popup().isShowing());
        assertEquals(View.VISIBLE, main.cover.getVisibility()); // MainActivity, as the page's listener, dims the screen

        tap(main, R.id.feedback_rel);
        FeedBackActivity feedback = next(FeedBackActivity.class);
        // An empty send only shows a prompt and keeps the screen open.
        tap(feedback, R.id.send);
        assertEquals("请填写意见", toast());
        type(feedback, R.id.detail, "希望多上些黄酒");
        tap(feedback, R.id.send);
        // The screen finishes only after the server accepts the feedback.
        waitFor(feedback::isFinishing);
        assertEquals("提交成功", toast());
        // The last row of the feedback table is the one just sent.
        JSONObject sent = (JSONObject) server.state().getJSONArray("feedback").get(server.state().getJSONArray("feedback").size() - 1);
        assertEquals("希望多上些黄酒", sent.getString("content"));
        // mid 1 is the id the rebate test also expects for the same buyer.
        assertEquals(1, sent.getIntValue("mid"));
    }

    /** A count that drops to nothing hides its badge when the older mine page comes back. */
    @Test
    public void olderMinePageHidesTheBadgeOfACountGoneToNothing() {
        signIn("13800000006");
        // The controller is kept, not just the activity, so the shared badge check in MineJobsTest
        // receives it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = c.get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.tab_frag, MineFragment3.newInstance()).commitNow();
        MineJobsTest.sendBadgeGoesOnceShipped(c);
    }

    /** Agency: the agreement shows (the mend), then the form with its area picker leads to the success screen. */
    @Test
    public void agencyShowsTheAgreementAndTheApplicationIsKept() {
        MainActivity main = host("13800000002", MineFragment3.newInstance());
        tap(main, R.id.daili_lin);
        AgencyActivity agency = next(AgencyActivity.class);
        waitFor(() -> text(agency, R.id.deal).contains("服务商负责所在区域的推广"));
        tap(agency, R.id.gogo);
        // Tapping on from the agreement closes that screen as it opens the form.
        assertTrue(agency.isFinishing());
        Agency2Activity form = next(Agency2Activity.class);
        tap(form, R.id.handle);
        // With no area chosen, the form asks for an address before sending.
        assertEquals("请选择地址", toast());
        type(form, R.id.et_name, "李四");
        type(form, R.id.et_mobile, "13900000002");
        shadowOf(form).setCurrentFocus(form.findViewById(R.id.et_name)); // where the typing left it
        tap(form, R.id.et_area);
        ListView province = (ListView) form.findViewById(R.id.fenxiao_list_province), city = (ListView) form.findViewById(R.id.fenxiao_list_city),
                county = (ListView) form.findViewById(R.id.fenxiao_list_county);
        // Each level loads after the one above is picked: three provinces, two cities for the
        // first province, three counties for the first city.
        waitFor(() -> province.getCount() == 3);
        province.performItemClick(null, 0, 0);
        waitFor(() -> city.getCount() == 2);
        city.performItemClick(null, 0, 0);
        waitFor(() -> county.getCount() == 3);
        // The second county is picked; performItemClick accepts a null view here.
        county.performItemClick(null, 1, 1);
        // The area field shows province, city and county joined with no separators.
        assertEquals("江苏省苏州市吴中区", text(form, R.id.et_area));
        tap(form, R.id.handle);
        waitFor(form::isFinishing);
        assertEquals("提交成功", toast());
        next(SubmitSuccessActivity.class);
        // The last row of the agents table is the application just sent.
        JSONObject kept = (JSONObject) server.state().getJSONArray("agents").get(server.state().getJSONArray("agents").size() - 1);
        assertEquals("李四", kept.getString("name"));
        assertEquals(1012, kept.getIntValue("country"));
        assertEquals(2, kept.getIntValue("mid"));
    }

    /** Supply wine and bulk buy: each required field is asked for in turn; a full form is kept by the server. */
    @Test
    public void supplyAndBulkBuyCheckRequiredFieldsAndAreKept() {
        host("13800000001", MineFragment3.newInstance());
        SellWineActivity sell = start(SellWineActivity.class, new Intent());
        String[] asked = {"请填写商品名称", "请填写商品品牌", "请填写商品数量", "请填写联系人", "请填写手机号码", "请填写所在地区"};
        int[] fields = {R.id.et_name, R.id.et_brand, R.id.et_num, R.id.et_cname, R.id.et_mobile, R.id.et_area};
        String[] values = {"飞天茅台", "茅台", "20", "王先生", "13900000009", "苏州"};
        // Before field i is filled, a tap names exactly field i, so the fields are checked in this
        // order and the first empty one is the one reported.
        for (int i = 0; i < fields.length; i++) {
            tap(sell, R.id.btn_set);
            assertEquals(asked[i], toast());
            type(sell, fields[i], values[i]);
        }
        tap(sell, R.id.btn_set);
        waitFor(sell::isFinishing);
        assertEquals("供货信息已提交", toast());

        BuyWineActivity buy = start(BuyWineActivity.class, new Intent());
        for (int i = 0; i < fields.length; i++) type(buy, fields[i], values[i]);
        // Clears one field in the middle of a full form, so the contact check is met on its own.
        type(buy, R.id.et_cname, "");
        tap(buy, R.id.btn_sub);
        assertEquals("请填写联系人", toast());
        type(buy, R.id.et_cname, "赵先生");
        tap(buy, R.id.btn_sub);
        waitFor(buy::isFinishing);
        assertEquals("求购信息已提交", toast());
        // The whole table is serialized, so one string check finds both kinds and both contacts.
        String kept = server.state().getJSONArray("supplies").toJSONString();
        assertTrue(kept, kept.contains("\"kind\":\"sell\"") && kept.contains("王先生") && kept.contains("\"kind\":\"buy\"") && kept.contains("赵先生"));
    }

    /** The winery page: the courier's counts, and each row and the pinned view open the winery orders by type. */
    @Test
    public void wineryMinePageShowsCountsAndOpensOrdersByType() {
        MainActivity main = host("13800000003", MineFragment2.newInstance());
        int[] c = new int[5];
        for (Object o : server.state().getJSONArray("orders"))
            if (((JSONObject) o).getIntValue("courier") == 3) c[Math.max(0, ((JSONObject) o).getIntValue("status"))]++;
        waitFor(() -> text(main, R.id.user_name).equals("王配送"));
        // Expected counts come from the server table rather than fixed numbers, so seed changes do
        // not break them.
        assertEquals("" + c[2], text(main, R.id.wait_send));
        assertEquals("" + c[3], text(main, R.id.wait_receive));
        assertEquals("" + c[4], text(main, R.id.complete));
        int[] rows = {R.id.order_rel, R.id.wait_send_lin, R.id.wait_receive_lin, R.id.complete_lin};
        for (int type = 0; type < rows.length; type++) {
            tap(main, rows[type]);
            // The row at index n opens WineryOrderActivity with type n.
            assertEquals(type, started(WineryOrderActivity.class).getIntExtra("type", -1));
        }
        View pinned = main.findViewById(2131165788);
        // The pinned view must be found before it is tapped.
        assertNotNull(pinned);
        tap(pinned);
        WineryOrderActivity orders = next(WineryOrderActivity.class);
        assertEquals("待收货", text(orders, R.id.a_title));
        // Opening type 2 loads the winery orders page with the courier's mid 3 and type 2 in the
        // address.
        assertEquals("http://shop.example/?wineryorder&mid=3&type=2", loaded(orders));
    }
}
