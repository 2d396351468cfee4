package com.elrarix.yufei;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import pay.PayService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, jobs 1-4: the cart (screen and tab), favourites, checkout and payment; money as text. */
public class CartJobsTest extends ShopTest {

    /** The rows of a server table (lock on the server while using them). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<JSONObject> table(String name) {
        return (List<JSONObject>) (List) server.state().getJSONArray(name);
    }

    /** Puts the user's cart on the server: pid, quantity, pid, quantity, ... */
    static void cart(int mid, int... pq) {
        synchronized (server) {
            table("carts").removeIf(c -> c.getIntValue("mid") == mid);
            for (int i = 0; i < pq.length; i += 2) table("carts").add(new JSONObject().fluentPut("mid", mid).fluentPut("pid", pq[i]).fluentPut("quantity", pq[i + 1]));
        }
    }

    /** The user's cart on the server as "pid x quantity" words. */
    static String cartOf(int mid) {
        synchronized (server) {
            return table("carts").stream().filter(c -> c.getIntValue("mid") == mid)
                    .map(c -> c.getIntValue("pid") + "x" + c.getIntValue("quantity")).collect(Collectors.joining(" "));
        }
    }

    static JSONObject order(String code) {
        synchronized (server) {
            return (JSONObject) table("orders").stream().filter(o -> code.equals(o.getString("ordercode"))).findFirst().get().clone();
        }
    }

    static void defaultAddress(int mid, int id) {
        synchronized (server) {
            for (JSONObject a : table("addresses")) if (a.getIntValue("mid") == mid) a.put("is_default", a.getIntValue("id") == id ? 1 : 0);
        }
    }

    static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    static View decor(Dialog d) {
        return d.getWindow().getDecorView();
    }

