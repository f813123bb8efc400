/*
 * Runs a two-page intro pager. The two fragments go into an adapter, and three indicator dots are
 * restyled each time the page changes. The confirm button shows only on the second page. Pressing
 * it stores the "pageGuided" preference as true, then pageSkip hands the stored "userid" to
 * UserManager.isDidUser.
 */
package com.weldario.mark.app.controller;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.GuideActivity;
import com.weldario.mark.app.adapter.SplashGuideAdapter;
import com.weldario.mark.app.fragment.GuideOneFragment;
import com.weldario.mark.app.fragment.GuideThreeFragment;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.UserManager;

import java.util.ArrayList;

public class GuideController extends BaseController {
    private GuideActivity activity;
    private SplashGuideAdapter adapter;

    /**
     * BaseController构造函数，必须初始化父控制器的FragmentActivity
     * 
     * @param activity
     */
    public GuideController(BaseFragmentActivity activity) {
        super(activity);
        // currFragAct, set by the super constructor, is cast here, so the activity passed in must
        // be a GuideActivity.
        this.activity = (GuideActivity) currFragAct;
        initGuideFragment();
        // The guided flag is saved before pageSkip runs.
        this.activity.guide_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommUtils.savePreference("pageGuided", true);
                pageSkip();
            }
        });
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {

    }

    private void initGuideFragment() {
        // The order the fragments are added sets their pager positions, 0 and 1, which
        // onPageSelected matches.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new GuideOneFragment());
        fragments.add(new GuideThreeFragment());
        adapter = new SplashGuideAdapter(activity.getSupportFragmentManager());
        adapter.setFragment(fragments);
        activity.splash_view_pager.setAdapter(adapter);
        activity.splash_view_pager.setCurrentItem(0);
        activity.splash_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each selection first hides the button and shows the dots, so leaving the second
                // page restores them. The third dot is a ring on both pages. On page 1 the dots
                // turn INVISIBLE, so they keep their space in the layout.
                activity.guide_btn_ok.setVisibility(View.GONE);
                activity.ll_dot_parent.setVisibility(View.VISIBLE);
                if (position == 0) {//第一个界面
                    activity.tv_dot_first.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_solid));
                    activity.tv_dot_second.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                    activity.tv_dot_third.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                } else if (position == 1) {//最后一个界面
                    activity.tv_dot_first.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                    activity.tv_dot_second.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_solid));
                    activity.tv_dot_third.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                    activity.guide_btn_ok.setVisibility(View.VISIBLE);
                    activity.ll_dot_parent.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 页面跳转
     */
    public void pageSkip() {
        // Reads the stored "userid" preference and passes it to UserManager.isDidUser; what
        // happens next depends on that call.
        String user = CommUtils.getPreference("userid");
        UserManager.isDidUser(user);
    }

    @Override
    public void onClick(View v) {

    }

}
