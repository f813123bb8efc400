/*
 * Adds a save-as-favorite action to the web view screen. The save button, shown only for the
 * "CommonShare" channel, opens a progress dialog and sends the page's current URL to
 * FavoriteManager. The result comes back through the main handler as what 1 or -1; that closes the
 * progress dialog and shows a notice that cannot be cancelled, whose footer closes both the notice
 * and the activity. One dialog field holds first the progress dialog and then the notice, so
 * dialogDismiss closes whichever is current.
 */
package com.weldario.mark.app.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.model.manager.FavoriteManager;

public class WebViewController extends BaseController {
    /**
     * Set in initView; initEventListener and the handlers dereference it, so initView must run
     * before them.
     */
    private WebViewActivity mActivity;
    private AlertDialog dialog;

    public WebViewController (WebViewActivity act) {
        super(act);

    }
    @Override
    protected void initView() {
        mActivity = (WebViewActivity) currFragAct;
        if (mActivity.channel.equals("CommonShare")) {
            mActivity.tv_save.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {
        mActivity.tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                dialog = new ProgressDialog(mActivity);
                dialog.setTitle(mActivity.getResources().getString(R.string.collecting));
                dialog.show();
                // Sends the web view's current URL with an empty second argument; the callbacks
                // only post to the main handler, where the dialogs are changed.
                FavoriteManager.addFavorite(mActivity.webview_container.getUrl(), "", new ICallBack() {
                    @Override
                    public void onSuccess(Object... msg) {
                        sendMainHandlerMessage(1, msg[0]);
                    }

                    @Override
                    public void onFailed(Object... msg) {
                        sendMainHandlerMessage(-1, msg[0]);
                    }
                });
                break;
            default:
                break;
        }
    }
    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);

        // Both outcomes first close the progress dialog held in the shared field, then replace it
        // with the notice.
        switch (msg.what) {
            case 1:
                dialogDismiss();
                showAlertDialog(mActivity,
                        R.string.favorite_dialog_title_success,
                        R.string.favorite_dialog_body);
                break;
            case -1:
                dialogDismiss();
                showAlertDialog(mActivity,
                        R.string.favorite_dialog_title_failed,
                        R.string.favorite_dialog_body_failed);
                break;
            default:
                break;
        }
    }
    /**
     * 显示alert dialog
     */
    private void showAlertDialog(Context ctx, int resIdTitle, int resIdBody) {
        View view = View.inflate(ctx, R.layout.dialog_favorite_notice, null);
        initDialogView(view, resIdTitle, resIdBody);

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            dialog = builder.create();
            // Without cancel, the footer is the only way out. The content view is set after show.
            // A BadTokenException, raised when the activity's window is no longer valid, is
            // dropped, so no notice appears.
            dialog.setCancelable(false);
            dialog.show();
            dialog.getWindow().setContentView(view);
        } catch (WindowManager.BadTokenException e) {

        }
    }
    /**
     * 初始化alert dialog 组件
     */
    private void initDialogView(View view, int resIdTitle, int resIdBody) {
        TextView tv_dialog_footer = (TextView) view.findViewById(R.id.tv_dialog_footer);
        TextView tv_dialog_body = (TextView) view.findViewById(R.id.tv_dialog_body);
        TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);

        tv_dialog_title.setText(resIdTitle);
        tv_dialog_body.setText(resIdBody);

        tv_dialog_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDismiss();
                mActivity.finish();
            }
        });
    }

    /**
     * alert dialog 消失
     */
    private void dialogDismiss() {
        // Any exception from dismiss is swallowed, so dismissing after the window is gone has no
        // effect.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }

    }
}
