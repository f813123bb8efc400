/*
 * Drives the splash screen. It shows a background image from the app assets and fades the
 * container in. During the fade it fetches the notebook list and a token. The notebook result
 * comes back through the main handler as GET_NOTEBOOKLIST_OK; that message, the guide button and a
 * view click all lead to pageSkip, which picks the next screen from the user state and passes on
 * the notebook list and any stored version data. A first start is found by comparing the app
 * version with the saved "newMarkVersion" preference; it lengthens the fade from 300 ms to 2000 ms
 * and holds the jump until the fade ends.
 */
package com.weldario.mark.app.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.Storage;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.SplashActivity;
import com.weldario.mark.app.adapter.SplashGuideAdapter;
import com.weldario.mark.app.fragment.GuideOneFragment;
import com.weldario.mark.app.fragment.GuideThreeFragment;
import com.weldario.mark.app.fragment.GuideTwoFragment;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.VersionInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.RemindService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SplashController extends BaseController {
    private                  String             splashBgSrc    = ResourceManager.IMAGE_PATH + File.separator + "img_splash_bg.png";
    /**
     * Set true by the fade's onAnimationEnd; on a first start it decides between jumping at once
     * and waiting before pageSkip.
     */
    private                  boolean            animEnd        = false;
    /**
     * Filled only by a HAVE_NEW_VERSION message; when it is not null, pageSkip passes its url and
     * info as extras.
     */
    private                  VersionInfo        mVersion       = null;
    /**
     * Handler what codes for messages posted to the main handler; NO_NEW_VERSION has no case in
     * processMainHandleMessage and falls to default.
     */
    private static final int                    NO_NEW_VERSION = 85;
    private static final int                    HAVE_NEW_VERSION = 86;
    private static final int                    GET_NOTEBOOKLIST_OK = 101123;
    /**
     * Decoded splash image, kept so that onDestroy can recycle it.
     */
    private Bitmap splash_bg_bitmap = null;
    private SplashGuideAdapter adapter;
    /**
     * Notebook entries from GET_NOTEBOOKLIST_OK; each message appends with addAll, and nothing
     * here clears the list.
     */
    private ArrayList<BaseDataInfo> list = new ArrayList<BaseDataInfo>();

    /**
     * Field initializers run after super(act) returns, so this cast reads currFragAct as the
     * superclass constructor left it; it is ready in the constructor body but still null for any
     * code the superclass constructor itself calls.
     */
    private SplashActivity activity = (SplashActivity)currFragAct;

    public SplashController(BaseFragmentActivity act) {
        super(act);

        // Starts in image mode: the boot picture is shown while the guide pager and the bottom bar
        // stay hidden.
        activity.boot_pic.setVisibility(View.VISIBLE);
        activity.splash_view_pager.setVisibility(View.GONE);
        activity.rl_bottom_select_style.setVisibility(View.GONE);

        doAnimation(act);
        // The guide's confirm button records that the guide was seen, then leaves the splash the
        // same way as the other exits.
        activity.guide_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommUtils.savePreference("pageGuided", true);
                pageSkip();
            }
        });

        DataManager.updateDataForNewVersion();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEventListener() {
    }

    @Override
    public void onClick(View view) {

    }
    @Override
    public void onViewClick(View v) {
        // 跳转页面
        pageSkip();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycling frees the bitmap's pixel memory; the isRecycled check keeps a second onDestroy
        // from recycling twice, and nulling the field lets the object be collected.
        if (splash_bg_bitmap != null && !splash_bg_bitmap.isRecycled()) {
            splash_bg_bitmap.recycle();
            splash_bg_bitmap = null;
            System.gc();
        }
        activity.boot_pic = null;
    }

    private void doAnimation(BaseFragmentActivity act) {
        InputStream inImg = null;
        try {
            // If the asset cannot be opened, inImg stays null and the splash runs with no
            // background image set.
            inImg = act.getAssets().open("img/img_splash_bg.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inImg != null) {
            splash_bg_bitmap = BitmapFactory.decodeStream(inImg);
            activity.boot_pic.setImageBitmap(splash_bg_bitmap);
        }

        // The stream is closed after decoding, whatever the decode returned.
        if (inImg != null) {
            try {
                inImg.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Fade length in ms: 300 normally, 2000 when the saved version differs from the running
        // one, for example after an upgrade or on a fresh install.
        int time = 300;
        if (isFirstStart()) {
            time = 2000;
            CommLog.e("splash","第一次启动");
        }else {
            CommLog.e("splash","不是第一次启动");
        }
        View alphaView=act.findViewById(R.id.ll_splash_container);
        // Fades the container from 30% to full opacity; fillAfter keeps full opacity after the end
        // instead of snapping back to 0.3.
        AlphaAnimation animation=new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(time);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            // Loading starts with the fade rather than after it, so the notebook request overlaps
            // the animation; getToken is given a null callback.
            @Override
            public void onAnimationStart(Animation animation) {
                //获取通知本数据
                addData();

                //获取token
                UserManager.getInstance().getToken(null);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                animEnd = true;
            }
        });
        alphaView.startAnimation(animation);
    }

    /**
     * True when the running version string does not equal the saved "newMarkVersion". If
     * getPreference returns null for a value never saved, equals(null) is false and this is true.
     * It stays true until processMainHandleMessage saves the current version.
     */
    private boolean isFirstStart(){
        String version = CommUtils.getVersion();
        return !version.equals(CommUtils.getPreference("newMarkVersion"));
    }

    /**
     * Queries the version on a new background thread and reports through the main handler. A
     * non-empty url sends HAVE_NEW_VERSION with the whole VersionInfo, otherwise NO_NEW_VERSION
     * with its info text. An IOException sends NO_NEW_VERSION with a fixed message.
     */
    private void checkNewVersion() {
        new Thread(){
            @Override
            public void run() {
                try {
                    VersionInfo version = DataManager.checkVersion();
                    if (version.url != null && !version.url.isEmpty()) {
                        sendMainHandlerMessage(HAVE_NEW_VERSION, version);
                    } else {
                        sendMainHandlerMessage(NO_NEW_VERSION, version.info);
                    }
                } catch (IOException e) {
                    sendMainHandlerMessage(NO_NEW_VERSION, "当前版本是最新版");
                }
            }
        }.start();
    }

    /**
     * 初始化首次引导界面
     */
    private void initGuideFragment() {
        // The order of the pages here is the order of the three dots handled in onPageSelected.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new GuideOneFragment());
        fragments.add(new GuideTwoFragment());
        fragments.add(new GuideThreeFragment());

        adapter = new SplashGuideAdapter(activity.getSupportFragmentManager());
        adapter.setFragment(fragments);
        activity.splash_view_pager.setAdapter(adapter);
        activity.splash_view_pager.setCurrentItem(0);
        activity.splash_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                //滑动状态改变时调用
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //当前页面滑动时调用
            }

            @Override
            public void onPageSelected(int position) {
                //新的页面被选中时调用
                activity.guide_btn_ok.setVisibility(View.GONE);
                // Every selection first resets to dots shown and button hidden, so moving back
                // from page 2 hides the confirm button again.
                activity.ll_dot_parent.setVisibility(View.VISIBLE);
                // Positions 0, 1 and 2 make the matching dot solid and the others rings; page 2
                // also shows the button and hides the dots with INVISIBLE, which keeps their space
                // in the layout.
                if (position == 0) {
                    activity.tv_dot_first.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_solid));
                    activity.tv_dot_second.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                    activity.tv_dot_third.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                } else if (position == 1) {
                    activity.tv_dot_first.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                    activity.tv_dot_second.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_solid));
                    activity.tv_dot_third.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                } else if (position == 2) {
                    activity.tv_dot_first.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                    activity.tv_dot_second.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_ring));
                    activity.tv_dot_third.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_guide_circle_solid));
                    activity.guide_btn_ok.setVisibility(View.VISIBLE);
                    activity.ll_dot_parent.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);

        switch (msg.what) {
            case HAVE_NEW_VERSION:
                mVersion = (VersionInfo) msg.obj;
                break;

            case GET_NOTEBOOKLIST_OK:
                // The cast needs the notebook callback's first argument to be an ArrayList of
                // BaseDataInfo; the failure path sends an empty one.
                list.addAll((ArrayList<BaseDataInfo>) msg.obj);
                //判断是不是第一次进
                if (!isFirstStart()){
                    pageSkip();
                }else {
                    CommLog.e("splash","是第一次跳转");
                    //跳转
                    String version = CommUtils.getVersion();
                    // Saved before leaving, so isFirstStart is false on the next launch.
                    CommUtils.savePreference("newMarkVersion", version);

                    // If the 2000 ms fade is not done, this waits a fixed 2000 ms off the UI
                    // thread and then jumps on the UI thread; a list that arrives 500 ms into the
                    // fade leaves at about 2500 ms.
                    if (animEnd) {
                        pageSkip();
                    }else {
                        AsyncTaskUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                SystemClock.sleep(2000);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pageSkip();
                                    }
                                });
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 页面跳转
     */
    private void pageSkip(){
        UserInfo userInfo = UserManager.getInstance().getUserInfo();

        Intent intent = new Intent();
        // setPackage limits the resolution of the action-based intent to this app's own package.
        intent.setPackage(activity.getPackageName());
        try {
            // No user, a null userid or an empty one goes to login with "normal" set.
            if (userInfo == null || userInfo.userid == null || userInfo.userid.equals("")) {
                intent.setClass(activity, LoginRegisterActivity.class);
                intent.putExtra("normal", true);
            } else {
                // A logged-in user goes to the main action, except when isDidUser is false and
                // isNeedUpdateUserInfo is true; then an analytics event is sent and login opens.
                if (UserManager.getInstance().isDidUser()) {
                    intent.setAction(YinjiApplication.getmMainAction());
                } else if (UserManager.isNeedUpdateUserInfo()) {
                    MobclickAgent.onEvent(CommUtils.getContext(),"帐户被踢出升级");
                    intent.setClass(activity, LoginRegisterActivity.class);
                    intent.putExtra("normal", true);
                } else {
                    intent.setAction(YinjiApplication.getmMainAction());
                }
            }

            // The list goes both as an extra and into Storage.list; both steps are skipped when it
            // is empty.
            if (list != null && list.size() > 0) {
                intent.putExtra("notebookList", list);
            }

            if (list != null && !list.isEmpty()) {
                Storage.list = list;
            }

            if (mVersion != null) {
                intent.putExtra("newVersionUrl", mVersion.url);
                intent.putExtra("versionInfo", mVersion.info);
            }
        } catch (Exception e) {
            // Any exception while filling the intent falls back to the login screen; extras
            // already added stay on the intent.
            e.printStackTrace();
            intent.setClass(activity, LoginRegisterActivity.class);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        }
        activity.startActivity(intent);
        // If night mode is on, the splash activity is switched to day before it finishes.
        if (NightModeToggle.getState()) {
            activity.changeToDay();
        }
        activity.finish();
        System.gc();
    }

    private void addData() {
        // A failure goes on like an empty notebook list, so the splash still moves on.
        NotebookManager.asyncGetNotebookListNew("", new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                sendMainHandlerMessage(GET_NOTEBOOKLIST_OK, msg[0]);
            }

            @Override
            public void onFailed(Object... msg) {
                sendMainHandlerMessage(GET_NOTEBOOKLIST_OK, new ArrayList<BaseDataInfo>());
            }
        });

    }
    private void initRemindService(Context context){
        // Starts RemindService with an explicit intent built from the given context.
        Intent it = new Intent(context, RemindService.class);
        context.startService(it);
    }
}
