/*
 * Full-screen splash advertisement: it loads the image whose URL comes in the "url" extra, counts
 * down five seconds, then opens MainActivity. There are three ways off the screen: the skip area,
 * a tap on the image, and the countdown reaching zero. Each one cancels the shared Timer, starts
 * MainActivity and finishes. Only the image tap adds the "advert" extra with value 1. onDestroy
 * also cancels the timer, so no tick acts on a screen that is gone.
 */
package com.elrarix.yufei.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrarix.yufei.R;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_advert)
public class AdvertActivity extends BaseActivity {

    @ViewInject(R.id.back_img)
    private ImageView back;
    @ViewInject(R.id.skip_lin)
    private LinearLayout skiplin;
    private String url;
    @ViewInject(R.id.wait_time)
    private TextView tvtime;

    /**
     * One Timer shared by the countdown and every exit path, so any path can stop the ticks.
     */
    Timer timer = new Timer();
    /**
     * Seconds left; decremented once per tick on the UI thread.
     */
    private int stime = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        hideBottomUIMenu();
    }

    private void init() {
        url = getIntent().getStringExtra("url");
        Glide.with(AdvertActivity.this).load(url).into(back);
        skiplin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                Intent intent = new Intent();
                intent.setClass(AdvertActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                Intent intent = new Intent();
                intent.setClass(AdvertActivity.this, MainActivity.class);
                // The "advert" extra of 1 is set only on this path, marking that the image itself
                // was tapped.
                intent.putExtra("advert", 1);
                startActivity(intent);
                finish();
            }
        });
        // First tick after one second, then one every second.
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Timer tasks run on the timer's background thread, so the counter change and the view update
     * are posted to the UI thread.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stime--;
                    tvtime.setText(stime + "");
                    // Trace: stime goes 5 to 4, 3, 2, 1, 0 over five ticks; the fifth tick shows 0
                    // and leaves, about five seconds after init.
                    if (stime < 1) {
                        timer.cancel();
                        Intent intent = new Intent();
                        intent.setClass(AdvertActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    //全屏
    protected void hideBottomUIMenu() {
        // API 12 to 18 take the first branch; API 19 and above use immersive sticky mode, where
        // the bars stay hidden and a swipe only shows them briefly. Below 12 nothing is changed.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

}
