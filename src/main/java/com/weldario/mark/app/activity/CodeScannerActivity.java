/*
 * Opens the camera once the preview surface exists, feeds each preview frame to zxing, and ends at
 * the first decoded text, at a camera failure, or when the timeout posted after the preview starts
 * fires. Every exit goes through finishWith, which cancels the timeout, releases the camera and
 * returns with RESULT_OK, so callers tell success from failure only by "result_type". The camera
 * field is shared by the surface callbacks, the frame callback and onDestroy, and releaseCamera
 * can run more than once because it clears that field.
 */
package com.weldario.mark.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.weldario.mark.app.R;

/**
 * Scans a code with the camera: each preview frame is decoded with zxing. The result goes back
 * as "result_type" 1 with the text in "result_string", or "result_type" 2 when the camera cannot
 * be opened or nothing decodes within SCAN_TIME.
 */
public class CodeScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Milliseconds: 30000 gives the user 30 seconds from the start of the preview.
     */
    private static final long SCAN_TIME = 30000;
    Camera camera;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finishWith(2, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_code_scanner);
        ((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // On a device without a back-facing camera open returns null, so the next line throws
            // into the catch, which ends with type 2.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
            handler.postDelayed(timeout, SCAN_TIME);
        } catch (Exception e) {
            e.printStackTrace();
            finishWith(2, null);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames still delivered after finish has begun are dropped so a second result is not set.
        if (isFinishing()) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        try {
            // The first width*height bytes of an NV21 frame are its luminance plane.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                    size.width, size.height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            finishWith(1, result.getText());
        } catch (Exception e) {
            // No code in this frame: wait for the next one.
        } finally {
            // The reader is reset after every frame, decoded or not, so no state from one frame
            // carries into the next.
            reader.reset();
        }
    }

    private void finishWith(int type, String text) {
        // Removing the timeout first keeps it from calling finishWith a second time after this
        // result.
        handler.removeCallbacks(timeout);
        Intent intent = new Intent();
        intent.putExtra("result_type", type);
        if (text != null) {
            intent.putExtra("result_string", text);
        }
        setResult(RESULT_OK, intent);
        releaseCamera();
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The frame callback is cleared before the preview stops so no frame reaches
            // onPreviewFrame once the camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeout);
        releaseCamera();
        super.onDestroy();
    }
}
