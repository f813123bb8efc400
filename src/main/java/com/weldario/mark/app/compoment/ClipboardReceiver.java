/*
 * Reacts to a broadcast by offering to save the URL in its "url" extra as a favorite, but only
 * when UserManager reports isDidUser as false. The offer is a non-cancelable dialog shown as a
 * TYPE_TOAST window. A Timer ticks once a second from 5 and posts each value to the handler, which
 * relabels the ignore button and dismisses the dialog at zero. Confirming, ignoring and timing out
 * all store the URL's MD5 under "spCollectUrlMD5" and cancel the timer. Confirming also calls
 * FavoriteManager.addFavorite, and its result comes back through the same handler as a toast. The
 * fields set in onReceive are read later by the listeners, the task and the handler.
 */
package com.weldario.mark.app.compoment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.manager.FavoriteManager;
import com.weldario.mark.model.manager.UserManager;

import java.util.Timer;
import java.util.TimerTask;

public class ClipboardReceiver extends BroadcastReceiver {
	private final int COLLECTION_FAILED = -1;
	private final int COLLECTION_SUCCESS = 1;
	private final int COLLECTION_TIME_COUNT_DOWN = 2;
	private final int COLLECTION_TIME_STOP = 3;
	private MaterialDialog materialDialog;
	private Timer mTimer;
	private CountDownTask mTimerTask;
	private Context mContext;
	private String url;
	private TextView tv_ok;
	private TextView tv_cancel;
	private TextView tv_content;
	private AlertDialog dialog;
	private String instance = "baseFrag";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!UserManager.getInstance().isDidUser()) {
			mContext = context;
			url = intent.getStringExtra("url");
			instance = intent.getStringExtra("instance");
			showAlertDialog(context, url);
		}
	}

	private void showAlertDialog(Context ctx, final String url) {
		View view = View.inflate(ctx, R.layout.dialog_collection, null);
		initView(view);
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			dialog = builder.create();
			// The window type is set before show, because the type is fixed once the window is
			// added.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
			dialog.setCancelable(false);
			dialog.show();
			// Setting the content after show swaps in the inflated layout for the builder's empty
			// default content.
			dialog.getWindow().setContentView(view);
			// The countdown starts only if show succeeds; a BadTokenException skips it and leaves
			// no dialog up.
			initCountDown();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	private void initView(View view) {
		tv_ok = (TextView) view.findViewById(R.id.collection_tv_ok);
		tv_cancel = (TextView) view.findViewById(R.id.collection_tv_cancel);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The same MD5 preference write also happens on ignore and on timeout, so every
				// outcome records this URL.
				CommUtils.savePreference("spCollectUrlMD5", CommUtils.md5(url));
				// Cancelling the timer before the dismiss stops later ticks from relabelling the
				// button or dismissing a second time.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				dialogDismiss();
				ToastUtil.makeText(mContext, mContext.getResources().getString(R.string.collecting));
				FavoriteManager.addFavorite(url, "", new ICallBack() {
					@Override
					public void onSuccess(Object... msg) {
						// The result is routed through handler so the toast runs on the handler's
						// Looper thread; msg[0] requires the callback to pass at least one
						// argument.
						Message message = Message.obtain();
						message.what = COLLECTION_SUCCESS;
						message.obj = msg[0];
						handler.sendMessage(message);
					}
					
					@Override
					public void onFailed(Object... msg) {
						Message message = Message.obtain();
						message.what = COLLECTION_FAILED;
						message.obj = msg[0];
						handler.sendMessage(message);
					}
				});
				
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommUtils.savePreference("spCollectUrlMD5", CommUtils.md5(url));
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				dialogDismiss();
			}
		});

		tv_content = (TextView) view.findViewById(R.id.collection_tv_content);
		tv_content.setText(url);
		// The initial label shows 5, matching the task's starting secondsLeft, before the first
		// tick arrives.
		tv_cancel.setText(mContext.getString(R.string.collection_ignore, 5));
	}

	private void initCountDown() {
		// Each receiver instance, and so each broadcast's dialog, runs its own countdown.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimerTask = new CountDownTask();
			// With zero delay and a 1000 ms period, the first tick sends 5 at once; 4, 3, 2 and 1
			// follow a second apart, and the stop message goes out at about 5 s.
			mTimer.schedule(mTimerTask, 0, 1000);
		}
	}

	class CountDownTask extends TimerTask {
		Message message;
		int secondsLeft = 5;// the dialog is dismissed after 5 seconds

		@Override
		public void run() {
			message = Message.obtain();
			if (secondsLeft == 0) {
				CommUtils.savePreference("spCollectUrlMD5", CommUtils.md5(url));
				message.what = COLLECTION_TIME_STOP;
				message.obj = secondsLeft;
				handler.sendMessage(message);
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
			} else {
				message.what = COLLECTION_TIME_COUNT_DOWN;
				message.obj = secondsLeft;
				handler.sendMessage(message);
			}
			// Decrementing after the send means each message carries the value meant for display.
			secondsLeft--;
		}
	}

	// 等待：倒计时，收藏成功或者失败
	private Handler handler = new Handler(new Handler.Callback() {
		// The Handler was made without an explicit Looper, so it uses the constructing thread's
		// Looper; tick messages carry the seconds as a boxed Integer, which the cast unboxes.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case COLLECTION_FAILED: {
				ToastUtil.makeText(mContext, mContext.getResources().getString(R.string.favorite_dialog_title_failed));
				break;
			}
			case COLLECTION_SUCCESS: {
				ToastUtil.makeText(mContext, mContext.getResources().getString(R.string.favorite_dialog_title_success));
				break;
			}
			case COLLECTION_TIME_COUNT_DOWN: {
				int notice = (int) msg.obj;
				tv_cancel.setText(mContext.getString(R.string.collection_ignore, notice));
				break;
			}
			case COLLECTION_TIME_STOP: {
				int notice = (int) msg.obj;
				// On stop the label shows 0 just before the dialog is dismissed.
				tv_cancel.setText(mContext.getString(R.string.collection_ignore, notice));
				dialogDismiss();
				break;
			}
			}
			// Returning false lets Handler's own handleMessage run as well, which does nothing
			// here.
			return false;
		}
	});

	private void dialogDismiss() {
		// The isShowing check lets the click and timeout paths both call this; any exception from
		// dismiss is swallowed.
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
}
