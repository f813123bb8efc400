/*
 * Hosts the home screen. onCreate applies the night-mode theme, loads plugin resources, installs
 * one HomeFragment and registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS. When online it
 * requests a notice, whose callback waits one second and posts GET_DIALOG to the main handler.
 * processMainHandleMessage then builds a dialog that is only shown once its image has loaded. Back
 * presses go through exit(), which first unwinds HomeFragment states and then needs two presses
 * within 2000 ms before sending the user to the home screen. onActivityResult handles the scan
 * request 10005, then forwards fragment-originated results down the fragment tree.
 */
package com.weldario.mark.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.weldario.app.note.receiver.HomeKeyEventReceiver;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.util.BiscuitsToast;
import com.weldario.mark.app.R;
import com.weldario.mark.app.fragment.HomeFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ScreenUtils;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.multiphoto.GlideImageLoader;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseFragmentActivity {

    private HomeFragment mainfrag;
    private HomeKeyEventReceiver mHomeKeyEventReceiver;
    /**
     * Message what-value linking the notice callback in getShowDesDialog to
     * processMainHandleMessage.
     */
    private static final int GET_DIALOG = 1112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.main_framwork);
        YinjiApplication.isScreenShot = true;

        PluginResource pluginResource = PluginResource.getInstance();
        pluginResource.initPluginResource(this);

        CommLog.e("mainfrag create:"+mainfrag);
        if (null == mainfrag) {
            initView();
        }

        // 注册HOME键监听广播
        mHomeKeyEventReceiver = new HomeKeyEventReceiver(MainActivity.this);
        // Registered on every onCreate and released in onDestroy.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Without a connection no notice is requested, so no dialog appears for this launch.
        if(CommUtils.hasInternet()) {
            getShowDesDialog();
        }
    }

    // 获取弹框显示内容
    private void getShowDesDialog() {
        UserManager.getIndexNotice(getPackageName(), new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                // Blocks whichever thread runs this callback for one second. msg[0] must be a
                // HashMap<String, String> with "img" and "url" keys, because
                // processMainHandleMessage casts it that way.
                SystemClock.sleep(1 * 1000);
                sendMainHandlerMessage(GET_DIALOG, msg[0]);
            }

            @Override
            public void onFailed(Object... msg) {

            }
        });
    }

    private void initView() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // getFragments() can return fragments restored from saved state. Removing them in the same
        // transaction that adds the new HomeFragment leaves a single home fragment in the
        // container.
        List<Fragment> list = manager.getFragments();
        if (list != null && list.size() > 0) {
            for(Fragment fragment : list) {
                if (fragment != null) {
                    transaction.remove(fragment);
                }
            }
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        mainfrag = new HomeFragment();
        transaction.add(R.id.ll_main_base_fragment, mainfrag);
        transaction.commit();
    }

    /**
     * For BACK, super.onKeyDown is skipped, so the default back handling never runs and exit()
     * decides instead.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //Double press to exit
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Starts at 0, so the first press always satisfies the 2000 ms test and shows the toast.
     */
    private long exitTime = 0;

    public void exit() {
        // Checked in priority order: a moving notebook is settled first, then an open layout
        // chooser is closed. Each case consumes the press without touching exitTime.
        if (null != mainfrag && mainfrag.isNotebookMoving) {
            mainfrag.setMoveDone();
            return;
        } else if (null != mainfrag && mainfrag.layoutMainTheme.getIsOpenChangeLayout()) {
            mainfrag.layoutMainTheme.showChangeLayout(false);
            return;
        }

        // Example: a first press at time t stores t. A press at t+1500 gives 1500, not over 2000,
        // and goes home. A press at t+2500 shows the toast again and resets the timer.
        if (System.currentTimeMillis() - exitTime > 2000) {
            BiscuitsToast.makeText(getApplicationContext(),
                    getApplicationContext().getResources().getString(
                            R.string.next_exit_app));
            exitTime = System.currentTimeMillis();
        } else {
            // Sends the task to the home screen instead of finishing, so this activity stays
            // alive. If the home intent cannot be started, the activity is finished.
            try {
                YinjiApplication.isFirstIn = true;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            } catch (Exception e) {
                finish();
            }
        }
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);

        switch (msg.what) {
            case GET_DIALOG:
                // Unchecked cast: msg.obj is whatever the notice callback passed as msg[0].
                showDialog((HashMap<String, String>) msg.obj);
                break;
        }
    }

    private void showDialog(HashMap<String, String> hashMap) {
        final String path = hashMap.get("img");
        final String url = hashMap.get("url");
        final Dialog dialog = new Dialog(this, R.style.ActionDialogStyle);
        final View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog, null);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        final ImageView iv_dialog = (ImageView) view.findViewById(R.id.iv_dialog);
        // The "img" value is treated as a local file path. The dialog only gets its content and is
        // shown inside this completion listener, so it never appears if loading does not complete.
        GlideImageLoader.displayImageDialog("file://"+path, iv_dialog, new GlideImageLoader.LoadingComplateListener() {
            @Override
            public void onLoadingComplete() {
                ViewGroup.LayoutParams lp = iv_dialog.getLayoutParams();
                // Height is half the screen height plus 250 px. For example, on a 1920 px screen:
                // 960 + 250 = 1210.
                lp.height = ScreenUtils.getScreenHeight(CommUtils.getContext()) / 2+250;
                iv_dialog.setLayoutParams(lp);
                loadImageComplete(view, dialog);
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Tapping the image closes the dialog and opens WebViewActivity with the notice "url" as
        // dataUrl.
        iv_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("dataUrl", url);
                startActivity(intent);
            }
        });
    }

    private void loadImageComplete(View view, Dialog dialog) {
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Top gravity with y = 0 pins the dialog to the top edge of the screen.
        dialogWindow.setGravity(Gravity.TOP);
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialog.show();
        // Set after show: back and outside touches no longer dismiss it, so only the close icon or
        // an image tap cancels it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 解注HOME键监听广播
        if (null != mHomeKeyEventReceiver) {
            try {
                // unregisterReceiver throws if the receiver is not registered. In that case the
                // activity is finished and the reference cleared.
                unregisterReceiver(mHomeKeyEventReceiver);
            } catch (Exception e) {
                finish();
                mHomeKeyEventReceiver = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scan result: type 1 opens CodeScanPreviewActivity with result_string and returns. Type 2
        // shows a failure toast and then falls through to the fragment forwarding below.
        if (requestCode == 10005 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                Intent intent = new Intent(this, CodeScanPreviewActivity.class);
                intent.putExtra("dataUrl", result);
                startActivity(intent);
                return;
            } else if(bundle.getInt("result_type") == 2) {
                Toast.makeText(this,
                        getResources().getString(R.string.collection_analysis_code_failure),
                        Toast.LENGTH_LONG).show();
            }
        }
        CommLog.d("main act", "Activity result fragment");
        FragmentManager fm = getSupportFragmentManager();

        // Nothing to do For some reason the requestCode contains an index when originated from a fragment
        int requestIndex = requestCode >> 16;
        if (requestIndex == 0) {
            return;
        }

        // requestCode index to list index (if looking for the 2nd fragment using requestCode=2, listIndex= requestCode -1)
        requestIndex--;

        // Guards against a missing list or an index past its end before calling get().
        if (fm.getFragments() == null || requestIndex < 0 || requestIndex >= fm.getFragments().size()) {
            CommLog.d("main act", "Activity result fragment index out of range: 0x" + Integer.toHexString(requestCode));
            return;
        }

        Fragment frag = fm.getFragments().get(requestIndex);
        if (frag == null) {
            CommLog.d("main act", "Activity result no fragment exists for index: 0x" + Integer.toHexString(requestCode));
        } else {
            handleResult(frag, requestCode, resultCode, data);
        }
    }

    /**
     * Recursive call to propagate the Activity result to any interested fragment.
     * @param frag current fragment
     * @param requestCode Request code
     * @param resultCode Result code
     * @param data Intent
     */
    private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
        CommLog.d("main act", "Activity result fragment");
        // Passes only the lower 16 bits, the fragment's own request code, then recurses so every
        // non-null child fragment receives the same result.
        frag.onActivityResult(0xffff & requestCode, resultCode, data);
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null) handleResult(f, requestCode, resultCode, data);
            }
        }
    }


}
