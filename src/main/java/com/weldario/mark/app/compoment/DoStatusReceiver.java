/*
 * Registers an inner BroadcastReceiver for DataService.ACTION_DATA_STATUS on the given Context and
 * later unregisters it. A user-info-error status is passed to a Handler, which shows a fixed
 * account-exception toast. Two flags must both be true for unregistering to proceed: one here and
 * one inside the receiver. Both are set on register and cleared only after a successful
 * unregister, so registerReceiver must come before unRegisterReceiver.
 */
package com.weldario.mark.app.compoment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.service.DataService;

/**
 * Listens for "com.weldario.mark.service.data_status" broadcasts. It shows the account-exception
 * toast when status is "UserInfoError".
 */
public class DoStatusReceiver {

    private boolean isReceiverRegisted;
    private static final int USER_INFO_ERROR_CODE = 1;
    /**
     * Each instance has its own, made on the first registerReceiver call and reused after it.
     */
    public ServiceStatusReceiver receiver;
    private Context context;

    public DoStatusReceiver(Context context) {
        this.context = context;
    }

    // 注册广播接收者
    public void registerReceiver() {
        if (receiver == null) receiver = new ServiceStatusReceiver();
        IntentFilter filter = new IntentFilter(DataService.ACTION_DATA_STATUS);
        // Nothing here guards against a second call; the flags are simply set true again.
        context.registerReceiver(receiver, filter);
        receiver.setRegisteFlag(true);
        isReceiverRegisted = true;
    }
    public void unRegisterReceiver() {
        // An exception from unregisterReceiver, such as IllegalArgumentException for a receiver
        // not registered with this Context, is printed and swallowed.
        try {
            if (receiver != null && isReceiverRegisted)
            {
                // The flags are cleared only after unregisterReceiver returns, so if it throws
                // they stay true and a later call will try again.
                if (receiver.getRegisteFlag()) {
                    context.unregisterReceiver(receiver);
                    receiver.setRegisteFlag(false);
                    isReceiverRegisted = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ServiceStatusReceiver extends BroadcastReceiver {

        public void setRegisteFlag(boolean flag) {
            this.flag = flag;
        }

        public boolean getRegisteFlag() {
            return flag;
        }

        private boolean flag = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            String msg = intent.getStringExtra("msg");
            // Other statuses are ignored. The constant comes first, so a missing status extra just
            // compares false.
            if (DataService.STATUS_USER_INFO_ERROR.equals(status)) {
                Message message = Message.obtain();
                message.what = USER_INFO_ERROR_CODE;
                // The msg extra is attached, but the handler shows only a fixed string resource
                // and never reads it.
                message.obj = msg;
                handler.sendMessage(message);
            }
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {

        @Override public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case USER_INFO_ERROR_CODE:
                    ToastUtil.makeText(context, context.getResources().getString(R.string.account_exception));
                    break;
            }
            // Returning false lets Handler's default handleMessage run too, which does nothing.
            return false;
        }
    });
}
