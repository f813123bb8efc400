/*
 * Shows the launch screen only when this activity is the root of its task; otherwise it finishes
 * at once. As root, it goes full-screen, binds the splash image, logo, skip button and the
 * deprecated guide views, then creates a SplashController. Page start/end and resume/pause are
 * reported to MobclickAgent. Skip clicks are routed to the inherited onViewClick.
 */
package com.weldario.mark.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.huuiw.hkrao;
import com.weldario.mark.app.R;
import com.weldario.mark.app.controller.SplashController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Splash activity
 */
public class SplashActivity extends BaseFragmentActivity implements View.OnClickListener {
    public ImageView boot_pic, logo_app_store;
    @Deprecated
    public ViewPager splash_view_pager;
    @Deprecated
    public RelativeLayout rl_bottom_select_style;
    @Deprecated
    public LinearLayout ll_dot_parent;
    @Deprecated
    public TextView tv_dot_first, tv_dot_second, tv_dot_third;
    @Deprecated
    public TextView guide_btn_ok;
    private ImageView btn_skip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only show the splash when started as the root of the task
        if (!this.isTaskRoot()) {
            // No layout or controller is created on this path, so every view field stays null.
            finish();
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            setContentView(R.layout.act_splash);
            initView();
            // Created after initView so the controller sees bound views.
            baseController = new SplashController(this);
        }
    }

    private void initView() {
        boot_pic = (ImageView) findViewById(R.id.boot_pic);
        logo_app_store = (ImageView) findViewById(R.id.logo_app_store);
        splash_view_pager = (ViewPager) findViewById(R.id.splash_view_pager);
        rl_bottom_select_style = (RelativeLayout) findViewById(R.id.rl_bottom_select_style);
        tv_dot_first = (TextView) findViewById(R.id.tv_dot_first);
        tv_dot_second = (TextView) findViewById(R.id.tv_dot_second);
        tv_dot_third = (TextView) findViewById(R.id.tv_dot_third);
        guide_btn_ok = (TextView) findViewById(R.id.guide_btn_ok);
        ll_dot_parent = (LinearLayout) findViewById(R.id.ll_dot_parent);
        btn_skip = (ImageView) findViewById(R.id.skip);
        // The activity itself listens; onClick forwards the click to onViewClick.
        btn_skip.setOnClickListener(this);
    }

    public void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause in onPause, so each visible period is reported as one
        // "SplashScreen" page.
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Drops the reference to the splash image once the activity is destroyed.
        boot_pic = null;
    }

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    /**
     * Overridden with an empty body, so the inherited check does nothing on this screen.
     */
    @Override
    public void checkLinkCollection() {}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        hkrao.a(base, null, 0);
    }

}
