package com.weldario.mark;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.service.DataService;
import com.weldario.mark.stubs.ApiStubServer;
import com.weldario.mark.stubs.OssStubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host for a run (not a test): starts GreenMail and the OSS and API stand-ins on
 * 127.0.0.1, points the settings at them, starts the app from its launcher under Robolectric and
 * prints each screen it reaches and the texts it shows. An argument is a userid to save first (its mail account is made
 * on GreenMail). See README.
 */
public class RunApp {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // a system property: Robolectric loads Host in a class loader of its own
        System.setProperty("mark.user", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            String user = System.getProperty("mark.user", "");
            GreenMail mail = LocalMail.start();
            File dir = Files.createTempDirectory("mark-run").toFile();
            OssStubServer oss = new OssStubServer(new File(dir, "oss"), 0);
            ApiStubServer api = new ApiStubServer(new File(dir, "api"), 0);
            CommUtils.savePreference("oss_endpoint", oss.getEndpoint());
            CommUtils.savePreference("api_url", api.getUrl());
            if (!user.equals("")) {
                mail.setUser(user + "@mark.test", user + "@mark.test", "pw");
                CommUtils.savePreference("userid", user);
                CommUtils.savePreference("email", user + "@mark.test");
                CommUtils.savePreference("password", "pw");
            }
            // the host binds DataService for the screens that ask for it
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(context, DataService.class), Robolectric.setupService(DataService.class).onBind(null));
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            while (intent != null) {
                ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    System.out.println("screen: none in this build for " + intent);
                    break;
                }
                Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name)
                        .asSubclass(Activity.class), intent).setup().get();
                System.out.println("screen: " + info.activityInfo.name + " \"" + screen.getTitle() + "\"");
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                printShown(screen.getWindow().getDecorView());
                intent = null;
                for (int i = 0; i < 100 && intent == null; i++) {
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    Thread.sleep(20);
                    intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
            }
            api.stop();
            oss.stop();
            mail.stop();
        }

        /** The texts the screen shows; one laid out with no room is not seen. */
        private static void printShown(View view) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0
                    && view.getWidth() > 0 && view.getHeight() > 0) {
                System.out.println("  shows: " + ((TextView) view).getText());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                printShown(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
