package com.weldario.mark.common.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * A screen's controller. The constructor keeps the activity (currFragAct or currAct) and then
 * runs initView, initData and initEventListener. Work done off the main thread comes back through
 * sendMainHandlerMessage to processMainHandleMessage on the main thread.
 */
public abstract class BaseController implements View.OnClickListener {
    protected BaseFragmentActivity currFragAct;
    protected BaseActivity currAct;

    protected Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            processMainHandleMessage(msg);
        }
    };

    public BaseController(BaseFragmentActivity act) {
        currFragAct = act;
        init();
    }

    public BaseController(BaseActivity act) {
        currAct = act;
        init();
    }

    private void init() {
        initView();
        initData();
        initEventListener();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEventListener();

    public void processMainHandleMessage(Message msg) {
    }

    public void sendMainHandlerMessage(int what, Object obj) {
        mainHandler.obtainMessage(what, obj).sendToTarget();
    }

    /** A click the activity hands on; by default the controller's own onClick. */
    public void onViewClick(View v) {
        onClick(v);
    }

    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
