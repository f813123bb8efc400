/*
 * Drives the two-page guide screen under Robolectric and checks that its OK button saves the
 * guided flag and a user id, then starts the main screen's action. The first test builds the guide
 * directly and moves the pager back and forth to check the dots and the button. The second reaches
 * the guide through the login screen's continue button and changes the pick of one cell in the
 * notebook grid before pressing OK. Both put a known ANDROID_ID in place before any activity is
 * built, so the user id stored by OK can be compared afterwards.
 */
package com.weldario.mark.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.GridView;

import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DBManager;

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
        // Set before the activity is built, so the device id that OK stores as the user id is
        // known.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(2, activity.splash_view_pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.guide_btn_ok.getVisibility());

        activity.splash_view_pager.setCurrentItem(1);
        // Runs what the page switch posted to the main looper, so the dot and button state have
        // settled before they are read.
        ShadowLooper.idleMainLooper();
        // Two getDrawable calls give distinct Drawable objects that share one constant state, so
        // assertSame on the states tells whether a dot shows the solid circle.
        Object solid = ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_solid).getConstantState();
        assertSame(solid, activity.tv_dot_second.getBackground().getConstantState());
        assertEquals(View.VISIBLE, activity.guide_btn_ok.getVisibility());
        // On the last page the dot row is hidden and OK is shown; going back to page 0 hides OK
        // again.
        assertEquals(View.INVISIBLE, activity.ll_dot_parent.getVisibility());

        activity.splash_view_pager.setCurrentItem(0);
        assertSame(solid, activity.tv_dot_first.getBackground().getConstantState());
        assertEquals(View.GONE, activity.guide_btn_ok.getVisibility());

        activity.splash_view_pager.setCurrentItem(1);
        // OK is clicked on the last page; the start it causes is read from the application's
        // shadow, not the activity's.
        activity.guide_btn_ok.performClick();
        assertTrue(CommUtils.getPreferenceBoolean("pageGuided", false));
        assertEquals(CommUtils.getDeviceId(), CommUtils.getPreference("userid"));
        assertEquals(YinjiApplication.getmMainAction(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void pickedNotebooksAreAddedWithTheirPositionAsCover() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev2");
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        login.findViewById(R.id.tv_continue).performClick();
        Intent guide = shadowOf(login).getNextStartedActivity();
        // The guide is built from the intent that login started rather than from a bare one.
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        activity.splash_view_pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) activity.findViewById(R.id.gv_notebook_container);
        assertEquals(6, grid.getAdapter().getCount());
        // getView with a null convertView builds cell 0; clicking it changes that notebook's pick,
        // and the checks after OK show the notebook ending in 0002 left out while five of the six
        // are saved.
        grid.getAdapter().getView(0, null, grid).performClick();
        ((View) grid.getParent()).findViewById(R.id.guide_btn_ok).performClick();
        // Here OK finishes off the main thread, so the main screen's start is polled: at most 100
        // rounds of 20 ms (about 2 s), idling the main looper each round.
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue(CommUtils.getPreferenceBoolean("pageGuided", false));
        assertEquals("dev2", CommUtils.getPreference("userid"));
        assertNull(DBManager.getNoteBookDAO(activity, "dev2").findDataById("1010_1470585600002"));
        NoteBookInfo work = DBManager.getNoteBookDAO(activity, "dev2").findDataById("1010_1470585600003");
        assertEquals("2", work.coverInfo.resourceId);
        assertEquals(5, DBManager.getNoteBookDAO(activity, "dev2").findDataByType("").size());
        assertEquals(YinjiApplication.getmMainAction(), started.getAction());
    }
}
