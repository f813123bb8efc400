package com.weldario.mark.common.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

/**
 * A page fragment: work done off the main thread comes back through sendMainHandlerMessage to
 * processMainHandleMessage; onSelected is called when its page is chosen.
 */
public abstract class BaseFragment extends Fragment {

    protected Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            processMainHandleMessage(msg);
        }
    };

    public void sendMainHandlerMessage(int what, Object obj) {
        mainHandler.obtainMessage(what, obj).sendToTarget();
    }

    protected void processMainHandleMessage(Message msg) {
    }

    public abstract void onSelected();

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
    }
}
