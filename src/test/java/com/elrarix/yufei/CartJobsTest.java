/*
 * Drives the shop app's cart, favourites, checkout and payment screens under Robolectric against
 * the shared test `server`, checking both what a screen shows and what the server's tables hold
 * afterwards. The static helpers write and read cart rows and default addresses under the server's
 * lock, reach laid-out list rows, pull links out of served HTML, and make EXIF-tagged JPEGs for
 * the camera flow. Each test seeds data, signs in, opens a screen, presses views, and then uses
 * `waitFor` until background loads land before asserting. The tests that change shared data (a
 * product picture, the `PayService` paid flag, the default address) set it back before they end.
 */
package com.elrarix.yufei;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.yufei.activity.AddAddressActivity;
import com.elrarix.yufei.activity.AddressActivity;
import com.elrarix.yufei.activity.CartActivity;
import com.elrarix.yufei.activity.CollectActivity;
import com.elrarix.yufei.activity.GoPayActivity;
import com.elrarix.yufei.activity.LinePayOrderActivity;
import com.elrarix.yufei.activity.MainActivity;
import com.elrarix.yufei.activity.MyOrderActivity;
import com.elrarix.yufei.activity.PaySuccessActivity;
import com.elrarix.yufei.activity.ProductDetailActivity;
import com.elrarix.yufei.activity.SubmitActivity;
import com.elrarix.yufei.activity.UploadProofActivity;
import com.elrarix.yufei.activity.UploadSuccessActivity;
import com.elrarix.yufei.util.DoubleTrans;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import pay.PayService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, jobs 1-4: the cart (screen and tab), favourites, checkout and payment; money as text. */
public class CartJobsTest extends ShopTest {

    /** Puts the user's cart on the server: pid, quantity, pid, quantity, ... */
    static void cart(int mid, int... pq) {
        // Holds the server's lock so the app's background requests never see a half-written cart.
        // All of this user's rows go, then one row per pid/quantity pair: `cart(1, 1, 2, 4, 6)`
        // leaves pid 1 × 2 and pid 4 × 6, which `cartOf(1)` reads back as "1x2 4x6". An odd count
        // of numbers would index past the array.
        synchronized (server) {
            table("carts").removeIf(c -> c.getIntValue("mid") == mid);
            for (int i = 0; i < pq.length; i += 2) table("carts").add(new JSONObject().fluentPut("mid", mid).fluentPut("pid", pq[i]).fluentPut("quantity", pq[i + 1]));
        }
    }

    /** The user's cart on the server as "pid x quantity" words. */
    static String cartOf(int mid) {
        synchronized (server) {
            // Rows come out in table order, so these strings depend on the order rows were added;
            // a user with no rows gives "".
            return table("carts").stream().filter(c -> c.getIntValue("mid") == mid)
                    .map(c -> c.getIntValue("pid") + "x" + c.getIntValue("quantity")).collect(Collectors.joining(" "));
        }
    }

    static void defaultAddress(int mid, int id) {
        synchronized (server) {
            // Marks only the address whose id matches as default and clears every other address of
            // this user; an id the user doesn't own leaves none default.
            for (JSONObject a : table("addresses")) if (a.getIntValue("mid") == mid) a.put("is_default", a.getIntValue("id") == id ? 1 : 0);
        }
    }

    static View row(Activity a, View root, int id, int i) {
        // Lays the screen out first so the list's children exist; an index past the last child
        // gives null.
        layout(a);
        return ((ViewGroup) root.findViewById(id)).getChildAt(i);
    }

    /** The first link of the page whose address contains part. */
    static String link(String html, String part) {
        // Quoting makes dots and question marks in `part` match literally. Only the first matching
        // href in document order is used, and the test fails with the part in its message when
        // none matches.
        Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(html);
        assertTrue("no link " + part, m.find());
        // Undoes the HTML entity as a browser would, e.g. `a?x=1&amp;y=2` becomes `a?x=1&y=2`
        // before it goes to a WebViewClient.
        return m.group(1).replace("&amp;", "&");
    }

