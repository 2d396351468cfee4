/*
 * Walks the browsing screens through their UI against the test server: start and tabs, the advert,
 * the home tab, the classify tab, search, and its results. The helpers scroll a ScrollView to its
 * end and run what that posts, or tap a list item by its adapter position. Each test steers a path
 * by changing the server's state or the network, then checks the intent each tap starts, the
 * toasts, and the grid counts that paging and sorting produce: 8 a page on the home tab, 6 on the
 * results screen.
 */
package com.elrarix.yufei;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elrarix.yufei.activity.AdvertActivity;
import com.elrarix.yufei.activity.LoginActivity;
import com.elrarix.yufei.activity.MainActivity;
import com.elrarix.yufei.activity.MessageActivity;
import com.elrarix.yufei.activity.ProductDetailActivity;
import com.elrarix.yufei.activity.ProductDetailActivity2;
import com.elrarix.yufei.activity.SearchActivity;
import com.elrarix.yufei.activity.SearchResultActivity;
import com.elrarix.yufei.activity.SecondKillActivity;
import com.elrarix.yufei.activity.WebViewActivity;
import com.elrarix.yufei.bean.Goods;
import com.elrarix.yufei.fragment.ClassifyFragment;
import com.elrarix.yufei.fragment.GetinOrderFragment;
import com.elrarix.yufei.fragment.HomepageFragment;
import com.elrarix.yufei.fragment.MineFragment1;
import com.elrarix.yufei.zxing.android.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, jobs 1–6: start, tabs, advert, home tab, classify tab, search and its results. */
public class BrowseJobsTest extends ShopTest {

