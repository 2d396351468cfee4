/*
 * Displays the activity_settle layout with two groups of injected views, each a TextView, a View
 * and a LinearLayout; onCreate and init add nothing of their own.
 */
package com.elrarix.yufei.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.yufei.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_settle)
public class SettleActivity extends BaseActivity{

    @ViewInject(R.id.text1)
    private TextView text1;
    @ViewInject(R.id.view1)
    private View view1;
    @ViewInject(R.id.lin1)
    private LinearLayout lin1;

    @ViewInject(R.id.text2)
    private TextView text2;
    @ViewInject(R.id.view2)
    private View view2;
    @ViewInject(R.id.lin2)
    private LinearLayout lin2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init(){

    }

    /**
     * Puts both groups into the same state: both labels are coloured #363636, and both Views and
     * both LinearLayouts are set to GONE.
     */
    private void clear(){
        text1.setTextColor(Color.parseColor("#363636"));
        text2.setTextColor(Color.parseColor("#363636"));
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        lin1.setVisibility(View.GONE);
        lin2.setVisibility(View.GONE);
    }
}
