package com.elrarix.yufei;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrarix.yufei.activity.LoginActivity;
import com.elrarix.yufei.application.Myapplication;
import com.elrarix.yufei.widget.pulltorefreshold.PullToRefreshListView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the shop server replacement runs for each test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    protected static ShopServer server;

    @BeforeClass
    public static void startServer() {
        server = ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void online() {
        network(true);
    }

    /** Cuts the app off from the shop server (requests fail to connect), or joins it again. */
    public static void network(boolean on) {
        System.setProperty("http.proxyPort", on ? String.valueOf(server.port()) : "1");
    }

    /** How many requests the server has had for this api name. */
    public static long calls(String api) {
        return server.requests.stream().filter(u -> u.contains("?api/" + api + "/")).count();
    }

    /** Whether the address of some request holds this text (as a log on the way would show it). */
    public static boolean inAddresses(String part) {
        return server.requests.stream().anyMatch(u -> u.contains(part));
    }

    /** Runs the main looper until the condition holds (xUtils answers there), at most about 15 s. */
    public static void waitFor(Callable<Boolean> condition) {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(25);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met");
    }

    /** Lets pending replies arrive when there is nothing particular to wait for. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Starts the screen that the app asked for last, with the intent it gave. */
    public static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** Robolectric's view of the app: started screens, popups, permissions. */
    public static ShadowApplication shadowApp() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The screen the app asked for last (taken off the list), or null. */
    public static Intent started() {
        return shadowApp().getNextStartedActivity();
    }

    /** Waits until the app asks for a screen. */
    public static void waitForScreen() {
        waitFor(() -> shadowApp().peekNextStartedActivity() != null);
    }

    /** The screen the app asked for last: checks its class (when given) and hands back its intent. */
    public static Intent started(Class<?> type) {
        Intent intent = started();
        assertNotNull("no screen started", intent);
        if (type != null) assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** xUtils drops an @Event click that comes less than 300 ms (real time) after the one before. */
    public static void pause() {
        try { Thread.sleep(310); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    public static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    public static void tap(View v) {
        pause();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view and lets the replies arrive. */
    public static void press(View v) {
        tap(v);
        settle();
    }

    /** Presses the button of the dialog shown last. */
    public static void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        settle();
    }

    /** The dialog shown last. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The popup window shown last; it must be showing. */
    public static PopupWindow popup() {
        PopupWindow p = shadowApp().getLatestPopupWindow();
        assertTrue(p != null && p.isShowing());
        return p;
    }

    /** Runs the main looper on for ms of its clock. */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger dragged over the view. */
    public static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger dragged over the view from one height to another. */
    public static void drag(View v, float fromY, float toY) {
        drag(v, 50, fromY, 50, toY);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** All texts shown under the view, one after another. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    public static String texts(Activity a) {
        return texts(decor(a));
    }

    /** The text of the TextView id on the screen (or under the view). */
    public static String text(Activity a, int id) {
        return text(decor(a), id);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The window's root view. */
    public static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    public static View decor(Dialog d) {
        return d.getWindow().getDecorView();
    }

    /** Lays the screen out on a phone-sized window, so that lists hold their rows. */
    public static void layout(Activity a) {
        View root = decor(a);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The laid-out rows of the list (or grid) id under root. */
    public static int rows(Activity a, View root, int id) {
        layout(a);
        return ((ViewGroup) root.findViewById(id)).getChildCount();
    }

    /** The texts of all the rows the list's own adapter builds. */
    public static String rows(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }

    /** The row of the list that shows the text, built by the list's own adapter. */
    public static View row(ListView list, String shown) {
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list);
            if (texts(v).contains(shown)) return v;
        }
        throw new AssertionError("no row shows " + shown);
    }

    /** The labels of the mine tab's tool grid, as laid out. */
    public static List<String> tools(Activity a) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_tool);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        rv.layout(0, 0, rv.getMeasuredWidth(), rv.getMeasuredHeight());
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) l.add(texts(rv.getChildAt(i)).trim());
        return l;
    }

    /** Taps the mine tab's tool with this name. */
    public static void tool(Activity a, String name) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_tool);
        int i = tools(a).indexOf(name);
        assertTrue("no tool " + name, i >= 0);
        rv.getChildAt(i).performClick();
        settle();
    }

    /** The address the screen's WebView loaded last. */
    public static String loaded(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Fetches a page from the shop server as the WebView would, with the mid cookie. */
    public static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            return new String(b.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** How many items the list (or the list inside a pull-to-refresh list) holds. */
    public static int count(Activity a, int id) {
        View v = a.findViewById(id);
        return (v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (AdapterView<?>) v).getCount();
    }

    /** The rows of a server table (lock on the server while using them). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<JSONObject> table(String name) {
        return (List<JSONObject>) (List) server.state().getJSONArray(name);
    }

    /** A copy of the order with this code, as the server holds it. */
    public static JSONObject order(String code) {
        synchronized (server) {
            return (JSONObject) table("orders").stream().filter(o -> code.equals(o.getString("ordercode"))).findFirst().get().clone();
        }
    }

    /** Puts the order with this code on the server into another status (as its next step would). */
    public static void status(String code, String status) {
        synchronized (server) {
            table("orders").stream().filter(o -> code.equals(o.getString("ordercode"))).findFirst().get().put("status", status);
        }
    }

    public static Myapplication app() {
        return (Myapplication) RuntimeEnvironment.getApplication();
    }

    /** Signs in a seeded user (they all have the password 123456). */
    public static void signIn(String mobile) {
        signIn(mobile, "123456");
    }

    /** Signs in through the login screen as a user does. */
    public static void signIn(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.mobile, mobile);
        type(login, R.id.psw, password);
        tap(login, R.id.loginbutton);
        waitFor(() -> app().getLoginUser() != null);
        shadowApp().clearNextStartedActivities();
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
    public static void media(File... photos) {
        Media.photos.clear();
        for (File f : photos) Media.photos.add(f.getPath());
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowApp().grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