    /** Signs in, starts the app from its launcher and opens the mine tab. */
    static MainActivity mineTab(String mobile) {
        signIn(mobile, "123456");
        final MainActivity main = AppStartTest.startApp();
        press(main.findViewById(R.id.mine_lin));
        // The tool list having rows is the sign that the mine tab has loaded the user.
        waitFor(() -> rows(main, decor(main), R.id.rv_tool) > 0);
        return main;
    }

    /** A phone photo: a width x height JPEG whose EXIF orientation asks for a turn by degrees (0, 90, 180, 270). */
    static File photo(File file, int width, int height, int degrees) throws Exception {
        // Creates the folder the screen named, which may not exist yet, so ImageIO can write into
        // it.
        file.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The left and right halves get different colours, so a turn shows in the pixels and not
        // only in the size.
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) img.setRGB(x, y, x < width / 2 ? 0xC0392B : 0x2980B9);
        ImageIO.write(img, "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        // Maps degrees to an index in steps of 90: 90 → index 1 → ORIENTATION_ROTATE_90. A value
        // of 360 or more would run past the four entries.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(new int[]{ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_90,
                ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_270}[degrees / 90]));
        // Rewrites the file with the tag, so whatever reads the JPEG later sees the requested
        // turn.
        exif.saveAttributes();
        return file;
    }

    /** Takes a photo with the camera offered by the screen's popup; the camera writes it where the screen said. */
    static File camera(Activity a, int width, int height, int degrees) throws Exception {
        // The screen must already show its photo-source popup; this presses its camera entry.
        press(popup().getContentView().findViewById(R.id.popup_from_camera));
        Intent shoot = started(null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        // Plays the camera: the photo is written at the path of the output Uri the screen put in
        // its capture intent.
        File out = photo(new File(((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width, height, degrees);
        // The result carries no data, so the screen has to read the file it named and not the
        // result intent.
        shadowOf(a).receiveResult(shoot, Activity.RESULT_OK, null);
        return out;
    }

    // ---------------------------------------------------------------- job 1: the cart

    @Test
    public void cartFromProductPageChangesQuantitiesAndChecksOut() {
        // The server's cart is seeded before sign-in, so the first load already sees two rows.
        cart(1, 1, 2, 4, 6);
        signIn("13800000001", "123456");
        ProductDetailActivity product = start(ProductDetailActivity.class, new Intent().putExtra("pid", 1));
        press(product.findViewById(R.id.add_cart));
        // Counts cart fetches before the cart screen exists, so the check after pause/resume can
        // demand exactly one more.
        long asked = calls("getusercart");
        // Rebuilds the intent the product page started as a controllable activity, so the test can
        // drive pause, resume, stop and restart.
        ActivityController<CartActivity> screen = Robolectric.buildActivity(CartActivity.class, started(CartActivity.class)).setup();
        final CartActivity cart = screen.get();
        final View root = decor(cart);
        // Two cart rows and four liked goods mean both of the screen's loads have finished.
        waitFor(() -> rows(cart, root, R.id.mygood) == 2 && rows(cart, root, R.id.likelist) == 4);
        String shown = texts(cart);
        assertTrue(shown, shown.contains("飞天茅台") && shown.contains("张裕解百纳干红") && shown.contains("利润"));

        View first = row(cart, root, R.id.mygood, 0);
        // The plus button writes to the server as well: both the server row and the shown quantity
        // must reach 3 before the test goes on.
        first.findViewById(R.id.add).performClick();
        waitFor(() -> cartOf(1).equals("1x3 4x6") && text(first, R.id.et_num).equals("3"));
        first.findViewById(R.id.minus).performClick();
        waitFor(() -> cartOf(1).equals("1x2 4x6") && text(first, R.id.et_num).equals("2"));
        // Selects only the first row, so the total covers it alone: 2 × 1499.00 = 2998.00.
        first.findViewById(R.id.select).performClick();
        assertEquals("￥2998.00", text(root, R.id.total_price));
        screen.pause().resume(); // the cart is asked for once and stays as the user left it
        settle();
        assertEquals(asked + 1, calls("getusercart"));
        press(root.findViewById(R.id.selectall));
        // Selecting all adds 6 × 99.00 = 594.00 to 2998.00, which gives 3592.00.
        assertEquals("￥3592.00", text(root, R.id.total_price)); // 张裕 at its flash-sale price, 99.00

        press(root.findViewById(R.id.go_pay));
        Intent submit = started(SubmitActivity.class);
        // Selected rows travel to checkout as comma-joined pids and quantities in row order, with
        // the total as a double.
        assertEquals("1,4", submit.getStringExtra("pids"));
        assertEquals("2,6", submit.getStringExtra("nums"));
        assertEquals(3592.0, submit.getDoubleExtra("price", 0), 0.001);
        final SubmitActivity s = start(SubmitActivity.class, submit);
        // The submit screen loads its goods list on its own; two rows mean both goods were
        // fetched.
        waitFor(() -> rows(s, decor(s), R.id.goodlist) == 2);
        String goods = texts(s.findViewById(R.id.goodlist));
        assertTrue(goods, goods.contains("飞天茅台") && goods.contains("X2") && goods.contains("X6"));
        assertEquals("￥3592.00", text(decor(s), R.id.total_price));
        // deleting the selected rows in edit mode: the total follows the rows left
        press(root.findViewById(R.id.handle));
        press(root.findViewById(R.id.delete));
        waitFor(() -> rows(cart, root, R.id.mygood) == 0);
        assertEquals("￥0.00", text(root, R.id.total_price));
        cart(1, 4, 6); // back on the cart from another screen: it is read again
        // A full stop and restart, unlike the pause at the earlier check, makes the screen fetch
        // the cart again, and it now finds the single row reseeded just above.
        screen.pause().stop().restart().start().resume();
        waitFor(() -> rows(cart, root, R.id.mygood) == 1);
    }

    @Test
    public void cartTabAddsLikedGoodsAndDeletesBySwipeAndInEditMode() {
        // Three rows: pid 1 × 2, pid 4 × 6 and pid 5 × 1.
        cart(1, 1, 2, 4, 6, 5, 1);
        signIn("13800000001", "123456");
        final MainActivity main = AppStartTest.startApp();
        long asked = calls("getusercart");
        // Opens the cart tab, which `MainActivity` hosts as the fragment tagged "goods".
        press(main.findViewById(R.id.getin_lin));
        final View tab = main.getSupportFragmentManager().findFragmentByTag("goods").getView();
        waitFor(() -> rows(main, tab, R.id.mygood) == 3 && rows(main, tab, R.id.likelist) == 4);
        assertEquals(asked + 1, calls("getusercart")); // the tab asks for the cart once

        // Keeps the liked item's name so it can be found among the cart rows once it has been
        // added.
        String liked = text(row(main, tab, R.id.likelist, 0), R.id.name);
        row(main, tab, R.id.likelist, 0).findViewById(R.id.add_cart).performClick();
        // Adding a liked good makes a new fourth row on the server and on screen.
        waitFor(() -> rows(main, tab, R.id.mygood) == 4 && cartOf(1).split(" ").length == 4);
        assertTrue(texts(tab.findViewById(R.id.mygood)).contains(liked));
        // Pressing a liked good's picture opens its product page.
        press(row(main, tab, R.id.likelist, 0).findViewById(R.id.goods_img));
        started(ProductDetailActivity.class);

        row(main, tab, R.id.mygood, 0).findViewById(R.id.select).performClick();
        row(main, tab, R.id.mygood, 1).findViewById(R.id.select).performClick();
        // Rows 0 and 1 are 1 × 2 and 4 × 6, so the total is 2998.00 + 594.00 = 3592.00.
        assertEquals("￥3592.00", text(tab, R.id.total_price));
        View first = row(main, tab, R.id.mygood, 0).findViewById(R.id.menu_layout);
        // Drags about 400 px leftwards across the first row to slide out its delete button.
        drag(first, first.getWidth() - 20, 20, first.getWidth() - 420, 20);
        assertTrue(first.getScrollX() > 0); // the delete button shows
        first.findViewById(R.id.btnDelete).performClick();
        waitFor(() -> rows(main, tab, R.id.mygood) == 3 && !cartOf(1).contains("1x2"));
        // Only the still-selected 4 × 6 row counts now: 6 × 99.00 = 594.00.
        assertEquals("￥594.00", text(tab, R.id.total_price)); // the total follows the rows left

        // In edit mode the handle reads as its "done" label and the delete button shows.
        press(tab.findViewById(R.id.handle));
        assertEquals("完成", text(tab, R.id.handle));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.delete).getVisibility());
        // After the swipe, row 0 is the 4 × 6 row, which is still selected, and row 1 is the 5 × 1
        // row; selecting it too means delete removes both and leaves one row.
        row(main, tab, R.id.mygood, 1).findViewById(R.id.select).performClick();
        press(tab.findViewById(R.id.delete));
        waitFor(() -> rows(main, tab, R.id.mygood) == 1 && cartOf(1).split(" ").length == 1);
        assertEquals("￥0.00", text(tab, R.id.total_price));

        // Leaves edit mode, selects the one remaining row and checks out.
        press(tab.findViewById(R.id.handle));
        press(tab.findViewById(R.id.selectall));
        press(tab.findViewById(R.id.go_pay));
        // With a single row the cart reads "pidxquantity", e.g. "6x1" splits into ["6", "1"],
        // which must equal the lone pid and quantity sent to checkout.
        String[] left = cartOf(1).split("x");
        Intent submit = started(SubmitActivity.class);
        assertEquals(left[0], submit.getStringExtra("pids"));
        assertEquals(left[1], submit.getStringExtra("nums"));
    }

    @Test
    public void goodsWithoutAPictureShowTheDefaultImageInTheCartAndTheLikedGrid() {
        cart(1, 1, 2);
        // `get()` throws if no product has pid 6, which makes the test fail early.
        JSONObject beer = table("products").stream().filter(p -> p.getIntValue("pid") == 6).findFirst().get();
        String picture = beer.getString("picture");
        synchronized (server) {
            // Changed under the server's lock, like the cart, so a request the app is serving
            // never sees it half-changed.
            beer.put("picture", null);
        }
        try {
            signIn("13800000001");
            final CartActivity cart = start(CartActivity.class, new Intent().putExtra("type", 3));
            final View root = decor(cart);
            // Opens the cart screen straight away with one row, so the liked grid, which includes
            // the pictureless product, can be checked.
            waitFor(() -> rows(cart, root, R.id.mygood) == 1 && rows(cart, root, R.id.likelist) == 4);
            View liked = row(cart, root, R.id.likelist, 0);
            // Checks that the image was created from the default resource rather than left empty.
            assertEquals(R.mipmap.default_back, shadowOf(((ImageView) liked.findViewById(R.id.goods_img)).getDrawable()).getCreatedFromResId());
            liked.findViewById(R.id.add_cart).performClick();
            waitFor(() -> rows(cart, root, R.id.mygood) == 2);
            View added = row(cart, root, R.id.mygood, 1);
            assertTrue(texts(added).contains("青岛啤酒"));
            // The new cart row made from the pictureless product falls back to the same default
            // image.
            assertEquals(R.mipmap.default_back, shadowOf(((ImageView) added.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        } finally {
            synchronized (server) {
                // Restored in `finally`, so later tests see the product's picture even when an
                // assertion here fails.
                beer.put("picture", picture);
            }
        }
    }

    // ---------------------------------------------------------------- job 2: favourites

    @Test
    public void favouritesOpenTheirProductAndALongPressRemovesOne() {
        MainActivity main = mineTab("13800000001");
        ViewGroup tools = (ViewGroup) main.findViewById(R.id.rv_tool);
        // Presses every tool row whose text holds the favourites label.
        for (int i = 0; i < tools.getChildCount(); i++) if (texts(tools.getChildAt(i)).contains("我的收藏")) press(tools.getChildAt(i));
        final CollectActivity collect = next(CollectActivity.class);
        final ListView list = (ListView) collect.findViewById(R.id.collect);
        // Three favourites are seeded for this user.
        waitFor(() -> rows(collect, list, R.id.collect) == 3);
        assertTrue(texts(list).contains("五粮液 第八代") && texts(list).contains("轩尼诗VSOP"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The first favourite opens the product page for pid 2.
        assertEquals(2, started(ProductDetailActivity.class).getIntExtra("pid", 0));
        // Calls the long-press listener directly on the second row, position 1.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals("是否取消收藏？", text(decor(ask), android.R.id.message));
        // Confirming removes that favourite from the list.
        press(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> rows(collect, list, R.id.collect) == 2);
        assertTrue(!texts(list).contains("长城五星") && texts(list).contains("轩尼诗VSOP"));
        synchronized (server) {
            // The server table drops from three favourites to two for this user.
            assertEquals(2, table("favourites").stream().filter(f -> f.getIntValue("mid") == 1).count());
        }
    }

    // ---------------------------------------------------------------- job 3: checkout

    @Test
    public void checkoutFromTheBuyLinkWithAnotherAddressMakesTheOrder() throws Exception {
        signIn("13800000001", "123456");
        ProductDetailActivity product = start(ProductDetailActivity.class, new Intent().putExtra("pid", 2));
        WebView web = (WebView) product.findViewById(R.id.webview);
        // Fetches the HTML the product page loaded, takes its first checkout link and hands it to
        // the page's WebViewClient as if the link were tapped.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(page(shadowOf(web).getLastLoadedUrl()), "mobilecalltopay"));
        final SubmitActivity submit = next(SubmitActivity.class);
        final View root = decor(submit);
        waitFor(() -> rows(submit, root, R.id.goodlist) == 1);
        assertEquals("张三", text(root, R.id.consign_name));
        assertTrue(text(root, R.id.detail_address).endsWith("平江路100号"));
        assertTrue(texts(root.findViewById(R.id.goodlist)).contains("五粮液 第八代"));
        // One good at its single price: 899.00.
        assertEquals("￥899.00", text(root, R.id.total_price));

        press(root.findViewById(R.id.add_address));
        // Choosing another address opens the address list for a result.
        Intent pick = started(AddressActivity.class);
        final AddressActivity picker = start(AddressActivity.class, pick);
        waitFor(() -> rows(picker, decor(picker), R.id.addresslistview) == 2);
        // Presses the second of the user's two addresses.
        press(row(picker, decor(picker), R.id.addresslistview, 1));
        // The picker's result code and intent are handed back to the checkout screen by hand.
        shadowOf(submit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("张三（公司）", text(root, R.id.consign_name));
        assertTrue(text(root, R.id.detail_address).endsWith("文三路8号"));

        ((Switch) root.findViewById(R.id.invoice)).setChecked(true);
        // The invoice switch and the remark must both end up on the order the server makes.
        type(submit, R.id.remark, "请周末送货");
        press(root.findViewById(R.id.to_pay));
        // Pressing pay places the order, and its code and fee go on to the payment screen.
        waitForScreen();
        Intent pay = started(GoPayActivity.class);
        JSONObject order = order(pay.getStringExtra("code"));
        assertEquals("899.00", pay.getStringExtra("fee"));
        assertEquals("1", order.getString("status"));
        // Address id 2 is the one picked in the list.
        assertEquals(2, order.getIntValue("addressid"));
        assertEquals(1, order.getIntValue("is_invoice"));
        assertEquals("请周末送货", order.getString("remark"));
        assertEquals(2, order.getJSONArray("products").getJSONObject(0).getIntValue("pid"));
        GoPayActivity gopay = start(GoPayActivity.class, pay);
        assertTrue(texts(gopay).contains(pay.getStringExtra("code")) && texts(gopay).contains("￥899.00"));
    }

    @Test
    public void checkoutAsksForAnAddressAndListsTheGoodsItCannotSend() {
        signIn("13800000004", "123456");
        // This user has no address, so checkout sends them to add one, passing 2 as "from".
        start(SubmitActivity.class, new Intent().putExtra("pids", "1").putExtra("nums", "1").putExtra("price", 1499.0).putExtra("type", 1));
        waitForScreen();
        assertEquals(2, started(AddAddressActivity.class).getIntExtra("from", 0));
        assertEquals("用户无收货地址，请添加", toast());
        assertFalse(dialog().isShowing()); // the loading dialog goes with the screen
        network(false);
        // With the network down, the screen shows a toast and closes itself.
        final SubmitActivity cut = start(SubmitActivity.class, new Intent().putExtra("pids", "1").putExtra("nums", "1").putExtra("price", 1499.0).putExtra("type", 1));
        waitFor(cut::isFinishing);
        assertEquals("网路连接失败，请稍后再试", toast());
        assertFalse(dialog().isShowing());
        network(true);

        app().setLoginUser(null); // signs out, as the settings do
        app().setUserInfo(null);
        signIn("13800000001", "123456");
        // Counts the orders first, so the test can show that neither refused checkout below made
        // one.
        int orders = server.state().getJSONArray("orders").size();
        // Asks for 1 of pid 7 and 20 of pid 8.
        final SubmitActivity lack = start(SubmitActivity.class, new Intent().putExtra("pids", "7,8").putExtra("nums", "1,20").putExtra("price", 8046.0));
        waitFor(() -> rows(lack, decor(lack), R.id.goodlist) == 2);
        network(false);
        // While offline, pressing pay only shows the network toast.
        press(lack.findViewById(R.id.to_pay));
        waitFor(() -> "网络连接失败，请稍后再试".equals(toast()));
        network(true);
        press(lack.findViewById(R.id.to_pay));
        // Once online again, the server refuses the order for lack of stock, and the dialog names
        // only the good that is short.
        waitFor(() -> dialog() != null && texts(decor(dialog())).contains("库存不足"));
        String shown = texts(decor(dialog()));
        assertTrue(shown, shown.contains("轩尼诗VSOP") && !shown.contains("古越龙山"));

        defaultAddress(1, 2); // the user's address in 浙江 becomes the default one
        // With the new default address, pid 7 cannot be sent there, and the dialog says so.
        final SubmitActivity far = start(SubmitActivity.class, new Intent().putExtra("pids", "7").putExtra("nums", "1").putExtra("price", 88.0).putExtra("type", 1));
        waitFor(() -> rows(far, decor(far), R.id.goodlist) == 1);
        press(far.findViewById(R.id.to_pay));
        waitFor(() -> texts(decor(dialog())).contains("无法发货"));
        assertTrue(texts(decor(dialog())).contains("古越龙山五年陈花雕酒"));
        assertEquals(orders, server.state().getJSONArray("orders").size()); // neither made an order
        // Puts back the seeded default address for the tests that follow.
        defaultAddress(1, 1);
    }

    // ---------------------------------------------------------------- job 4: payment

    @Test
    public void onlinePaymentSaysUnpaidAndWhenPaidShowsTheOrder() {
        signIn("13800000001", "123456");
        GoPayActivity gopay = start(GoPayActivity.class, new Intent().putExtra("code", "YF20240001").putExtra("fee", "1499.00"));
        ((RadioButton) gopay.findViewById(R.id.rb_alipay)).setChecked(true);
        press(gopay.findViewById(R.id.go_pay));
        // With the paid flag unset, the payment comes back unpaid: a toast, no change in order
        // status and no new screen.
        assertTrue(toast(), toast().contains("尚未付款"));
        assertEquals("1", order("YF20240001").getString("status"));
        assertNull(started());

        // The flag is reset in `finally`, so other tests again see unpaid payments.
        PayService.setPaid(true);
        try {
            press(gopay.findViewById(R.id.go_pay));
        } finally {
            PayService.setPaid(false);
        }
        // Plays the payment service telling the server that the order was paid by this method.
        assertTrue(server.payNotify("YF20240001", PayService.PAYTYPE_ALIPAY));
        final View done = decor(next(PaySuccessActivity.class));
        waitFor(() -> text(done, R.id.pay_type).length() > 0);
        assertEquals("支付宝", text(done, R.id.pay_type));
        assertEquals("YF20240001", text(done, R.id.codes));
        assertEquals("张三 13800000001", text(done, R.id.receive_name));
        assertTrue(text(done, R.id.address).endsWith("平江路100号"));
        // The payment time must begin with today's date in yyyy-MM-dd form.
        assertTrue(text(done, R.id.pay_time).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    @Test
    public void offlineTransferUploadsAProofThatTheOrderThenShowsUnderReview() throws Exception {
        signIn("13800000001", "123456");
        GoPayActivity gopay = start(GoPayActivity.class, new Intent().putExtra("code", "YF20240002").putExtra("fee", "768.00"));
        ((RadioButton) gopay.findViewById(R.id.rb_line)).setChecked(true);
        press(gopay.findViewById(R.id.go_pay));
        LinePayOrderActivity line = next(LinePayOrderActivity.class);
        // The offline screen shows the fee it was given, prefixed with the currency sign.
        assertEquals("￥768.00", text(decor(line), R.id.line_pay_order_text0));
        press(line.findViewById(R.id.line_pay_order_text2_copy));
        ClipboardManager clip = (ClipboardManager) line.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the shown account number on the clipboard and confirms it with a
        // toast.
        assertEquals(text(decor(line), R.id.line_pay_order_text2_number), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！", toast());

        press(line.findViewById(R.id.line_pay_order_toupload));
        final UploadProofActivity upload = next(UploadProofActivity.class);
        media();
        press(upload.findViewById(R.id.submit_qual_padd));
        // Takes an 80 × 40 photo tagged with a 90° turn.
        camera(upload, 80, 40, 90);
        final ImageView preview = (ImageView) upload.findViewById(R.id.upload_proof_image);
        waitFor(() -> preview.getVisibility() == View.VISIBLE);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth()); // the photo's EXIF turn is applied: it stands upright
        assertEquals(80, shown.getHeight());
        type(upload, R.id.upload_proof_beizhu, "转账尾号1234");
        // Submitting uploads the photo and the note, then moves on to the success screen.
        press(upload.findViewById(R.id.handle));
        waitForScreen();
        UploadSuccessActivity success = next(UploadSuccessActivity.class);
        JSONObject order = order("YF20240002");
        // The server marks the proof under review, keeps the note as "paycode" and serves the
        // uploaded picture at "crpic".
        assertEquals("1", order.getString("crstatus"));
        assertEquals("转账尾号1234", order.getString("paycode"));
        assertTrue(page(order.getString("crpic")).length() > 0);

        press(success.findViewById(R.id.upload_success_toorder));
        MyOrderActivity orders = next(MyOrderActivity.class);
        String html = page(loaded(orders));
        // Takes the order list's HTML from this order's code up to the next closing div, so the
        // review label is checked on this order only.
        String block = html.substring(html.indexOf("YF20240002"));
        assertTrue(block, block.substring(0, block.indexOf("</div>")).contains("支付凭证审核中"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void moneyIsShownWithTwoDecimalsRoundedHalfUp() {
        // 0.1 + 0.2 is 0.30000000000000004 as a double; it must still show as 0.30.
        assertEquals("0.30", DoubleTrans.trans(0.1 + 0.2));
        assertEquals("15.80", DoubleTrans.trans(15.799999999));
        // The double nearest 1.005 lies just below it, so plain binary rounding would give 1.00;
        // the rule asks for 1.01.
        assertEquals("1.01", DoubleTrans.trans(1.005));
        assertEquals("3.00", DoubleTrans.trans(3));
    }
}
