package com.weldario.mark.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.CommUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void twoPagesDotsFollowAndOkSavesDeviceUserAndOpensMain() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(2, activity.splash_view_pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.guide_btn_ok.getVisibility());

        activity.splash_view_pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        Object solid = ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_solid).getConstantState();
        assertSame(solid, activity.tv_dot_second.getBackground().getConstantState());
        assertEquals(View.VISIBLE, activity.guide_btn_ok.getVisibility());
        assertEquals(View.INVISIBLE, activity.ll_dot_parent.getVisibility());

        activity.splash_view_pager.setCurrentItem(0);
        assertSame(solid, activity.tv_dot_first.getBackground().getConstantState());
        assertEquals(View.GONE, activity.guide_btn_ok.getVisibility());

        activity.splash_view_pager.setCurrentItem(1);
        activity.guide_btn_ok.performClick();
        assertTrue(CommUtils.getPreferenceBoolean("pageGuided", false));
        assertEquals(CommUtils.getDeviceId(), CommUtils.getPreference("userid"));
        assertEquals(YinjiApplication.getmMainAction(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
