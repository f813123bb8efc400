/*
 * Runs the favorite-preview screen of CodeScanPreviewActivity. It shows save and cancel in place
 * of the back icon; cancel goes back, and save adds the web view's current URL as a favorite.
 * While saving, a ProgressDialog is shown. The addFavorite result is relayed through
 * sendMainHandlerMessage as code 1 or -1, and processMainHandleMessage swaps the progress dialog
 * for a success or failure notice whose footer closes the activity. One dialog field holds
 * whichever dialog is current, so dialogDismiss acts on the latest one.
 */
package com.weldario.mark.app.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.CodeScanPreviewActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.model.manager.FavoriteManager;

public class CodeScanPreviewController extends BaseController {

	private CodeScanPreviewActivity mActivity;
	private AlertDialog dialog;

	public CodeScanPreviewController(CodeScanPreviewActivity act) {
		super(act);
	}

	@Override
	protected void initView() {
		// mActivity is assigned only here, so initEventListener and onClick depend on initView
		// having run first.
		mActivity = (CodeScanPreviewActivity) currAct;
		mActivity.tv_title.setText(R.string.title_favorite_preview);
		mActivity.tv_save.setVisibility(View.VISIBLE);
		mActivity.tv_cancel.setVisibility(View.VISIBLE);
		mActivity.iv_back.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initEventListener() {
		mActivity.tv_save.setOnClickListener(this);
		mActivity.tv_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			mActivity.onBackPressed();
			break;
		case R.id.tv_save:
			dialog = new ProgressDialog(mActivity);
			// Back can cancel the progress dialog but a tap outside cannot; cancelling does not
			// stop the addFavorite request, whose result still shows a notice.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle(mActivity.getResources().getString(R.string.collecting));
			dialog.show();
			FavoriteManager.addFavorite(mActivity.webview_container.getUrl(), "", new ICallBack() {
				@Override
				public void onSuccess(Object... msg) {
					// msg[0] requires at least one callback argument; processMainHandleMessage
					// reads only the code, not the object.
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
		switch (msg.what) {
		case -1:
			// The progress dialog is dismissed first because showAlertDialog reassigns the dialog
			// field, after which the progress dialog could no longer be reached.
			dialogDismiss();
			showAlertDialog(mActivity,R.string.favorite_dialog_title_failed,R.string.favorite_dialog_body_failed);
			break;
		case 1:
			dialogDismiss();
			showAlertDialog(mActivity,R.string.favorite_dialog_title_success,R.string.favorite_dialog_body);
			break;
		default:
			break;
		}
	}

	private void showAlertDialog(Context ctx, int resIdTitle, int resIdBody) {
		View view = View.inflate(ctx, R.layout.dialog_favorite_notice,null);
		initDialogView(view,resIdTitle,resIdBody);
		// If show throws BadTokenException, for example while the activity is finishing, the
		// notice is skipped without any message.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			dialog = builder.create();
			// The notice cannot be cancelled, so its footer, which also finishes the activity, is
			// the only way to close it.
			dialog.setCancelable(false);
			dialog.show();
			dialog.getWindow().setContentView(view);
		} catch (WindowManager.BadTokenException e) {

		}
	}

	private void initDialogView(View view, int resIdTitle, int resIdBody) {
		TextView tv_dialog_footer = (TextView) view.findViewById(R.id.tv_dialog_footer);
		TextView tv_dialog_body = (TextView) view.findViewById(R.id.tv_dialog_body);
		TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
		tv_dialog_title.setText(resIdTitle);
		tv_dialog_body.setText(resIdBody);
		tv_dialog_footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer ends the preview on both success and failure.
				dialogDismiss();
				mActivity.finish();
			}
		});
	}

	private void dialogDismiss() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

}
