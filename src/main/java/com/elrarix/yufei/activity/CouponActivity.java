/*
 * Shows the coupon layout and adds no behaviour of its own; unlike the other screens, it extends
 * AppCompatActivity directly.
 */
package com.elrarix.yufei.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elrarix.yufei.R;

public class CouponActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
    }
}
