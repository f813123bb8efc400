/*
 * Checks the offer to save a copied link as a favorite when GuideActivity returns to the front.
 * copyAndResume puts text on the clipboard and pauses and resumes the shared controller. A new
 * dialog appears only for a link not offered before, so an identity comparison with the previous
 * dialog shows when none opened. After the offer closes, the link's MD5 is stored, whether the
 * link was collected, ignored or timed out.
 */
package com.weldario.mark.app.compoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.GuideActivity;
import com.weldario.mark.app.activity.SavedLinkTest;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.SyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClipboardReceiverTest {
    /**
     * Set by the test before copyAndResume is first called, since the helper pauses and resumes
     * this one activity.
     */
    private ActivityController<GuideActivity> controller;

    /** Copies text, brings the activity back to the front and returns the latest dialog. */
    private Dialog copyAndResume(String text) {
        Context context = CommUtils.getContext();
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // When no new dialog opened, this is still the previous one, and the assertSame checks
        // rely on that.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls for up to 800 rounds of 10 ms, idling the main looper each round. On timeout it
        // returns quietly, and the assertion that follows reports the failure.
        for (int i = 0; i < 800 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void copiedLinkIsOfferedOnceAndCollectIgnoreOrCountdownCloseIt() throws Exception {
        CommUtils.savePreference("userid", "u1");
        controller = Robolectric.buildActivity(GuideActivity.class).setup();

        Dialog dialog = copyAndResume("https://example.org/a");
        assertEquals("https://example.org/a", text(dialog, R.id.collection_tv_content));
        // The ignore label starts formatted with 5, the first value of the countdown.
        assertEquals(CommUtils.getContext().getString(R.string.collection_ignore, 5), text(dialog, R.id.collection_tv_cancel));
        dialog.findViewById(R.id.collection_tv_ok).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> CommUtils.getContext().getString(R.string.favorite_dialog_title_success).equals(ShadowToast.getTextOfLatestToast()));
        SavedLinkTest.assertSavedLinkQueued("https://example.org/a");
        assertEquals(CommUtils.md5("https://example.org/a"), CommUtils.getPreference("spCollectUrlMD5"));
        // The same link again, and then text that is not a link, open no new dialog.
        assertSame(dialog, copyAndResume("https://example.org/a"));
        assertSame(dialog, copyAndResume("not a link"));

        dialog = copyAndResume("https://example.org/b");
        dialog.findViewById(R.id.collection_tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(CommUtils.md5("https://example.org/b"), CommUtils.getPreference("spCollectUrlMD5"));

        final Dialog counting = copyAndResume("https://example.org/c");
        // Left alone, the dialog closes itself when the countdown reaches 0. The queue still holds
        // only the first save, so a timeout does not collect.
        waitFor(() -> !counting.isShowing());
        assertFalse(counting.isShowing());
        assertEquals(CommUtils.getContext().getString(R.string.collection_ignore, 0), text(counting, R.id.collection_tv_cancel));
        assertEquals(CommUtils.md5("https://example.org/c"), CommUtils.getPreference("spCollectUrlMD5"));
        assertEquals(1, SyncManager.getSyncDataList().size());

        Settings.Secure.putString(CommUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        CommUtils.savePreference("userid", "dev1");
        // A device-id user is offered nothing.
        assertSame(counting, copyAndResume("https://example.org/d"));
    }
}
