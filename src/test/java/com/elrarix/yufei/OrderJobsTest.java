/*
 * Robolectric tests that drive the order screens end to end against the shared test server, whose
 * tables they read and change while holding its lock. The static helpers search the view tree for
 * a view with a given id and shown text, then climb to the list row that holds it. This locates an
 * order row by its code, and a product row inside that order. Most tests press buttons in those
 * rows and check the intents started, the toasts shown and the order status stored on the server.
 * Tests that add orders remove them again by id range, so later tests see the seeded table.
 */
package com.elrarix.yufei;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrarix.yufei.activity.AlbumsActivity;
import com.elrarix.yufei.activity.GoPayActivity;
import com.elrarix.yufei.activity.MainActivity;
import com.elrarix.yufei.activity.MyCommentActivity;
import com.elrarix.yufei.activity.MyEvaluateActivity;
import com.elrarix.yufei.activity.MyOrder1Activity;
import com.elrarix.yufei.activity.MyOrderActivity;
import com.elrarix.yufei.activity.RebateDetailActivity;
import com.elrarix.yufei.activity.SingleOrderActivity;
import com.elrarix.yufei.activity.UploadProofActivity;
import com.elrarix.yufei.activity.UploadSuccessActivity;
import com.elrarix.yufei.bean.OrderProduct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.elrarix.yufei.CartJobsTest.camera;
import static com.elrarix.yufei.CartJobsTest.link;
import static com.elrarix.yufei.CartJobsTest.mineTab;
import static com.elrarix.yufei.CartJobsTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, jobs 5-8: the orders (list and page), reviews, my reviews and the sales order. */
public class OrderJobsTest extends ShopTest {

