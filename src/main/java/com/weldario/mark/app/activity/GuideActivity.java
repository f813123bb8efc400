/*
 * Builds the full-screen onboarding screen. onCreate makes the window full-screen with a
 * translucent navigation bar, inflates the guide layout and binds the pager, dot indicators and
 * confirm button into public fields. It then hands this activity to a GuideController.
 */
package com.weldario.mark.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.controller.GuideController;
import com.weldario.mark.common.base.BaseFragmentActivity;

/**
 * Guide activity
 */
public class GuideActivity extends BaseFragmentActivity {
    /**
     * Public so code holding this activity can reach the views directly. Each field stays null
     * until initView runs inside onCreate.
     */
    public ViewPager splash_view_pager;
    public RelativeLayout rl_bottom_select_style;
    public LinearLayout ll_dot_parent;
    public TextView tv_dot_first, tv_dot_second, tv_dot_third;
    public TextView guide_btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.act_guide);
        initView();
        // Created after initView, so the controller receives an activity whose view fields are
        // already bound.
        baseController = new GuideController(this);
    }

    private void initView() {
        splash_view_pager = (ViewPager) findViewById(R.id.splash_view_pager);
        rl_bottom_select_style = (RelativeLayout) findViewById(R.id.rl_bottom_select_style);
        ll_dot_parent = (LinearLayout) findViewById(R.id.ll_dot_parent);
        tv_dot_first = (TextView) findViewById(R.id.tv_dot_first);
        tv_dot_second = (TextView) findViewById(R.id.tv_dot_second);
        tv_dot_third = (TextView) findViewById(R.id.tv_dot_third);
        guide_btn_ok = (TextView) findViewById(R.id.guide_btn_ok);
    }
}