    /** Lays the screen out on a phone-sized window, so that lists hold their rows. */
    static void layout(Activity a) {
        View root = decor(a);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The laid-out rows of the list (or grid) id under root. */
    static int rows(Activity a, View root, int id) {
        layout(a);
        return ((ViewGroup) root.findViewById(id)).getChildCount();
    }

    static View row(Activity a, View root, int id, int i) {
        layout(a);
        return ((ViewGroup) root.findViewById(id)).getChildAt(i);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void press(View v) {
        tap(v);
        settle();
    }

    /** The screen the app asked for last: checks its class (when given) and hands back its intent. */
    static Intent started(Class<?> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        if (type != null) assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void waitForScreen() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** Fetches a page from the shop server as the WebView would. */
    static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The first link of the page whose address contains part. */
    static String link(String html, String part) {
        Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(html);
        assertTrue("no link " + part, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    /** A finger dragged over the view. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in, starts the app from its launcher and opens the mine tab. */
    static MainActivity mineTab(String mobile) {
        signIn(mobile, "123456");
        final MainActivity main = AppStartTest.startApp();
        press(main.findViewById(R.id.mine_lin));
        waitFor(() -> rows(main, decor(main), R.id.rv_tool) > 0);
        return main;
    }

    /**
     * The device's media store, which Robolectric lacks: it lists the photos on the device (for an
     * album) and answers a file scan (a camera asked to write a file) with the file's own address.
     */
    public static class Media extends ContentProvider {
        static final List<String> photos = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String p : photos) c.addRow(new Object[]{p});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Puts the media store on the device, holding these photos, and lets the app use the camera and storage. */
    static void media(File... photos) {
        Media.photos.clear();
        for (File f : photos) Media.photos.add(f.getPath());
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A phone photo: a width x height JPEG whose EXIF orientation asks for a turn by degrees (0, 90, 180, 270). */
    static File photo(File file, int width, int height, int degrees) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) img.setRGB(x, y, x < width / 2 ? 0xC0392B : 0x2980B9);
        ImageIO.write(img, "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(new int[]{ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_90,
                ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_270}[degrees / 90]));
        exif.saveAttributes();
        return file;
    }

    /** Takes a photo with the camera offered by the screen's popup; the camera writes it where the screen said. */
    static File camera(Activity a, int width, int height, int degrees) throws Exception {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p != null && p.isShowing());
        press(p.getContentView().findViewById(R.id.popup_from_camera));
        Intent shoot = started(null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        File out = photo(new File(((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width, height, degrees);
        shadowOf(a).receiveResult(shoot, Activity.RESULT_OK, null);
        return out;
    }

    // ---------------------------------------------------------------- job 1: the cart

    @Test
    public void cartFromProductPageChangesQuantitiesAndChecksOut() {
        cart(1, 1, 2, 4, 6);
        signIn("13800000001", "123456");
        ProductDetailActivity product = start(ProductDetailActivity.class, new Intent().putExtra("pid", 1));
        press(product.findViewById(R.id.add_cart));
        final CartActivity cart = next(CartActivity.class);
        final View root = decor(cart);
        waitFor(() -> rows(cart, root, R.id.mygood) == 2 && rows(cart, root, R.id.likelist) == 4);
        String shown = texts(cart);
        assertTrue(shown, shown.contains("飞天茅台") && shown.contains("张裕解百纳干红") && shown.contains("利润"));

        View first = row(cart, root, R.id.mygood, 0);
        first.findViewById(R.id.add).performClick();
        waitFor(() -> cartOf(1).equals("1x3 4x6") && text(first, R.id.et_num).equals("3"));
        first.findViewById(R.id.minus).performClick();
        waitFor(() -> cartOf(1).equals("1x2 4x6") && text(first, R.id.et_num).equals("2"));
        first.findViewById(R.id.select).performClick();
        assertEquals("￥2998.00", text(root, R.id.total_price));
        press(root.findViewById(R.id.selectall));
        assertEquals("￥3766.00", text(root, R.id.total_price));

        press(root.findViewById(R.id.go_pay));
        Intent submit = started(SubmitActivity.class);
        assertEquals("1,4", submit.getStringExtra("pids"));
        assertEquals("2,6", submit.getStringExtra("nums"));
        assertEquals(3766.0, submit.getDoubleExtra("price", 0), 0.001);
        final SubmitActivity s = start(SubmitActivity.class, submit);
        waitFor(() -> rows(s, decor(s), R.id.goodlist) == 2);
        String goods = texts(s.findViewById(R.id.goodlist));
        assertTrue(goods, goods.contains("飞天茅台") && goods.contains("X2") && goods.contains("X6"));
        assertEquals("￥3766.00", text(decor(s), R.id.total_price));
    }

    @Test
    public void cartTabAddsLikedGoodsAndDeletesBySwipeAndInEditMode() {
        cart(1, 1, 2, 4, 6, 5, 1);
        signIn("13800000001", "123456");
        final MainActivity main = AppStartTest.startApp();
        press(main.findViewById(R.id.getin_lin));
        final View tab = main.getSupportFragmentManager().findFragmentByTag("goods").getView();
        waitFor(() -> rows(main, tab, R.id.mygood) == 3 && rows(main, tab, R.id.likelist) == 4);

        String liked = text(row(main, tab, R.id.likelist, 0), R.id.name);
        row(main, tab, R.id.likelist, 0).findViewById(R.id.add_cart).performClick();
        waitFor(() -> rows(main, tab, R.id.mygood) == 4 && cartOf(1).split(" ").length == 4);
        assertTrue(texts(tab.findViewById(R.id.mygood)).contains(liked));
        press(row(main, tab, R.id.likelist, 0).findViewById(R.id.goods_img));
        started(ProductDetailActivity.class);

        View first = row(main, tab, R.id.mygood, 0).findViewById(R.id.menu_layout);
        drag(first, first.getWidth() - 20, 20, first.getWidth() - 420, 20);
        assertTrue(first.getScrollX() > 0); // the delete button shows
        first.findViewById(R.id.btnDelete).performClick();
        waitFor(() -> rows(main, tab, R.id.mygood) == 3 && !cartOf(1).contains("1x2"));

        press(tab.findViewById(R.id.handle));
        assertEquals("完成", text(tab, R.id.handle));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.delete).getVisibility());
        row(main, tab, R.id.mygood, 0).findViewById(R.id.select).performClick();
        row(main, tab, R.id.mygood, 1).findViewById(R.id.select).performClick();
        press(tab.findViewById(R.id.delete));
        waitFor(() -> rows(main, tab, R.id.mygood) == 1 && cartOf(1).split(" ").length == 1);

        press(tab.findViewById(R.id.handle));
        press(tab.findViewById(R.id.selectall));
        press(tab.findViewById(R.id.go_pay));
        String[] left = cartOf(1).split("x");
        Intent submit = started(SubmitActivity.class);
        assertEquals(left[0], submit.getStringExtra("pids"));
        assertEquals(left[1], submit.getStringExtra("nums"));
    }

    // ---------------------------------------------------------------- job 2: favourites

    @Test
    public void favouritesOpenTheirProductAndALongPressRemovesOne() {
        MainActivity main = mineTab("13800000001");
        ViewGroup tools = (ViewGroup) main.findViewById(R.id.rv_tool);
        for (int i = 0; i < tools.getChildCount(); i++) if (texts(tools.getChildAt(i)).contains("我的收藏")) press(tools.getChildAt(i));
        final CollectActivity collect = next(CollectActivity.class);
        final ListView list = (ListView) collect.findViewById(R.id.collect);
        waitFor(() -> rows(collect, list, R.id.collect) == 3);
        assertTrue(texts(list).contains("五粮液 第八代") && texts(list).contains("轩尼诗VSOP"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(2, started(ProductDetailActivity.class).getIntExtra("pid", 0));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否取消收藏？", text(decor(ask), android.R.id.message));
        press(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> rows(collect, list, R.id.collect) == 2);
        assertTrue(!texts(list).contains("长城五星") && texts(list).contains("轩尼诗VSOP"));
        synchronized (server) {
            assertEquals(2, table("favourites").stream().filter(f -> f.getIntValue("mid") == 1).count());
        }
    }

    // ---------------------------------------------------------------- job 3: checkout

    @Test
    public void checkoutFromTheBuyLinkWithAnotherAddressMakesTheOrder() throws Exception {
        signIn("13800000001", "123456");
        ProductDetailActivity product = start(ProductDetailActivity.class, new Intent().putExtra("pid", 2));
        WebView web = (WebView) product.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(page(shadowOf(web).getLastLoadedUrl()), "mobilecalltopay"));
        final SubmitActivity submit = next(SubmitActivity.class);
        final View root = decor(submit);
        waitFor(() -> rows(submit, root, R.id.goodlist) == 1);
        assertEquals("张三", text(root, R.id.consign_name));
        assertTrue(text(root, R.id.detail_address).endsWith("平江路100号"));
        assertTrue(texts(root.findViewById(R.id.goodlist)).contains("五粮液 第八代"));
        assertEquals("￥899.00", text(root, R.id.total_price));

        press(root.findViewById(R.id.add_address));
        Intent pick = started(AddressActivity.class);
        final AddressActivity picker = start(AddressActivity.class, pick);
        waitFor(() -> rows(picker, decor(picker), R.id.addresslistview) == 2);
        press(row(picker, decor(picker), R.id.addresslistview, 1));
        shadowOf(submit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("张三（公司）", text(root, R.id.consign_name));
        assertTrue(text(root, R.id.detail_address).endsWith("文三路8号"));

        ((Switch) root.findViewById(R.id.invoice)).setChecked(true);
        type(submit, R.id.remark, "请周末送货");
        press(root.findViewById(R.id.to_pay));
        waitForScreen();
        Intent pay = started(GoPayActivity.class);
        JSONObject order = order(pay.getStringExtra("code"));
        assertEquals("899.00", pay.getStringExtra("fee"));
        assertEquals("1", order.getString("status"));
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
        start(SubmitActivity.class, new Intent().putExtra("pids", "1").putExtra("nums", "1").putExtra("price", 1499.0).putExtra("type", 1));
        waitForScreen();
        assertEquals(2, started(AddAddressActivity.class).getIntExtra("from", 0));
        assertEquals("用户无收货地址，请添加", toast());

        app().setUser(null); // signs out, as the settings do
        app().setUserInfo(null);
        signIn("13800000001", "123456");
        int orders = server.state().getJSONArray("orders").size();
        final SubmitActivity lack = start(SubmitActivity.class, new Intent().putExtra("pids", "7,8").putExtra("nums", "1,20").putExtra("price", 8046.0));
        waitFor(() -> rows(lack, decor(lack), R.id.goodlist) == 2);
        press(lack.findViewById(R.id.to_pay));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(decor(ShadowDialog.getLatestDialog())).contains("库存不足"));
        String shown = texts(decor(ShadowDialog.getLatestDialog()));
        assertTrue(shown, shown.contains("轩尼诗VSOP") && !shown.contains("古越龙山"));

        defaultAddress(1, 2); // the user's address in 浙江 becomes the default one
        final SubmitActivity far = start(SubmitActivity.class, new Intent().putExtra("pids", "7").putExtra("nums", "1").putExtra("price", 88.0).putExtra("type", 1));
        waitFor(() -> rows(far, decor(far), R.id.goodlist) == 1);
        press(far.findViewById(R.id.to_pay));
        waitFor(() -> texts(decor(ShadowDialog.getLatestDialog())).contains("无法发货"));
        assertTrue(texts(decor(ShadowDialog.getLatestDialog())).contains("古越龙山五年陈花雕酒"));
        assertEquals(orders, server.state().getJSONArray("orders").size()); // neither made an order
        defaultAddress(1, 1);
    }

    // ---------------------------------------------------------------- job 4: payment

    @Test
    public void onlinePaymentSaysUnpaidAndWhenPaidShowsTheOrder() {
        signIn("13800000001", "123456");
        GoPayActivity gopay = start(GoPayActivity.class, new Intent().putExtra("code", "YF20240001").putExtra("fee", "1499.00"));
        ((RadioButton) gopay.findViewById(R.id.rb_alipay)).setChecked(true);
        press(gopay.findViewById(R.id.go_pay));
        assertTrue(toast(), toast().contains("尚未付款"));
        assertEquals("1", order("YF20240001").getString("status"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        PayService.setPaid(true);
        try {
            press(gopay.findViewById(R.id.go_pay));
        } finally {
            PayService.setPaid(false);
        }
        assertTrue(server.payNotify("YF20240001", PayService.PAYTYPE_ALIPAY));
        final View done = decor(next(PaySuccessActivity.class));
        waitFor(() -> text(done, R.id.pay_type).length() > 0);
        assertEquals("支付宝", text(done, R.id.pay_type));
        assertEquals("YF20240001", text(done, R.id.codes));
        assertEquals("张三 13800000001", text(done, R.id.receive_name));
        assertTrue(text(done, R.id.address).endsWith("平江路100号"));
        assertTrue(text(done, R.id.pay_time).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    @Test
    public void offlineTransferUploadsAProofThatTheOrderThenShowsUnderReview() throws Exception {
        signIn("13800000001", "123456");
        GoPayActivity gopay = start(GoPayActivity.class, new Intent().putExtra("code", "YF20240002").putExtra("fee", "768.00"));
        ((RadioButton) gopay.findViewById(R.id.rb_line)).setChecked(true);
        press(gopay.findViewById(R.id.go_pay));
        LinePayOrderActivity line = next(LinePayOrderActivity.class);
        assertEquals("￥768.00", text(decor(line), R.id.line_pay_order_text0));
        press(line.findViewById(R.id.line_pay_order_text2_copy));
        ClipboardManager clip = (ClipboardManager) line.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(decor(line), R.id.line_pay_order_text2_number), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！", toast());

        press(line.findViewById(R.id.line_pay_order_toupload));
        final UploadProofActivity upload = next(UploadProofActivity.class);
        media();
        press(upload.findViewById(R.id.submit_qual_padd));
        camera(upload, 80, 40, 90);
        final ImageView preview = (ImageView) upload.findViewById(R.id.upload_proof_image);
        waitFor(() -> preview.getVisibility() == View.VISIBLE);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth()); // the photo's EXIF turn is applied: it stands upright
        assertEquals(80, shown.getHeight());
        type(upload, R.id.upload_proof_beizhu, "转账尾号1234");
        press(upload.findViewById(R.id.handle));
        waitForScreen();
        UploadSuccessActivity success = next(UploadSuccessActivity.class);
        JSONObject order = order("YF20240002");
        assertEquals("1", order.getString("crstatus"));
        assertEquals("转账尾号1234", order.getString("paycode"));
        assertTrue(page(order.getString("crpic")).length() > 0);

        press(success.findViewById(R.id.upload_success_toorder));
        MyOrderActivity orders = next(MyOrderActivity.class);
        String html = page(shadowOf((WebView) orders.findViewById(R.id.webview)).getLastLoadedUrl());
        String block = html.substring(html.indexOf("YF20240002"));
        assertTrue(block, block.substring(0, block.indexOf("</div>")).contains("支付凭证审核中"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void moneyIsShownWithTwoDecimalsRoundedHalfUp() {
        assertEquals("0.30", DoubleTrans.trans(0.1 + 0.2));
        assertEquals("15.80", DoubleTrans.trans(15.799999999));
        assertEquals("1.01", DoubleTrans.trans(1.005));
        assertEquals("3.00", DoubleTrans.trans(3));
    }
}