    /** The first view with this id under root whose texts contain shown (laid out first), or null. */
    static View find(View root, int id, String shown) {
        // The root is checked before its children, and children in index order, so a matching
        // parent wins over a matching child and earlier children win over later ones. A match
        // needs both the id and the shown text somewhere in texts(root).
        if (root.getId() == id && texts(root).contains(shown)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id, shown);
                if (v != null) return v;
            }
        // Returning null lets callers such as row use find as an existence test.
        return null;
    }

    /** The row of the list listId that holds v. */
    static View rowOf(View v, int listId) {
        while (((View) v.getParent()).getId() != listId) v = (View) v.getParent();
        // The loop stops only when the parent's id equals listId, so v must lie inside that list;
        // the result is the list's direct child, which is the row.
        return v;
    }

    /** The order row that shows this code, or null. */
    static View row(MyOrder1Activity a, String code) {
        // Laying the activity out before each search lets rows built from newly arrived data be
        // found.
        layout(a);
        View t = find(decor(a), R.id.order_text1, code);
        // The climb stops at my_ordder_list, spelled as the layout spells it; with no order_text1
        // showing the code the result is null.
        return t == null ? null : rowOf(t, R.id.my_ordder_list);
    }

    /** The product row of an order row. */
    static View product(View order, String name) {
        // name is matched as a substring, so "长城五星赤霞珠" finds the row of "长城五星赤霞珠干红葡萄酒 750ml". The
        // name must be shown inside this order row.
        return rowOf(find(order, R.id.text_pname, name), R.id.my_order_list_list);
    }

    // ---------------------------------------------------------------- job 5: the orders

    @Test
    public void ordersOfferWhatEachStatusAllows() {
        MainActivity main = mineTab("13800000001");
        press(main.findViewById(R.id.wait_pay_lin));
        // The activity is built from the intent that the press started, so it receives the same
        // extras as the real launch.
        ActivityController<MyOrder1Activity> list = Robolectric.buildActivity(MyOrder1Activity.class, started(MyOrder1Activity.class)).setup();
        final MyOrder1Activity orders = list.get();
        // Row 0008 appearing shows that the first page has loaded before any absence is checked.
        waitFor(() -> row(orders, "YF20240008") != null);
        assertTrue(row(orders, "YF20240003") == null && row(orders, "YF20240002") != null && row(orders, "YF20240001") != null);

        press(row(orders, "YF20240001").findViewById(R.id.order_button1));
        Intent pay = started(GoPayActivity.class);
        assertEquals("YF20240001", pay.getStringExtra("code"));
        assertEquals("1499.00", pay.getStringExtra("fee"));
        View offline = row(orders, "YF20240002");
        // An order paid offline gets the proof-upload label on its first button instead of the pay
        // action.
        assertEquals("上传支付凭证", text(offline, R.id.order_button1));
        press(offline.findViewById(R.id.order_button1));
        Intent proof = started(UploadProofActivity.class);
        // The proof screen reads ordercode and moneyall, while the pay screen reads code and fee,
        // for the same kind of data.
        assertEquals("YF20240002", proof.getStringExtra("ordercode"));
        assertEquals("768.00", proof.getStringExtra("moneyall"));
        assertEquals("审核中", text(row(orders, "YF20240008"), R.id.order_button1));
        press(row(orders, "YF20240001").findViewById(R.id.order_button2));
        // The second button of an unpaid order cancels it; the row must leave the list and the
        // server must store status "-1".
        waitFor(() -> row(orders, "YF20240001") == null);
        assertEquals("订单已取消", toast());
        assertEquals("-1", order("YF20240001").getString("status"));

        press(orders.findViewById(R.id.text_color3));
        waitFor(() -> row(orders, "YF20240003") != null && row(orders, "YF20240002") == null);
        press(row(orders, "YF20240003").findViewById(R.id.order_button1));
        // Pressing the same reminder twice must give a different toast the second time, so the
        // reminded state persists between presses.
        waitFor(() -> "提醒成功".equals(toast()));
        press(row(orders, "YF20240003").findViewById(R.id.order_button1));
        waitFor(() -> "已提醒过卖家，请耐心等待".equals(toast()));
        press(row(orders, "YF20240003").findViewById(R.id.order_button2));
        // The dialog is awaited until it shows the contact number, because its content arrives
        // after it opens.
        waitFor(() -> dialog() != null && dialog().isShowing() && texts(decor(dialog())).contains("13800000003"));
        assertTrue(texts(decor(dialog())).contains("苏州"));
        press(decor(dialog()).findViewById(R.id.iv_close));

        press(orders.findViewById(R.id.text_color4));
        waitFor(() -> row(orders, "YF20240004") != null);
        press(row(orders, "YF20240004").findViewById(R.id.order_button1));
        assertTrue(texts(decor(dialog())).contains("确认已收到商品？"));
        // Receipt is confirmed only through the AlertDialog's positive button, after which the
        // server stores status "4".
        press(((AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE));
        waitFor(() -> row(orders, "YF20240004") == null && ShadowToast.showedToast("确认收货成功"));
        assertEquals("4", order("YF20240004").getString("status"));

        press(orders.findViewById(R.id.text_color5));
        // 0004 now appears under this tab because it was confirmed a few steps earlier.
        waitFor(() -> row(orders, "YF20240004") != null && row(orders, "YF20240005") != null);
        View received = row(orders, "YF20240005");
        // In the same order, one product hides its review button while the other opens the review
        // with opid "5".
        assertEquals(View.GONE, product(received, "五常稻花香大米").findViewById(R.id.text_button).getVisibility());
        press(product(received, "长城五星赤霞珠").findViewById(R.id.text_button));
        Intent review = started(MyEvaluateActivity.class);
        assertEquals("5", review.getStringExtra("opid"));
        assertEquals("长城五星赤霞珠干红葡萄酒 750ml", ((OrderProduct) review.getSerializableExtra("orderProduct")).getName());
        // Pausing and resuming must reload the tab last chosen; 0008 belongs only to the first
        // tab, so its absence proves the tab was kept.
        list.pause().resume(); // back from the review: still the tab the user chose
        waitFor(() -> row(orders, "YF20240005") != null);
        assertNull(row(orders, "YF20240008"));
    }

    @Test
    public void twoOrdersCancelledOneRightAfterTheOtherBothLeaveTheList() {
        synchronized (server) { // two more orders to pay, listed first
            // Round-tripping through JSON gives an independent copy, so fluentPut leaves the
            // seeded order 0 unchanged. The copies get ids 110 and 111.
            for (int i = 0; i < 2; i++) table("orders").add(JSON.parseObject(table("orders").get(0).toJSONString()).fluentPut("id", 110 + i).fluentPut("ordercode", "YF2024011" + i).fluentPut("status", "1"));
        }
        MainActivity main = mineTab("13800000001");
        press(main.findViewById(R.id.wait_pay_lin));
        final MyOrder1Activity orders = Robolectric.buildActivity(MyOrder1Activity.class, started(MyOrder1Activity.class)).setup().get();
        waitFor(() -> row(orders, "YF20240111") != null && row(orders, "YF20240008") != null);
        // The second order's button is taken before any click, so both cancels are sent before
        // either reply comes back.
        View second = row(orders, "YF20240110").findViewById(R.id.order_button2);
        row(orders, "YF20240111").findViewById(R.id.order_button2).performClick();
        second.performClick(); // before the first reply
        waitFor(() -> "-1".equals(order("YF20240111").getString("status")) && "-1".equals(order("YF20240110").getString("status")));
        settle();
        // Both rows must go while 0008 stays, so the list may not drop only the order whose reply
        // arrived last.
        assertTrue(row(orders, "YF20240111") == null && row(orders, "YF20240110") == null && row(orders, "YF20240008") != null);
        synchronized (server) {
            // The added orders are removed by the same id range used to create them.
            table("orders").removeIf(o -> o.getIntValue("id") >= 110);
        }
    }

    @Test
    public void ordersOfTheTabLeftDoNotJoinTheTabTapped() {
        MainActivity main = mineTab("13800000001");
        press(main.findViewById(R.id.wait_pay_lin));
        final MyOrder1Activity orders;
        // Holding the server lock keeps the first tab's request unanswered while the third tab is
        // tapped.
        synchronized (server) { // the server answers nothing until the next tab is tapped
            orders = Robolectric.buildActivity(MyOrder1Activity.class, started(MyOrder1Activity.class)).setup().get();
            tap(orders, R.id.text_color3);
        }
        waitFor(() -> row(orders, "YF20240003") != null);
        settle();
        // 0001 belongs to the tab that was left; a late answer for it must not be added to the tab
        // now shown.
        assertTrue(row(orders, "YF20240001") == null);
    }

    @Test
    public void ordersPageOnAndRefresh() {
        final int all;
        synchronized (server) { // six more received orders: more than a page of ten
            // Copies of order index 4 get ids 100–105 and codes YF20240100–YF20240105.
            for (int i = 0; i < 6; i++) table("orders").add(JSON.parseObject(table("orders").get(4).toJSONString()).fluentPut("id", 100 + i).fluentPut("ordercode", "YF2024010" + i));
            // all is counted under the same lock as the inserts: user 1's orders with status above
            // 0, as this tab lists them.
            all = (int) table("orders").stream().filter(o -> o.getIntValue("mid") == 1 && o.getIntValue("status") > 0).count();
        }
        MainActivity main = mineTab("13800000001");
        press(main.findViewById(R.id.order_rel));
        final MyOrder1Activity orders = Robolectric.buildActivity(MyOrder1Activity.class, started(MyOrder1Activity.class)).setup().get();
        final ListView list = (ListView) orders.findViewById(R.id.my_ordder_list);
        // The first page holds ten rows even though more than ten orders exist.
        waitFor(() -> list.getAdapter().getCount() == 10);
        layout(orders);
        View pull = orders.findViewById(R.id.smart_refresh);
        orders.findViewById(R.id.scrol).scrollTo(0, 100000);
        // After scrolling to the bottom, an upward drag from y=1500 to y=300 pulls up for the next
        // page, which brings the count to all.
        drag(pull, 500, 1500, 500, 300);
        waitFor(() -> list.getAdapter().getCount() == all);

        synchronized (server) {
            table("orders").removeIf(o -> o.getIntValue("id") >= 100);
        }
        later(500); // the footer goes
        orders.findViewById(R.id.scrol).scrollTo(0, 0);
        drag(pull, 500, 300, 500, 1500);
        later(1600);
        // After the six extra orders are deleted, a downward drag at the top refreshes. The count
        // of all − 6 shows that a refresh replaces the list instead of appending to it.
        waitFor(() -> list.getAdapter().getCount() == all - 6);
    }

    // ---------------------------------------------------------------- job 6: the orders page

    @Test
    public void ordersPageLinksOpenPaymentAndProofUpload() throws Exception {
        signIn("13800000001", "123456");
        UploadSuccessActivity success = start(UploadSuccessActivity.class, new Intent());
        // The button on the upload-success screen is what opens the web orders page.
        press(success.findViewById(R.id.upload_success_toorder));
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, started(MyOrderActivity.class)).setup().get();
        WebView web = (WebView) orders.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://shop.example/?myorder&mid=1&status=1&page=1", url);
        // The page gets the user's id both in the URL and as a cookie on that URL.
        assertEquals("mid=1", CookieManager.getInstance().getCookie(url));
        String html = page(url);
        assertTrue(html.contains("YF20240001") && html.contains("支付凭证审核中") && !html.contains("YF20240003"));

        // Feeding the page's own link to the screen's WebViewClient shows that the client catches
        // it and opens the native pay screen with the same extras as the list uses.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(html, "mobilecalltopay"));
        Intent pay = started(GoPayActivity.class);
        assertEquals("YF20240002", pay.getStringExtra("code"));
        assertEquals("768.00", pay.getStringExtra("fee"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(html, "offlinecalltopay"));
        Intent proof = started(UploadProofActivity.class);
        assertEquals("YF20240002", proof.getStringExtra("ordercode"));
        assertEquals("768.00", proof.getStringExtra("moneyall"));
    }

    // ---------------------------------------------------------------- job 7: review

    @Test
    public void reviewWithStarsTextAndPhotosThenTheProductShowsReviewed() throws Exception {
        MainActivity main = mineTab("13800000001");
        press(main.findViewById(R.id.wait_comment_lin));
        ActivityController<MyOrder1Activity> list = Robolectric.buildActivity(MyOrder1Activity.class, started(MyOrder1Activity.class)).setup();
        final MyOrder1Activity orders = list.get();
        waitFor(() -> row(orders, "YF20240005") != null);
        press(product(row(orders, "YF20240005"), "长城五星赤霞珠").findViewById(R.id.text_button));
        final MyEvaluateActivity review = Robolectric.buildActivity(MyEvaluateActivity.class, started(MyEvaluateActivity.class)).setup().get();
        assertTrue(texts(review).contains("长城五星赤霞珠干红葡萄酒 750ml"));
        layout(review);
        View logistics = review.findViewById(R.id.xing_list1), service = review.findViewById(R.id.xing_list2);
        // A drag that starts and ends at the same point acts as a tap at half the width; the
        // stored logisticsstar is checked to be 3 below.
        drag(logistics, logistics.getWidth() * 0.5f, 5, logistics.getWidth() * 0.5f, 5); // the third star
        drag(service, service.getWidth() * 0.7f, 5, service.getWidth() * 0.7f, 5); // the fourth star
        type(review, R.id.text, "酒不错，物流稍慢");

        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        // Two photos are placed in the album source: a.jpg at 300×200 and b.jpg at 200×300.
        media(photo(new File(dir, "a.jpg"), 300, 200, 0), photo(new File(dir, "b.jpg"), 200, 300, 0));
        network(false); // a photo whose upload failed can be taken off again
        press(review.findViewById(R.id.evaluate_image));
        camera(review, 400, 300, 0);
        // A photo whose upload failed still takes a grid cell, which the next steps delete.
        waitFor(() -> "无法上传图片，请检查网络连接".equals(toast()) && rows(review, decor(review), R.id.evaluate_image_gridview) == 1);
        network(true);
        press(((ViewGroup) review.findViewById(R.id.evaluate_image_gridview)).getChildAt(0).findViewById(R.id.delete));
        assertEquals(0, rows(review, decor(review), R.id.evaluate_image_gridview));
        int before = server.uploaded();
        press(review.findViewById(R.id.evaluate_image));
        camera(review, 400, 300, 0);
        // before is read after the failed attempt, so exactly one new upload is expected for the
        // retaken photo.
        waitFor(() -> server.uploaded() == before + 1 && rows(review, decor(review), R.id.evaluate_image_gridview) == 1);

        press(review.findViewById(R.id.evaluate_image));
        press(shadowApp().getLatestPopupWindow().getContentView().findViewById(R.id.popup_from_album));
        final AlbumsActivity album = Robolectric.buildActivity(AlbumsActivity.class, started(AlbumsActivity.class)).setup().get();
        GridView photos = (GridView) album.findViewById(R.id.album_grid);
        assertEquals(2, photos.getAdapter().getCount());
        photos.performItemClick(null, 0, 0);
        photos.performItemClick(null, 1, 1);
        press(album.findViewById(R.id.sure));
        // Picking both album photos adds two uploads, giving before + 3 uploads in total and three
        // cells.
        waitFor(() -> server.uploaded() == before + 3 && rows(review, decor(review), R.id.evaluate_image_gridview) == 3);
        press(((ViewGroup) review.findViewById(R.id.evaluate_image_gridview)).getChildAt(2).findViewById(R.id.delete));
        // Deleting the third cell leaves two, and the saved comment's two pictures confirm the
        // deleted one is not sent.
        assertEquals(2, rows(review, decor(review), R.id.evaluate_image_gridview));

        press(review.findViewById(R.id.sure));
        waitFor(review::isFinishing);
        assertEquals("评价成功", toast());
        JSONObject comment;
        synchronized (server) {
            // get() fails the test if no comment with opid "5" was stored.
            comment = table("comments").stream().filter(c -> "5".equals(c.getString("opid"))).findFirst().get();
        }
        assertEquals("酒不错，物流稍慢", comment.getString("content"));
        assertEquals(3, comment.getIntValue("logisticsstar"));
        assertEquals(4, comment.getIntValue("servicestar"));
        assertEquals(2, comment.getJSONArray("picture").size());
        assertTrue(comment.getJSONArray("picture").getString(0).contains("/uploads/"));

        list.pause().resume(); // back on the orders
        // Back on the list, the reviewed product's button must become hidden.
        waitFor(() -> row(orders, "YF20240005") != null
                && product(row(orders, "YF20240005"), "长城五星赤霞珠").findViewById(R.id.text_button).getVisibility() == View.GONE);
    }

    // ---------------------------------------------------------------- job 8: my reviews, the sales order

    @Test
    public void myReviewsPageAndTheSalesOrderOfARebate() throws Exception {
        signIn("13800000001", "123456");
        MyCommentActivity mine = start(MyCommentActivity.class, new Intent());
        String url = loaded(mine);
        assertEquals("http://shop.example/?usercomments/&mid=1", url);
        assertEquals("mid=1", CookieManager.getInstance().getCookie(url));
        assertTrue(page(url).contains("米很香，包装完好，送货快。"));
        // The reviews WebView must not allow file access.
        assertFalse(((WebView) mine.findViewById(R.id.webview)).getSettings().getAllowFileAccess());

        final RebateDetailActivity rebates = start(RebateDetailActivity.class, new Intent());
        waitFor(() -> {
            layout(rebates);
            // The layout runs inside the wait, so each poll searches freshly laid-out rows.
            return find(decor(rebates), R.id.order_num, "YF20240006") != null;
        });
        press(find(decor(rebates), R.id.order_num, "YF20240006"));
        Intent sale = started(SingleOrderActivity.class);
        assertEquals("YF20240006", sale.getStringExtra("code"));
        network(false);
        // A copy of the intent is used for the offline start, so sale stays unchanged for the
        // online start below.
        start(SingleOrderActivity.class, new Intent(sale));
        waitFor(() -> "网路连接失败，请稍后再试".equals(toast()));
        network(true);
        final SingleOrderActivity single = start(SingleOrderActivity.class, sale);
        waitFor(() -> rows(single, decor(single), R.id.order_list) == 1);
        String shown = texts(single.findViewById(R.id.order_list));
        // The single row must show the buyer, the product and the amount, and the message prints
        // everything that was shown.
        assertTrue(shown, shown.contains("孙六") && shown.contains("茅台王子酒 酱门经典 500ml") && shown.contains("356.00"));
    }
}
