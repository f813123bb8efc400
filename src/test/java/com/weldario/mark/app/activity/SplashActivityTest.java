/*
 * Checks where the splash screen sends each kind of user and what it prepares on the way. A user
 * with a saved id, email and password waits out the fade, gets the default notebooks and reaches
 * the main action with a notebook list attached. Without a complete account the skip button opens
 * sign-in, while the device-id user goes to main. The last test walks the no-account path from
 * sign-in through the guide, which saves the device id as the user id.
 */
package com.weldario.mark.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.animation.Animation;

import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Idles the main looper until the splash has started the next screen. */
    static Intent nextScreen(SplashActivity activity) throws InterruptedException {
        // Each round advances the main looper by 100 ms and sleeps 10 ms of real time for
        // background work. The 200 rounds cover 20 seconds of looper time, which is ten times the
        // 2000 ms fade, before the helper gives up.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no next screen");
    }

    @Test
    public void savedUserFadesInMakesDefaultNotebooksAndOpensMainWithList() throws Exception {
        CommUtils.savePreference("userid", "u1");
        CommUtils.savePreference("email", "u1@example.org");
        CommUtils.savePreference("password", "secret");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The boot picture and the fade on the container are in place right after setup, before
        // any waiting.
        assertNotNull(activity.boot_pic.getDrawable());
        Animation fade = activity.findViewById(R.id.ll_splash_container).getAnimation();
        assertNotNull(fade);
        assertEquals(2000, fade.getDuration());

        Intent next = nextScreen(activity);
        assertEquals(YinjiApplication.getmMainAction(), next.getAction());
        // The main screen gets a one-item list holding the main notebook. The favorites notebook
        // is also created, but it is read back from storage rather than from the extra.
        ArrayList<?> list = (ArrayList<?>) next.getSerializableExtra("notebookList");
        assertEquals(1, list.size());
        assertEquals("1010_1470585600000", ((NoteBookInfo) list.get(0)).bookId);
        assertEquals(1, ((NoteBookInfo) list.get(0)).isMain);
        assertEquals("1010_1470585600008", NotebookManager.getNoteBookList("favorite").get(0).bookId);
        assertTrue(activity.isFinishing());
        // Reaching main also records the current app version under "newMarkVersion".
        assertEquals(CommUtils.getVersion(), CommUtils.getPreference("newMarkVersion"));
    }

    @Test
    public void skipOpensLoginAtOnceWithoutUserOrWithIncompleteAccount() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Skip starts sign-in at once, without idling the looper, and sets "normal" to true on the
        // intent.
        activity.findViewById(R.id.skip).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("normal", false));
        assertTrue(activity.isFinishing());

        // a signed-in account without its mail password must sign in again
        CommUtils.savePreference("userid", "u2");
        CommUtils.savePreference("email", "u2@example.org");
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activity.findViewById(R.id.skip).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());

        // the device-id user goes to the main screen
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        // The email from the step above is still set and there is still no password, yet this user
        // reaches main. The missing password does not hold back the device-id user.
        CommUtils.savePreference("userid", CommUtils.getDeviceId());
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activity.findViewById(R.id.skip).performClick();
        assertEquals(YinjiApplication.getmMainAction(), shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void newUserContinuesWithoutAccountThroughGuideToMain() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        // With no saved user, idling leads the splash to sign-in. The intent it started is reused
        // to build the sign-in screen.
        Intent signIn = nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class, signIn).setup().get();
        login.findViewById(R.id.tv_continue).performClick();
        Intent guide = shadowOf(login).getNextStartedActivity();
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        activity.splash_view_pager.setCurrentItem(1);
        // Pressed on the second page, the ok button saves "dev1", the ANDROID_ID set above, as the
        // user id. It starts main through the application context, which is why the application's
        // shadow is queried.
        activity.guide_btn_ok.performClick();
        assertEquals("dev1", CommUtils.getPreference("userid"));
        assertEquals(YinjiApplication.getmMainAction(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // the guide is done: the next time the sign-in screen goes straight on
        login.findViewById(R.id.tv_continue).performClick();
        assertEquals(YinjiApplication.getmMainAction(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
