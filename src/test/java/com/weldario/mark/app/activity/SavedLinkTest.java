/*
 * Drives three ways a link gets saved as a favorite under Robolectric: the code scanner returns
 * decoded text, the scan preview page saves the link or shows a failure, and a page shared in from
 * another app offers the same save. The helpers build a synthetic camera frame, wait for the
 * background save to replace its progress dialog with a result dialog, and check the sync entry
 * and database row that a successful save leaves. resultDialog and assertSavedLinkQueued are
 * public, so other tests can reuse them.
 */
package com.weldario.mark.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.FavoriteDataInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.SyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SavedLinkTest {

    /** Starts the scanner and plays the host: the preview surface is created. */
    private static CodeScannerActivity startScanner() {
        // setup() takes the activity through resume, but the shadow surface never creates itself.
        // Each callback the activity registered on the fake holder is therefore called by hand
        // before the activity is returned.
        CodeScannerActivity activity = Robolectric.buildActivity(CodeScannerActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) shadowOf((SurfaceView) activity.findViewById(R.id.sv_preview))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    /** An NV21 frame of the camera's preview size: black modules on white, grey chroma. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size luma plane followed by chroma at quarter resolution. A 640x480
        // preview needs 640*480*3/2 = 460800 bytes, and the first 307200 of them are luma.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // Filling with 128 leaves the chroma neutral. The loop below overwrites only the first
        // width*height bytes.
        Arrays.fill(data, (byte) 128);
        // The code is square, with its side equal to the preview height, so it fits the frame and
        // sits at the left edge. With null text no code is drawn.
        BitMatrix matrix = text == null ? null
                : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Luma is stored row by row at y*width+x. The x < height test keeps the lookup
                // inside the square matrix, so pixels right of it stay white (255), as every pixel
                // does when matrix is null.
                data[y * size.width + x] = (byte) (matrix != null && x < size.height && matrix.get(x, y) ? 0 : 255);
            }
        }
        return data;
    }

    @Test
    public void scannerReturnsTheDecodedTextOrType2WhenNothingDecodes() throws Exception {
        CodeScannerActivity activity = startScanner();
        shadowOf(activity.camera).invokePreviewCallback(frame(activity.camera, "https://example.org/scanned"));
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("result_type", 0));
        assertEquals("https://example.org/scanned", result.getStringExtra("result_string"));

        activity = startScanner();
        // A blank frame decodes nothing, so the activity stays open. Advancing the main looper by
        // 31 seconds runs its delayed give-up, after which it finishes with result type 2.
        shadowOf(activity.camera).invokePreviewCallback(frame(activity.camera, null));
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("result_type", 0));
    }

    /** Waits for the save running in the background, then shows the dialog it leaves. */
    public static Dialog resultDialog(Dialog progress) throws InterruptedException {
        // Up to 200 rounds of 10 ms real sleep give the background thread about two seconds. Each
        // round idles the main looper so a result posted there can replace the progress dialog. On
        // timeout the progress dialog itself is returned, and the caller's title check fails.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == progress; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString();
    }

    /** The one entry queued for sync: a new saved link of url in the favorites notebook. */
    public static void assertSavedLinkQueued(String url) {
        ArrayList<SyncInfo> queue = SyncManager.getSyncDataList();
        // Exactly one entry is expected, so the queue must have been empty before this save.
        assertEquals(1, queue.size());
        assertEquals("2001", queue.get(0).operate);
        DbDataInfo row = DataManager.getDbDataInfoById(queue.get(0).dataId);
        assertEquals("1006", row.dataCategory);
        assertEquals("1010_1470585600008", row.notebookId);
        FavoriteDataInfo link = new FavoriteDataInfo();
        // init reads the link fields out of the stored row, so the URL is checked as the favorite
        // entity decodes it.
        link.init(row);
        assertEquals(url, link.url);
    }

    @Test
    public void previewSavesTheLinkOrShowsFailureAndCancelBacksOut() throws Exception {
        CommUtils.savePreference("userid", "u1");
        Intent intent = new Intent().putExtra("dataUrl", "https://example.org/scanned");
        CodeScanPreviewActivity activity = Robolectric.buildActivity(CodeScanPreviewActivity.class, intent).setup().get();
        assertEquals("https://example.org/scanned", activity.webview_container.getUrl());

        // The click shows a progress dialog first, and resultDialog waits until a different dialog
        // takes its place.
        activity.tv_save.performClick();
        Dialog dialog = resultDialog(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.favorite_dialog_title_success), title(dialog));
        assertSavedLinkQueued("https://example.org/scanned");
        dialog.findViewById(R.id.tv_dialog_footer).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());

        // Without a "dataUrl" extra the save fails. The failure dialog is there after a single
        // idle of the main looper, with no background wait.
        activity = Robolectric.buildActivity(CodeScanPreviewActivity.class).setup().get();
        activity.tv_save.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.favorite_dialog_title_failed), title(ShadowDialog.getLatestDialog()));

        activity = Robolectric.buildActivity(CodeScanPreviewActivity.class, intent).setup().get();
        activity.tv_cancel.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharedPageOffersSaveOnlyForCommonShare() throws Exception {
        CommUtils.savePreference("userid", "u1");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.org/shared");
        // The manifest must route a plain-text ACTION_SEND to WebViewActivity.
        assertEquals(WebViewActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0).activityInfo.name);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, share).setup().get();
        assertEquals(View.VISIBLE, activity.tv_save.getVisibility());
        activity.tv_save.performClick();
        Dialog dialog = resultDialog(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.favorite_dialog_title_success), title(dialog));
        assertSavedLinkQueued("https://example.org/shared");

        Intent intent = new Intent().putExtra("dataUrl", "https://example.org/shared").putExtra("channel", "notice");
        // Opened with channel "notice", the same page hides its save button.
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.tv_save.getVisibility());
    }
}
