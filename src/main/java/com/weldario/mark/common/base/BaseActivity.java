package com.weldario.mark.common.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * A plain activity run by a BaseController: clicks go to the controller, and it is told when
 * the activity is destroyed.
 */
public class BaseActivity extends Activity {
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
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        if (baseController != null) {
            baseController.onDestroy();
        }
    }
}