    static void scrollToEnd(ScrollView s) {
        // Asking for the child's full height scrolls past the end, and ScrollView clamps to its
        // last position; idling the main looper then runs what the scroll posted, such as a load
        // of the next page.
        s.scrollTo(0, s.getChildAt(0).getHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickItem(AdapterView<?> list, int position) {
        // Adapter positions become child indexes by subtracting the first visible position; for
        // example, position 2 in a list starting at 0 is child 2. The position also serves as the
        // item id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    // ---------------------------------------------------------------- 1 start and tabs

    @Test
    public void startOpensHomeTabsSwitchAndNewVersionIsOffered() {
        // The installed version is set through the shadow package manager, so the app's update
        // check has something to compare against.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.9";
        // As text, "1.10" sorts before "1.9", so the dialog that must appear shows the two are
        // compared part by part as numbers, 10 against 9.
        server.state().getJSONObject("update").put("version", "1.10");
        MainActivity main = AppStartTest.startApp();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home") instanceof HomepageFragment);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Once the dialog is up, the server goes back to an older version, so no later check in
        // this test finds a newer one.
        server.state().getJSONObject("update").put("version", "1.0");
        assertEquals("有新版本可用,是否更新？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent update = started();
        // The positive button opens the download link with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("http://shop.example/download/yufei.apk", update.getDataString());

        tap(main, R.id.classity_lin);
        settle();
        ClassifyFragment classify = (ClassifyFragment) main.getSupportFragmentManager().findFragmentByTag("classify");
        assertTrue(classify.isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
        // The goods tab needs a signed-in user: signed out, it opens the login screen instead of a
        // fragment.
        tap(main, R.id.getin_lin);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        tap(main, R.id.home_lin);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
        tap(main, R.id.mine_lin);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.mobile, "13800000001");
        type(login, R.id.psw, "123456");
        tap(login, R.id.loginbutton);
        waitForScreen();
        // Signing in opens the home screen again, so the tabs are checked on that new instance.
        main = next(MainActivity.class);
        tap(main, R.id.getin_lin);
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("goods") instanceof GetinOrderFragment);
        tap(main, R.id.mine_lin);
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mine") instanceof MineFragment1);
        tap(main, R.id.getin_lin);
        settle();
        // Coming back to the goods tab reuses its fragment instead of adding a second one, and
        // none of these tab taps starts a screen.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GetinOrderFragment).count());
        assertNull(started());
    }

    // ---------------------------------------------------------------- 2 advert

    @Test
    public void advertCountsDownSkipsOrOpensTheFlashSale() {
        Intent withUrl = new Intent().putExtra("url", "http://shop.example/images/advert.png");
        AdvertActivity advert = start(AdvertActivity.class, new Intent(withUrl));
        TextView wait = (TextView) advert.findViewById(R.id.wait_time);
        // The countdown is waited on until it shows 4, so the tap lands while it is still running.
        waitFor(() -> "4".equals(wait.getText().toString()));
        // Tapping the advert opens both the home screen and the flash sale.
        tap(advert, R.id.back_img);
        MainActivity main = next(MainActivity.class);
        assertTrue(advert.isFinishing());
        next(SecondKillActivity.class);
        assertNull(started());
        // Pausing and resuming the home screen must not open the flash sale a second time.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertNull(started());

        AdvertActivity skipped = start(AdvertActivity.class, new Intent(withUrl));
        tap(skipped, R.id.skip_lin);
        Intent home = started();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Skipping opens the home screen with the advert extra absent or 0.
        assertEquals(0, home.getIntExtra("advert", 0));

        // buildActivity takes the intent as given, so the intent names the activity class itself.
        ActivityController<AdvertActivity> left = Robolectric.buildActivity(AdvertActivity.class, new Intent(withUrl).setClass(RuntimeEnvironment.getApplication(), AdvertActivity.class)).setup();
        left.get().onBackPressed(); // the countdown ends with the screen
        left.pause().stop().destroy();
        // Eleven settles give a countdown that stopped with the screen every chance to fire
        // anyway; it starts nothing.
        for (int i = 0; i < 11; i++) settle();
        assertNull(started());

        AdvertActivity waited = start(AdvertActivity.class, new Intent(withUrl));
        // Left alone, the countdown reaches 0, and the screen opens the home screen and closes.
        waitForScreen();
        assertEquals("0", text(waited, R.id.wait_time));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(waited.isFinishing());
    }

    // ---------------------------------------------------------------- 3 home tab

    @Test
    public void homeTabShowsAndOpensEverything() throws Exception {
        MainActivity main = AppStartTest.startApp();
        settle();
        // the advert popup
        popup().getContentView().findViewById(R.id.img).performClick();
        // The advert popup's picture opens the web screen with the advert's link and title.
        Intent web = started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://shop.example/?advert", web.getStringExtra("url"));
        assertEquals("中秋美酒节", web.getStringExtra("title"));
        // banner: a series link opens the brand's results, the others the link's product page
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // With page 1 current, the pager keeps the pages on both sides laid out, so all three
        // banner pages are children that can be clicked.
        pager.setCurrentItem(1, false);
        settle();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent in = started();
            opened.add(in.getComponent().getShortClassName() + " " + (in.hasExtra("brand") ? in.getStringExtra("brand") : in.getStringExtra("urlf")));
        }
        // The pager's child order need not match page order, so the opened targets are compared as
        // a set.
        assertTrue(opened.toString(), opened.containsAll(java.util.Arrays.asList(".activity.SearchResultActivity 4",
                ".activity.ProductDetailActivity2 http://shop.example/?product&pid=1", ".activity.ProductDetailActivity2 http://shop.example/?proact&pid=3")));
        // category tiles
        GridView tiles = (GridView) main.findViewById(R.id.rv_type);
        waitFor(() -> tiles.getCount() == 4);
        // Tile 1 opens the results for brand 2, starting at page 1.
        clickItem(tiles, 1);
        Intent cat = started();
        assertEquals(SearchResultActivity.class.getName(), cat.getComponent().getClassName());
        assertEquals("2", cat.getStringExtra("brand"));
        assertEquals(1, cat.getIntExtra("page", 0));
        // the hot item
        main.findViewById(R.id.iv_hot).performClick();
        assertEquals(2, started().getIntExtra("pid", 0));
        // the grid: 8 a page, more at the bottom, then the end, and pull to refresh
        GridView grid = (GridView) main.findViewById(R.id.pro_list);
        assertEquals("飞天茅台 53度 500ml", ((Goods) grid.getItemAtPosition(0)).getName());
        ScrollView scroll = (ScrollView) main.findViewById(R.id.scrol);
        scrollToEnd(scroll);
        // The first page holds 8 products; scrolling to the end loads the next page, which adds
        // the last 2.
        waitFor(() -> grid.getCount() == 10);
        later(1500);
        settle();
        scrollToEnd(scroll);
        // A third scroll finds nothing more: the count stays at 10, and a toast says so.
        waitFor(() -> "已无更多产品".equals(toast()));
        assertEquals(10, grid.getCount());
        later(1500);
        scroll.scrollTo(0, 0);
        drag(main.findViewById(R.id.smart_refresh), 100, 500);
        later(1500);
        // Pulling down reloads from the first page, back to 8 items.
        waitFor(() -> grid.getCount() == 8);
        clickItem(grid, 2);
        Intent product = started();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(3, product.getIntExtra("pid", 0));
        // search bar, messages (login first), the phone popup
        tap(main, R.id.search);
        assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
        tap(main, R.id.mes_lin);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        tap(main, R.id.c2call);
        popup().getContentView().findViewById(R.id.callmobile).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        // scan: without the camera and storage it asks for them; refused it says so, granted the scanner opens
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            tap(main, R.id.enter);
            Intent ask = started();
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
            shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtras(ask)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer, answer}));
        }
        // Only the granted round opens the scanner; the refused one leaves its toast behind.
        started(CaptureActivity.class);
        assertEquals("请打开权限", toast());
        // with them, the camera's frame holds a QR code, its text is shown
        shadowApp().grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(main, R.id.enter);
        // Peeking leaves the intent queued for next(), and it is used as the request when the
        // scanner's result is handed back.
        Intent scan = shadowApp().peekNextStartedActivity();
        CaptureActivity capture = next(CaptureActivity.class);
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn as a square as tall as the preview, so every row of it fits in the
        // frame.
        BitMatrix qr = new QRCodeWriter().encode("YF-2024-0001", BarcodeFormat.QR_CODE, size.height, size.height);
        // A preview frame holds a full-size luma plane followed by half as many chroma bytes; for
        // example, 640 by 480 gives 460800 bytes, of which the first 307200 are luma. Only the
        // luma plane is written here, and the chroma bytes stay 0.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                frame[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
        // The frame is handed straight to the scanner, which decodes it and closes with the text
        // as its result.
        capture.onPreviewFrame(frame, camera);
        assertTrue(capture.isFinishing());
        // Back on the home screen, the returned text is shown as a toast.
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("YF-2024-0001", toast());
        // back on the home tab after signing in on another screen: the tiles come again, messages open
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        signIn("13800000001");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> tiles.getCount() == 4);
        tap(main, R.id.mes_lin);
        assertEquals(MessageActivity.class.getName(), started().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- 4 classify tab

    @Test
    public void classifyTabShowsBrandsOfTheChosenCategory() {
        MainActivity main = AppStartTest.startApp();
        tap(main, R.id.classity_lin);
        View tab = main.getSupportFragmentManager().findFragmentByTag("classify").getView();
        GridView brands = (GridView) tab.findViewById(R.id.gridview);
        RecyclerView types = (RecyclerView) tab.findViewById(R.id.rv_type);
        // The classify tab lists 6 categories; the first one starts selected and shows 3 brands.
        waitFor(() -> brands.getCount() == 3);
        settle();
        assertEquals(6, types.getAdapter().getItemCount());
        assertTrue(texts(brands), texts(brands).contains("茅台\n五粮液\n洋河"));
        // Choosing category 1 reloads the brand grid with its 2 brands, and the second of them
        // opens the results for brand 5.
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> brands.getCount() == 2);
        settle();
        assertTrue(texts(brands), texts(brands).contains("张裕\n长城"));
        clickItem(brands, 1);
        Intent result = started();
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("5", result.getStringExtra("brand"));
    }

    // ---------------------------------------------------------------- 5 search

    @Test
    public void searchByKeywordHotWordAndHistory() {
        tap(AppStartTest.startApp(), R.id.search);
        SearchActivity search = next(SearchActivity.class);
        GridView hot = (GridView) search.findViewById(R.id.hot_search);
        // The hot words come from the server; at least 7 are waited for before they are read.
        waitFor(() -> hot.getCount() >= 7);
        settle();
        assertTrue(texts(hot), texts(hot).startsWith("茅台\n五粮液\n干红"));
        EditText box = (EditText) search.findViewById(R.id.search);
        box.setText("干红");
        // Pressing search on the keyboard opens the results for the box's text.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("干红", started().getStringExtra("key"));
        clickItem(hot, 1);
        assertEquals("五粮液", started().getStringExtra("key"));
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // 干红 again: the history keeps it once
        started(SearchResultActivity.class);

        SearchActivity again = start(SearchActivity.class, new Intent());
        ListView recent = (ListView) again.findViewById(R.id.search_record);
        settle();
        // The history lists the newest word first and holds each word once: 五粮液, then 干红, even
        // though 干红 was searched twice.
        assertEquals(2, recent.getCount());
        assertEquals("五粮液", recent.getItemAtPosition(0));
        assertEquals("干红", recent.getItemAtPosition(1));
        clickItem(recent, 1);
        Intent result = started();
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("干红", result.getStringExtra("key"));
        // Clearing empties the list and shows the empty notice; a new search screen then hides the
        // record list, which shows the clearing was kept.
        tap(again, R.id.clear_history);
        assertEquals(0, recent.getCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.noresult).getVisibility());
        assertEquals(View.GONE, start(SearchActivity.class, new Intent()).findViewById(R.id.search_record).getVisibility());
    }

    // ---------------------------------------------------------------- 6 search results

    static String prices(GridView g) {
        // Joins the box prices of the grid's items in order, separated by single spaces, so whole
        // pages can be compared at once.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < g.getCount(); i++) b.append(((Goods) g.getItemAtPosition(i)).getBoxprice()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void resultsPageSortFilterAndOpenTheProduct() {
        SearchActivity search = start(SearchActivity.class, new Intent());
        EditText box = (EditText) search.findViewById(R.id.search);
        box.setText("ml");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultActivity result = next(SearchResultActivity.class);
        GridView grid = (GridView) result.findViewById(R.id.result_list);
        // The keyword ml matches 9 products: 6 on the first page and 3 on the second.
        waitFor(() -> grid.getCount() == 6);
        ScrollView scroll = (ScrollView) result.findViewById(R.id.smart_layout2);
        scrollToEnd(scroll);
        waitFor(() -> grid.getCount() == 9);
        later(1000);
        scroll.scrollTo(0, 0);
        drag(result.findViewById(R.id.smart_layout), 100, 500);
        later(1500);
        waitFor(() -> grid.getCount() == 6);
        settle();
        scrollToEnd(scroll);
        waitFor(() -> grid.getCount() == 9);
        later(1000);
        scrollToEnd(scroll);
        // A further scroll after the last page only brings a toast saying there is no more.
        waitFor(() -> "没有更多数据了".equals(toast()));
        later(1000);
        scroll.scrollTo(0, 0);
        settle();
        scrollToEnd(scroll);
        // Scrolling again after that loads nothing, and the grid stays at 9.
        assertEquals(9, grid.getCount());
        // sorting: price up, price down, sales, profit; each starts again at page 1 and pages on
        tap(result, R.id.price_rel);
        waitFor(() -> grid.getCount() == 6);
        // The first tap sorts by price, lowest first, so the first page holds the six lowest
        // prices.
        assertEquals("66.00 72.00 98.00 128.00 178.00 399.00", prices(grid));
        scroll.scrollTo(0, 0);
        settle();
        scrollToEnd(scroll);
        waitFor(() -> grid.getCount() == 9);
        assertTrue(prices(grid).endsWith("459.00 899.00 1499.00"));
        later(1000);
        scroll.scrollTo(0, 0);
        drag(result.findViewById(R.id.smart_layout), 100, 500);
        later(1500);
        waitFor(() -> grid.getCount() == 6);
        assertEquals("66.00 72.00 98.00 128.00 178.00 399.00", prices(grid)); // a refresh keeps the sort
        tap(result, R.id.price_rel);
        waitFor(() -> grid.getCount() == 6);
        // A second tap on price reverses the order, highest first.
        assertTrue(prices(grid).startsWith("1499.00 899.00"));
        tap(result, R.id.sell_rel);
        // The sales and profit sorts are told apart by the price of the first item.
        waitFor(() -> grid.getCount() == 6 && "72.00".equals(((Goods) grid.getItemAtPosition(0)).getBoxprice()));
        tap(result, R.id.pro_rel);
        waitFor(() -> grid.getCount() == 6 && "1499.00".equals(((Goods) grid.getItemAtPosition(0)).getBoxprice()));
        // the filter panel: brand chips by name, a price range, reset and confirm
        tap(result, R.id.screen_rel);
        assertEquals(View.VISIBLE, result.findViewById(R.id.screen_lin).getVisibility());
        GridView chips = (GridView) result.findViewById(R.id.brand_grid);
        settle();
        assertTrue(texts(chips), texts(chips).startsWith("茅台\n五粮液\n洋河\n张裕"));
        chips.getChildAt(0).findViewById(R.id.name).performClick();
        // Reset clears the chip chosen just before, leaving the selection empty.
        tap(result, R.id.reset);
        assertEquals("", ((com.elrarix.yufei.adapter.BrandAdapter2) chips.getAdapter()).getSelectItem());
        for (int i = 0; i < 8; i++) chips.getChildAt(i).findViewById(R.id.name).performClick();
        type(result, R.id.low_price, "70");
        type(result, R.id.high_price, "1000");
        // Confirm closes the panel and reloads from page 1 with the range 70 to 1000: of the 9
        // prices, 66.00 and 1499.00 fall outside it, leaving 7, shown as 6 and then 1.
        tap(result, R.id.sure);
        waitFor(() -> grid.getCount() == 6);
        assertEquals(View.GONE, result.findViewById(R.id.screen_lin).getVisibility());
        scroll.scrollTo(0, 0);
        settle();
        scrollToEnd(scroll);
        waitFor(() -> grid.getCount() == 7); // every page unsorted, as the first
        // The same order as in the price-only case of the next test.
        assertEquals("899.00 459.00 128.00 98.00 72.00 399.00 178.00", prices(grid));
        clickItem(grid, 0);
        Intent product = started();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The first item, priced 899.00, is product 2.
        assertEquals(2, product.getIntExtra("pid", 0));
    }

    @Test
    public void resultsPageAsksAgainForAFailedPageAndFiltersByPriceAlone() {
        SearchResultActivity result = start(SearchResultActivity.class, new Intent().putExtra("key", "ml"));
        GridView grid = (GridView) result.findViewById(R.id.result_list);
        ScrollView scroll = (ScrollView) result.findViewById(R.id.smart_layout2);
        waitFor(() -> grid.getCount() == 6);
        network(false);
        drag(result.findViewById(R.id.smart_layout), 100, 500); // a refresh that fails keeps the page shown
        later(1500);
        waitFor(() -> "网络连接失败，请稍后再试".equals(toast()));
        // Clearing the toasts makes the next wait see a new toast rather than the one from the
        // refresh.
        ShadowToast.reset();
        later(1000);
        // Loading page 2 fails the same way.
        scrollToEnd(scroll);
        waitFor(() -> "网络连接失败，请稍后再试".equals(toast()));
        later(1000);
        network(true);
        scroll.scrollTo(0, 0);
        settle();
        scrollToEnd(scroll);
        // With the network back, the page that failed is asked for again, and the grid reaches 9.
        waitFor(() -> grid.getCount() == 9);
        later(1000);
        // a price range without a brand
        tap(result, R.id.screen_rel);
        type(result, R.id.low_price, "70");
        type(result, R.id.high_price, "1000");
        tap(result, R.id.sure);
        waitFor(() -> grid.getCount() == 6);
        scroll.scrollTo(0, 0);
        settle();
        scrollToEnd(scroll);
        waitFor(() -> grid.getCount() == 7);
        assertEquals("899.00 459.00 128.00 98.00 72.00 399.00 178.00", prices(grid));
    }

    @Test
    public void resultsOfABrandAndOfACategoryTile() {
        Intent brand = new Intent().putExtra("brand", "1");
        SearchResultActivity byBrand = start(SearchResultActivity.class, brand);
        // Brand 1 has 2 products; the tile path, with brand 2 and page 1, also gives 2, among them
        // 张裕解百纳干红.
        waitFor(() -> count(byBrand, R.id.result_list) == 2);
        SearchResultActivity byTile = start(SearchResultActivity.class, new Intent().putExtra("brand", "2").putExtra("page", 1));
        waitFor(() -> count(byTile, R.id.result_list) == 2);
        settle();
        assertTrue(texts(byTile), texts(byTile).contains("张裕解百纳干红"));
    }
}
