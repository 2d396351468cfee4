package com.elrarix.yufei;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elrarix.yufei.activity.LoginActivity;
import com.elrarix.yufei.application.Myapplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.ShopServer;

import static org.junit.Assert.assertNotNull;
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
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName()))
            fail("started " + intent.getComponent().getClassName() + " instead of " + type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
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
        return texts(a.getWindow().getDecorView());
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
        waitFor(() -> app().getUser_2() != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }
}
