package com.weldario.mark.common.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.util.ValidatorUtil;
import com.weldario.mark.app.compoment.ClipboardReceiver;
import com.weldario.mark.common.utils.CommUtils;

/**
 * A support activity run by a BaseController. On resume it offers a URL found on the clipboard
 * to ClipboardReceiver (unless that URL was already offered); changeToDay leaves night mode.
 */
public class BaseFragmentActivity extends FragmentActivity {
    public BaseController baseController;

    protected Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            processMainHandleMessage(msg);
        }
    };

    public void sendMainHandlerMessage(int what, Object obj) {
        mainHandler.obtainMessage(what, obj).sendToTarget();
    }

    public void processMainHandleMessage(Message msg) {
    }

    public void onViewClick(View v) {
        if (baseController != null) {
            baseController.onViewClick(v);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLinkCollection();
    }

    /**
     * A URL on the clipboard whose MD5 is not the saved "spCollectUrlMD5" goes to
     * ClipboardReceiver, which offers to save it.
     */
    public void checkLinkCollection() {
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager == null ? null : manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        String url = clip.getItemAt(0).getText().toString().trim();
        if (!ValidatorUtil.isUrl(url) || CommUtils.md5(url).equals(CommUtils.getPreference("spCollectUrlMD5"))) {
            return;
        }
        Intent intent = new Intent(this, ClipboardReceiver.class);
        intent.putExtra("url", url);
        intent.putExtra("instance", "baseFrag");
        sendBroadcast(intent);
    }

    /** Night mode off; the activity is recreated in the day theme unless it is finishing. */
    public void changeToDay() {
        NightModeToggle.setState(false);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    recreate();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        if (baseController != null) {
            baseController.onDestroy();
        }
    }
}
