/*
 * Starts the app the way a user does, going from the launcher's guide pages to the home tab, and
 * checks the home tab's server data. launch and startApp are also used by the other test classes;
 * startApp waits until the banner and the product grid both hold items, then returns the home
 * screen. The test also draws the whole window into a PNG, so the start screen can be looked at.
 */
package com.elrarix.yufei;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elrarix.yufei.activity.CarouselActivity;
import com.elrarix.yufei.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: what `mvn test -Dtest=AppStartTest` shows (README). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends ShopTest {

    /** Opens the launcher and touches the guide's last page: the app asks for the home screen. */
    public static void launch() {
        CarouselActivity carousel = Robolectric.buildActivity(CarouselActivity.class).setup().get();
        ViewPager pager = (ViewPager) carousel.findViewById(R.id.carouse_viewpager);
        // Jumps to page 2 without animation, so the settle that follows leaves the pager resting
        // there.
        pager.setCurrentItem(2, false);
        settle();
        View last = pager.findViewById(R.id.img);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) is enough to leave the guide; no up event follows it.
        last.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** Opens the launcher, touches the guide's last page and waits for the home tab's data. */
    public static MainActivity startApp() {
        launch();
        final MainActivity main = next(MainActivity.class);
        waitFor(() -> bannerPages(main) > 0 && ((GridView) main.findViewById(R.id.pro_list)).getCount() > 0);
        return main;
    }

    static int bannerPages(MainActivity main) {
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // Until the data arrives, the pager has no adapter and counts as 0 pages.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Test
    public void startShowsHomeTabWithServerData() throws Exception {
        MainActivity main = startApp();
        settle();
        String shown = texts(main);
        System.out.println(shown);
        assertEquals(3, bannerPages(main));
        assertEquals(8, ((GridView) main.findViewById(R.id.pro_list)).getCount());
        assertTrue(shown, shown.contains("飞天茅台"));
        View root = decor(main);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The picture is written to the directory named by the buildDir system property, or to
        // target when it is unset.
        File png = new File(System.getProperty("buildDir", "target"), "app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
