/*
 * Runs the home screen: a pager holding a memo page, a collection page and, when shortcut notes
 * exist, a shortcut page in front, plus a top bar whose title and buttons follow the selected
 * page. onCreate binds DataService through a DataCheckConnectionNote and registers the bubble
 * receiver. onResume rebuilds the page set, sends a user with no account to login, and posts
 * PAGE_ON_RESUME. Counts and lookups run through AsyncTaskUtils and come back through
 * sendMainHandlerMessage, which processMainHandleMessage turns into sync tip, feedback dot, avatar
 * and shortcut dialog updates. Pull and sync go through DoPullDataReceiver and DoSyncDataReceiver,
 * whose callbacks start and stop the spinning sync icon, while setEditingTopUI switches the
 * notebook-moving mode on and off.
 */
package com.weldario.mark.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.activity.CalendarListViewActivity;
import com.weldario.app.note.activity.InfoTagActivity;
import com.weldario.app.note.activity.SearchActivity;
import com.weldario.app.note.activity.ThemeSelectActivity;
import com.weldario.app.note.activity.WallPagerActivity;
import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.app.note.compoment.LoadThemeHelper;
import com.weldario.app.note.fragment.MainFragment;
import com.weldario.app.note.fragment.MemoFragment;
import com.weldario.app.note.fragment.ShortCutFragment;
import com.weldario.app.note.view.springindicator.SpringIndicator;
import com.weldario.app.note.view.springindicator.viewpager.ScrollerViewPager;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.AccountActivity;
import com.weldario.app.unit.activity.CollectionAssistantActivity;
import com.weldario.app.unit.activity.GestureVerifyActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.compoment.DoPullDataReceiver;
import com.weldario.app.unit.compoment.DoSyncDataReceiver;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ShortcutHelper;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.app.unit.connection.DataCheckConnectionNote;
import com.weldario.app.unit.util.ValidatorUtil;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.CodeScannerActivity;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.FavoriteManager;
import com.weldario.mark.model.manager.HintManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.service.manager.TemplateManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.DataService;
import com.weldario.multiphoto.GlideImageLoader;
import com.weldario.multiphoto.PhotoMutiSelectActivity;
import com.weldario.multiphoto.imageview.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the click and long-click listener for its own buttons, and one switch on the view id
 * routes each event. A long press on the add button or on a theme entry offers a home-screen
 * shortcut instead of opening an editor.
 */
public class HomeFragment extends MainFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Host activity, cast in onCreate, so a host that is not a BaseFragmentActivity fails there
     * with a ClassCastException. It is used for intents, service binding, receiver registration
     * and every runOnUiThread post in this class.
     */
    private BaseFragmentActivity mainAct;

    /**
     * Posted by themeShortcut with the matching ThemeInfo in msg.obj; the handler turns it into
     * the shortcut confirmation dialog.
     */
    private static final int CREATE_SHORTCUT = 10113;
    /**
     * Handled in processMainHandleMessage by showing the shortcut-not-allowed toast.
     */
    private static final int CREATE_SHORTCUT_FAILED = 10114;
    /**
     * msg.obj holds the unsynced note count from checkNoteSync, unboxed with an (int) cast in the
     * handler.
     */
    private static final int GET_SYNC_COUNT_SUCCESS = 10115;//code for syncinfo
    /**
     * msg.obj holds the unread feedback count from checkFeedbackCount; the handler shows the red
     * dot and reloads the avatar.
     */
    private static final int GET_FEEDBACK_COUNT_SUCCESS = 10116;//time to get the feedback unread count

    /**
     * Registered in onCreate for the SHOW_MIAN_BUBBLE action and unregistered in onDestroy, so it
     * lives as long as the fragment, not the view.
     */
    private BubbleReceiver mBubbleReceiver;

    public static final int REQ_CODE_ADD = 10234;
    /**
     * Posted after a pull notification and after a successful sync; it re-reads the unsynced and
     * feedback counts but does not start another pull.
     */
    private static final int REFRESH_OK = 1047;
    /**
     * Posted from onResume when a user exists; unlike REFRESH_OK it also runs checkData, which can
     * start an automatic pull.
     */
    static final int PAGE_ON_RESUME = 1014;

    /**
     * Theme entries of the creation panel; each carries its letter-paper string as the view tag,
     * which click and long-click read back with a String cast.
     */
    private TextView tv_theme_story, tv_theme_diary, tv_theme_to_do_list, tv_theme_card, tv_theme_number, tv_theme_article;
    private CircleImageView iv_user_head;
    private RelativeLayout main_user;
    private ScrollerViewPager viewPager;
    private TextView tv_page_title, tv_chang_bg;
    private ImageView iv_main_tag, iv_main_calendar, iv_main_search, iv_main_sync, iv_theme_more;
    /**
     * Add-note button; a click opens a new note, a long press offers a note shortcut, and it is
     * hidden on the collection page and in editing mode.
     */
    public ImageView multiple_actions;
    private ImageView iv_feedback_red_point;
    /**
     * Animates the theme panel open and closed; iv_template opens it and onPause closes it if
     * open.
     */
    public ValueAnimatorHelper layoutMainTheme;
    public ImageView iv_template;
    private TextView tv_main_sync_tip;
    private RelativeLayout rl_editing_top;
    private TextView tv_editing_done;
    /**
     * The three child fragments are created fresh in initDatas, and each is checked for null
     * before use elsewhere because the lifecycle can reach those paths before initDatas.
     */
    private CollectFragment collectFragment;
    private MemoFragment memoFragment;
    private ShortCutFragment shortCutFragment;
    private SpringIndicator springIndicator;
    private RelativeLayout frag_main_bg;
    private TextView iv_favorite;
    private ImageView iv_scan_code;

    /**
     * Created lazily in refreshListener and reused on later refreshes; its isDownloading flag is
     * read by the sync callback to decide whether the spinner may stop yet.
     */
    private DoPullDataReceiver doPullDataReceiver;// when user pull data
    //当用户拉取到数据时，需要同时进行同步操作
    private DoSyncDataReceiver doSyncDataReceiver;//同步本地数据

    /**
     * Loads a theme when an entry is tapped and reports back through the listener set in
     * initListener, which opens the editor.
     */
    private LoadThemeHelper loadThemeHelper;
    private MaterialDialog shortcutDialog;// shortcut dialog
    /**
     * Set by showNoteSyncCount: false for no user or a device-id user, true for a real account
     * with internet, unchanged when offline. refreshListener reads it to decide whether to make
     * the hidden sync icon visible again.
     */
    private boolean isLogined = false;
    /**
     * One of "short", "diary" or "collect" once a page has been selected, empty before that. It
     * picks the extras for the tag and calendar screens, gates the bubbles in BubbleReceiver, and
     * is saved under "current_page" so getShortCutData can restore the page.
     */
    private String currentPage = "";
    /**
     * The same list object is handed to the adapter, so it holds exactly what the pager shows. Its
     * size is the mode flag: 2 means memo and collect, 3 means shortcut, memo and collect in that
     * order.
     */
    private ArrayList<Fragment> mTabContents = new ArrayList<Fragment>();
    /**
     * Current background drawable; its bitmap is recycled before a new path is loaded and again in
     * onDestroy.
     */
    private BitmapDrawable bitmapDrawable;
    private ImageView iv_collect_guide;
    private MyFragmentPagerAdapter fragmentAdapter;
    /**
     * False while editing; onPageSelected then changes neither the top bar nor the saved current
     * page.
     */
    private boolean isShowPageChangeIcon = true;
    public boolean isNotebookMoving = false;
    /**
     * Rotation for the sync icon, loaded in onViewCreated before any refresh can call startAnim.
     */
    private Animation operatingAnim;

    /**
     * Binding starts here, before the view exists, because binding completes later; code that uses
     * dataBinder checks it for null or catches the exception.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainAct = (BaseFragmentActivity) getActivity();
        loadThemeHelper = new LoadThemeHelper(mainAct);

        // dataConnection is inherited. It receives the user known at creation time and this
        // fragment, and BIND_AUTO_CREATE starts DataService if it is not running.
        dataConnection = new DataCheckConnectionNote(UserManager.getInstance().getUserInfo(), HomeFragment.this);
        Intent bindIntent = new Intent(mainAct, DataService.class);
        mainAct.bindService(bindIntent, dataConnection, Context.BIND_AUTO_CREATE);

        mBubbleReceiver = new BubbleReceiver();
        mainAct.registerReceiver(mBubbleReceiver, new IntentFilter("com.weldario.app.SHOW_MIAN_BUBBLE"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme is set on the activity before inflation so the inflated views resolve their
        // attributes against the current day or night theme.
        getActivity().setTheme(NightModeToggle.getCurrentSystemTheme());
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    /**
     * The order of the init calls matters: initView finds the views, initDatas needs viewPager and
     * springIndicator and creates the child fragments, initListener needs those fragments for its
     * refresh listeners, and setBackground needs frag_main_bg.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The linear interpolator keeps the rotation speed even instead of easing at the start and
        // end of each turn.
        operatingAnim = AnimationUtils.loadAnimation(mainAct, R.anim.anim_ration_sycn);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        initView(view);
        initDatas();
        initListener();
        setBackground();
    }

    /**
     * Starts with two pages, memo and collect. shortCutFragment is created and wired here, but
     * getShortCutData adds it only when shortcut notes exist. The clear matters when the view is
     * created again while the fragment instance and its list survive.
     */
    private void initDatas() {
        if (mTabContents.size() != 0) {
            mTabContents.clear();
        }
        memoFragment = new MemoFragment();
        collectFragment = new CollectFragment();
        shortCutFragment = new ShortCutFragment();
        // Each child gets a back reference to this fragment, which its adapters and refresh code
        // can call into.
        memoFragment.setFragment(this);
        collectFragment.setFragment(this);
        shortCutFragment.setFragment(this);

        mTabContents.add(memoFragment);
        mTabContents.add(collectFragment);

        fragmentAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        // setFragment also sets the title from the list size, so with two pages the plain note
        // title is shown.
        fragmentAdapter.setFragment(mTabContents);
        viewPager.fixScrollSpeed();
        // A limit of 2 keeps two pages on each side alive, so with at most three pages none of
        // them is destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);

        // The page listener goes to the indicator, which forwards page events once it is attached
        // to the pager on the next line.
        springIndicator.setOnPageChangeListener(new MyOnPageChangeListener());
        springIndicator.setViewPager(viewPager);
    }

    /**
     * Binds the view fields. tv_page_title is looked up by the tv_user_name id and shows the page
     * title. layout_main_theme and its backdrop are used only to build layoutMainTheme.
     */
    private void initView(View v) {
        tv_main_sync_tip = (TextView) v.findViewById(R.id.tv_main_sync_tip);
        main_user = (RelativeLayout) v.findViewById(R.id.main_user);

        iv_user_head = (CircleImageView) v.findViewById(R.id.iv_user_head);
        tv_page_title = (TextView) v.findViewById(R.id.tv_user_name);
        iv_main_tag = (ImageView) v.findViewById(R.id.iv_main_tag);
        iv_main_calendar = (ImageView) v.findViewById(R.id.iv_main_calendar);
        iv_main_search = (ImageView) v.findViewById(R.id.iv_main_search);
        multiple_actions = (ImageView) v.findViewById(R.id.multiple_actions);
        iv_template = (ImageView) v.findViewById(R.id.iv_template);
        iv_main_sync = (ImageView) v.findViewById(R.id.iv_main_sync);
        iv_feedback_red_point = (ImageView) v.findViewById(R.id.iv_feedback_red_point);
        viewPager = (ScrollerViewPager) v.findViewById(R.id.view_pager);
        iv_collect_guide = (ImageView) v.findViewById(R.id.iv_collect_guide);
        springIndicator = (SpringIndicator) v.findViewById(R.id.indicator);
        rl_editing_top = (RelativeLayout) v.findViewById(R.id.rl_editing_top);
        tv_editing_done = (TextView) v.findViewById(R.id.tv_editing_done);
        tv_chang_bg = (TextView) v.findViewById(R.id.tv_chang_bg);
        frag_main_bg = (RelativeLayout) v.findViewById(R.id.frag_main_bg);


        LinearLayout layout_main_theme = (LinearLayout) v.findViewById(R.id.layout_main_theme);
        View view_main_theme_bg = v.findViewById(R.id.view_main_theme_bg);
        iv_theme_more = (ImageView) v.findViewById(R.id.iv_theme_more);
        tv_theme_story = (TextView) v.findViewById(R.id.tv_theme_story);
        tv_theme_diary = (TextView) v.findViewById(R.id.tv_theme_diary);
        tv_theme_to_do_list = (TextView) v.findViewById(R.id.tv_theme_to_do_list);
        tv_theme_card = (TextView) v.findViewById(R.id.tv_theme_card);
        tv_theme_number = (TextView) v.findViewById(R.id.tv_theme_number);
        tv_theme_article = (TextView) v.findViewById(R.id.tv_theme_article);
        iv_favorite = (TextView) v.findViewById(R.id.iv_favorite);
        iv_scan_code = (ImageView) v.findViewById(R.id.iv_favorite_scan_code);
        layoutMainTheme = new ValueAnimatorHelper(layout_main_theme, view_main_theme_bg);
    }

    /**
     * clearAnimation comes first so a second refresh restarts the rotation instead of stacking it.
     * Visibility is not touched here; stopAnim sets GONE and refreshListener shows the icon again.
     */
    private void startAnim() {

        iv_main_sync.clearAnimation();
        iv_main_sync.startAnimation(operatingAnim);
    }

    /****
     * 停止同步数据动画
     */
    private void stopAnim() {
        // Besides stopping the rotation it hides the icon, so the next refresh must make it
        // visible again before the spin can be seen.
        iv_main_sync.clearAnimation();
        iv_main_sync.setVisibility(View.GONE);
    }

    /**
     * All three pull-to-refresh listeners do the same two steps: they post refreshListener to the
     * UI thread so the spinner and the pull and sync callbacks are in place, then they ask the
     * binder to pull and sync for the current user id.
     */
    private void initListener() {
        iv_main_calendar.setOnClickListener(this);
        iv_main_search.setOnClickListener(this);
        iv_main_tag.setOnClickListener(this);
        main_user.setOnClickListener(this);
        multiple_actions.setOnClickListener(this);
        iv_template.setOnClickListener(this);

        iv_theme_more.setOnClickListener(this);
        tv_theme_story.setOnClickListener(this);
        tv_theme_diary.setOnClickListener(this);
        tv_theme_to_do_list.setOnClickListener(this);
        tv_theme_card.setOnClickListener(this);
        tv_theme_number.setOnClickListener(this);
        tv_theme_article.setOnClickListener(this);

        // Shortcut page refresh; the shortcut fragment exists only because initDatas ran first.
        shortCutFragment.setOnRefreshListener(new ShortCutFragment.OnRefreshListener() {
            @Override
            public void onRefreshShortCut() {
                // 下拉刷新时同时拉取和同步数据
                initRefreshListener();
                try {
                    // Pull and sync run together on pull-to-refresh. A null binder or a missing
                    // user ends up in the catch, which logs it and stops the spinner.
                    dataConnection.dataBinder.doPullAndSyncData(UserManager.getInstance().getUserInfo().userid);
                } catch (Exception e) {
                    // No pull starts, so the spinner started above is stopped again.
                    stopAnimOnUiThread();
                    e.printStackTrace();
                }
            }
        });

        // Memo page refresh, same sequence as the shortcut page, so a null binder or null user
        // also lands in the catch and stops the spinner.
        memoFragment.setOnRefreshListener(new MemoFragment.OnRefreshListener() {
            @Override
            public void onRefreshStart() {
                // 下拉刷新时同时拉取和同步数据
                initRefreshListener();
                try {
                    dataConnection.dataBinder.doPullAndSyncData(UserManager.getInstance().getUserInfo().userid);
                } catch (Exception e) {
                    // No pull starts, so the spinner started above is stopped again.
                    stopAnimOnUiThread();
                    e.printStackTrace();
                }
            }
        });

        // Collection page refresh, the third copy of the same sequence; a change to the pull call
        // must be made in all three listeners.
        collectFragment.setOnRefreshListener(new CollectFragment.OnRefreshListener() {
            @Override
            public void onRefreshStart() {
                // 下拉刷新时同时拉取和同步数据
                initRefreshListener();
                try {
                    dataConnection.dataBinder.doPullAndSyncData(UserManager.getInstance().getUserInfo().userid);
                } catch (Exception e) {
                    // No pull starts, so the spinner started above is stopped again.
                    stopAnimOnUiThread();
                    e.printStackTrace();
                }
            }
        });

        /*筆記移動*/
        rl_editing_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Done leaves move mode through setMoveDone, which also restores the list adapters.
        tv_editing_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoveDone();
            }
        });
        // Opens the wallpaper picker. The new background is applied in onResume when
        // YinjiApplication.should_change_background is set.
        tv_chang_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMainBg();

            }
        });

        // Long presses on the add button and on the six theme entries go to onLongClick, which
        // offers a desktop shortcut.
        multiple_actions.setOnLongClickListener(this);
        tv_theme_story.setOnLongClickListener(this);
        tv_theme_diary.setOnLongClickListener(this);
        tv_theme_to_do_list.setOnLongClickListener(this);
        tv_theme_card.setOnLongClickListener(this);
        tv_theme_number.setOnLongClickListener(this);
        tv_theme_article.setOnLongClickListener(this);
        iv_favorite.setOnClickListener(this);
        iv_scan_code.setOnClickListener(this);

        // After a theme has loaded, loadThemeSuccess opens either the photo picker or the template
        // editor, depending on the letter paper.
        loadThemeHelper.setOnLoadThemeCompleteListener(new LoadThemeHelper.OnLoadThemeCompleteListener() {
            @Override
            public void onLoadThemeSuccess(String theme_id, String letter_paper) {
                loadThemeSuccess(theme_id, letter_paper);
            }
        });
    }

    /**
     * Starts the wallpaper screen without a result; the choice comes back through
     * YinjiApplication.should_change_background.
     */
    private void selectMainBg() {
        Intent intent = new Intent(mainAct, WallPagerActivity.class);
        mainAct.startActivity(intent);
    }

    /**
     * setEditingTopUI(false) runs first so paging and pull-to-refresh are back before the lists
     * redraw. Each adapter is checked for null because a child may not have built its list yet.
     * The shortcut adapter only needs its drag flag cleared.
     */
    @Override
    public void setMoveDone() {
        setEditingTopUI(false);
        if (memoFragment != null && memoFragment.mAdapter != null) {
            memoFragment.mAdapter.setToggleChangeUI(true);// 恢复拖动
            memoFragment.mAdapter.initFakeAddItemDataInfo();// 把加号移动到lsit最后
            memoFragment.mAdapter.notifyDataSetChanged();
        }
        if (collectFragment != null && collectFragment.mAdapter != null) {
            collectFragment.mAdapter.setToggleChangeUI(true);// 恢复拖动
            collectFragment.mAdapter.initFakeAddItemDataInfo();// 把加号移动到lsit最后
            collectFragment.mAdapter.notifyDataSetChanged();
        }
        if (shortCutFragment != null && shortCutFragment.mainShortCutAdapter != null) {
            shortCutFragment.mainShortCutAdapter.isDragModel = false;
            shortCutFragment.mainShortCutAdapter.notifyDataSetChanged();

        }
    }

    /****
     * init Dosynanddopulldata
     */

    private void initRefreshListener() {
        mainAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshListener();
            }
        });
    }

    /** Posted like initRefreshListener, so it runs after the spinner that was started there. */
    private void stopAnimOnUiThread() {
        mainAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopAnim();
            }
        });
    }

    /**
     * Shows the spinner only for a real account (user id not equal to the device id) with
     * internet. It then hands listeners to the pull and sync receivers, and their callbacks
     * refresh the lists and decide when the spinner stops. Both receivers are created once and
     * reused.
     */
    private void refreshListener() {

        if (UserManager.getInstance().getUserInfo() != null && !UserManager.getInstance().getUserInfo().userid.equals(CommUtils.getDeviceId()) &&
                CommUtils.hasInternet()) {
            startAnim();
            // The icon is made visible again only when showNoteSyncCount last found a logged-in
            // user with internet, because stopAnim leaves it GONE.
            if (isLogined && iv_main_sync.getVisibility() == View.GONE) {
                iv_main_sync.setVisibility(View.VISIBLE);
            }

        }
        if (doPullDataReceiver == null) {
            doPullDataReceiver = new DoPullDataReceiver(mainAct);
        }
        doPullDataReceiver.doPullData(new DoPullDataReceiver.OnPullCompleteListener() {

            @Override
            public void onPullNotify() {
                // Refreshing the lists moves off the calling thread, and the REFRESH_OK message
                // then brings the sync and feedback counts up to date through the handler.
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 通知刷新 更新note和collection
                        if (collectFragment != null) {
                            CommLog.e("Mainfragment", "发送刷新了,更新收藏的监听事件-----------------------");
                            collectFragment.onRefreshCollectListener();
                        }
                        if (memoFragment != null) {
                            CommLog.e("Mainfragment", "发送刷新了,更新笔记的监听事件-----------------------");
                            memoFragment.onRefreshMemoListener();
                        }
                        sendMainHandlerMessage(REFRESH_OK, null);
                    }
                });
            }

            @Override
            public void onPullFinished() {
            }

            @Override
            public void onPullFailed() {

                // A failed pull only stops the spinner; no toast is shown.
                stopAnim();

            }
        });

        if (doSyncDataReceiver == null) {
            doSyncDataReceiver = new DoSyncDataReceiver(mainAct);
        }
        doSyncDataReceiver.doSyncData(new DoSyncDataReceiver.OnSyncCompleteListener() {
            @Override
            public void onSyncOK() {
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {

                        // The toast and spinner work run on the UI thread; the REFRESH_OK post
                        // after it is not tied to that runnable's order.
                        mainAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (CommUtils.hasInternet()) {


                                    // While the pull is still downloading, a finished sync keeps
                                    // the spinner going and shows the waiting toast; only a
                                    // finished pull may stop it. Offline, the spinner stops
                                    // without a toast.
                                    if (doPullDataReceiver.isDownloading) {
                                        ToastUtil.makeText(mainAct, getResources().getString(R.string.home_page_syncing_waiting));
                                    } else {
                                        stopAnim();
                                        ToastUtil.makeText(mainAct, getResources().getString(R.string.home_page_sync_success));
                                    }
                                } else {
                                    stopAnim();
                                }
                            }
                        });
                        sendMainHandlerMessage(REFRESH_OK, null);
                    }
                });

            }

            @Override
            public void onSyncFailed() {
                // A failed sync stops the spinner without a toast.
                stopAnim();
            }
        });
    }


    /**
     * One-time guide: the preference "notebookBubble_v2" defaults to true and is set to false as
     * soon as the bubble is shown, so it appears at most once. The first tap hides it, and later
     * taps only increase the counter.
     */
    public void setBubble() {
        if (CommUtils.getPreferenceBoolean("notebookBubble_v2", true)) {
            iv_collect_guide.setVisibility(View.VISIBLE);
            iv_collect_guide.setImageResource(R.mipmap.pic_bubble_note_move_operate);
            CommUtils.savePreference("notebookBubble_v2", false);
            iv_collect_guide.setOnClickListener(new View.OnClickListener() {
                private int count = 0;

                @Override
                public void onClick(View v) {
                    if (count == 0) {
                        iv_collect_guide.setVisibility(View.GONE);
                    }
                    count++;
                }
            });
        }

    }

    /**
     * Two-step guide: the first tap swaps to the slide-left-to-favorite image, the second hides
     * it. It shares iv_collect_guide with the other bubbles, so the last bubble shown owns the
     * image and the click listener.
     */
    public void setThemeIconBubble() {
        if (CommUtils.getPreferenceBoolean("themeBubble_v1", true)) {
            iv_collect_guide.setVisibility(View.VISIBLE);
            iv_collect_guide.setImageResource(R.mipmap.pic_bubble_theme_icon);
            CommUtils.savePreference("themeBubble_v1", false);
            iv_collect_guide.setOnClickListener(new View.OnClickListener() {
                int count = 0;

                @Override
                public void onClick(View v) {
                    if (count == 0) {
                        iv_collect_guide.setImageResource(R.mipmap.pic_bubble_slide_left_to_favorite);
                    } else if (count == 1) {
                        iv_collect_guide.setVisibility(View.GONE);

                    }
                    count++;
                }
            });
        }
    }

    /**
     * 设置快捷方式的气泡
     */
    public void setShortcutBubble() {
        if (CommUtils.getPreferenceBoolean("shortcutBubble_v1", true)) {
            iv_collect_guide.setVisibility(View.VISIBLE);
            iv_collect_guide.setImageResource(R.mipmap.pic_bubble_shortcut);
            CommUtils.savePreference("shortcutBubble_v1", false);
            iv_collect_guide.setOnClickListener(new View.OnClickListener() {
                int count = 0;

                @Override
                public void onClick(View v) {
                    if (count == 0) {
                        iv_collect_guide.setVisibility(View.GONE);
                    }
                    count++;
                }
            });
        }
    }

    /**
     * set main bg image
     */

    public void setMainBgImage(String imgPath) {

        if (bitmapDrawable != null && !bitmapDrawable.getBitmap().isRecycled()) {
            bitmapDrawable.getBitmap().recycle();
            bitmapDrawable = null;
        }
        bitmapDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(imgPath);
        frag_main_bg.setBackground(bitmapDrawable);
    }

    /**
     * set the bubble on collect
     */

    private void setCollectBubble() {
        CommUtils.savePreference("collectBubble_v2", false);
        iv_collect_guide.setImageResource(R.mipmap.pic_bubble_favorite_book);
        iv_collect_guide.setVisibility(View.VISIBLE);
        iv_collect_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_collect_guide.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);

        switch (msg.what) {


            // On resume the counts are refreshed and checkData logs the service in and may start
            // an automatic pull.
            case PAGE_ON_RESUME:
                checkNoteSync();
                checkFeedbackCount();
                checkData();
                break;

            case REFRESH_OK: {
                checkNoteSync();
                checkFeedbackCount();
                break;
            }
            case CREATE_SHORTCUT: {
                ThemeInfo info = (ThemeInfo) msg.obj;
                String spConfig = null;
                int iconResId = R.mipmap.launcher_diary;
                int nameResId = R.string.shortcut_name_add_theme_diary;
                String action = "com.weldario.app.EDITTHEME";
                if (info.letter_paper.equals("DiaryOne")) {//日记
                    spConfig = "shortcut_theme_diary";
                    iconResId = R.mipmap.launcher_diary;
                    nameResId = R.string.shortcut_name_add_theme_diary;
                }
                if (info.letter_paper.equals("TodoOne")) {//待办
                    spConfig = "shortcut_theme_todo_list";
                    iconResId = R.mipmap.launcher_todolist;
                    nameResId = R.string.shortcut_name_add_theme_todo_list;

                }
                if (info.letter_paper.equals("CartOne")) {//卡片
                    spConfig = "shortcut_theme_card";
                    iconResId = R.mipmap.launcher_card;
                    nameResId = R.string.shortcut_name_add_theme_card;

                }
                if (info.letter_paper.equals("CountDownOne")) {//倒数日
                    spConfig = "shortcut_theme_number";
                    iconResId = R.mipmap.launcher_count;
                    nameResId = R.string.shortcut_name_add_theme_number;

                }
                if (info.letter_paper.equals("IndesignOne")) {//美文
                    spConfig = "shortcut_theme_article";
                    iconResId = R.mipmap.launcher_article;
                    nameResId = R.string.shortcut_name_add_theme_article;

                }
                if (info.letter_paper.equals("PictureStoryOne")) {//图片故事
                    spConfig = "shortcut_theme_story";
                    iconResId = R.mipmap.launcher_story;
                    action = "com.weldario.app.PhotoMutiSelect";
                    nameResId = R.string.shortcut_name_add_theme_story;

                }

                // isTheme is true here, so the shortcut's launch intent carries the theme extras
                // taken from info.
                showShortcutDialog(nameResId, action, iconResId, true, info, R.string.shortcut_theme_add_content, spConfig);

                break;
            }
            case CREATE_SHORTCUT_FAILED:
                ToastUtil.makeText(getActivity(), R.string.shortcut_not_allow_create);
                break;
            case GET_SYNC_COUNT_SUCCESS:
                showNoteSyncCount((int) msg.obj);
                break;
            case GET_FEEDBACK_COUNT_SUCCESS:
                disPlayFeedBackCount((int) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * On each resume with a user, it sends the stored user id and password to the service when the
     * binder is ready, and ignores a RemoteException. doData itself checks the binder, so an
     * unbound service only skips the auto pull.
     */
    private void checkData() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            try {
                if (dataConnection != null && dataConnection.dataBinder != null) {
                    dataConnection.dataBinder.userLogin(userInfo.userid, userInfo.password);
                }
            } catch (RemoteException e) {

            }
            if (CommUtils.hasInternet() && getMyUserInfo() != null) {
                doData(dataConnection);
            }
        }
    }

    // 触发service进行拉取操作
    @Override
    public void doData(final ServiceConnection dataCheckConnection) {
        if (dataCheckConnection != null && dataConnection.dataBinder != null) {
            if (!(dataCheckConnection instanceof DataCheckConnectionNote)) {
                return;
            }

            AsyncTaskUtils.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        UserInfo userInfo = UserManager.getInstance().getUserInfo();
                        if (userInfo != null) {
                            int pullDataNum = ((DataCheckConnectionNote) dataCheckConnection).dataBinder.checkPullDataNum(userInfo.userid);
                            if (pullDataNum >
                                    0) {// 需要拉取数据时

                                initRefreshListener();

                                ((DataCheckConnectionNote) dataCheckConnection).dataBinder.doAutoPullAndSyncData(userInfo.userid);

                            }


                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The count is read off the UI thread and delivered as GET_SYNC_COUNT_SUCCESS, which
     * showNoteSyncCount handles.
     */
    private void checkNoteSync() {

        AsyncTaskUtils.execute(new Runnable() {

            @Override
            public void run() {
                int count = UserManager.getInstance().getUnSyncCount();
                sendMainHandlerMessage(GET_SYNC_COUNT_SUCCESS, count);
            }
        });
    }


    /**
     * 显示笔记同步信息
     */
    private void showNoteSyncCount(int count) {
        if (UserManager.getInstance().getUserInfo() == null || UserManager.getInstance().getUserInfo().userid.equals(CommUtils.getDeviceId())
                ) {// 未登录
            stopAnim();
            isLogined = false;
            tv_main_sync_tip.setText(mainAct.getResources().getString(R.string.home_page_not_login));
            if (count > 0) {
                tv_main_sync_tip.setVisibility(View.VISIBLE);
                tv_main_sync_tip.setText(mainAct.getResources().getString(R.string.home_page_not_login_and_not_sync, count));
            } else {
                tv_main_sync_tip.setVisibility(View.GONE);
            }
        } else {// 已登录
            if (CommUtils.hasInternet()) {
                isLogined = true;
                if (count > 0) {
                    tv_main_sync_tip.setVisibility(View.VISIBLE);
                    tv_main_sync_tip.setText(mainAct.getResources().getString(R.string.home_page_not_sync_and_pull, count));
                } else {
                    tv_main_sync_tip.setVisibility(View.GONE);
                }
            } else {
                if (count > 0) {
                    tv_main_sync_tip.setVisibility(View.VISIBLE);
                    tv_main_sync_tip.setText(mainAct.getResources().getString(R.string.home_page_not_net_and_not_sync, count));
                } else {
                    tv_main_sync_tip.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads the unread feedback count off the UI thread and posts it as
     * GET_FEEDBACK_COUNT_SUCCESS.
     */
    private void checkFeedbackCount() {

        AsyncTaskUtils.execute(new Runnable() {

            @Override
            public void run() {
                int count = HintManager.getFeedBackUnreadCount();
                sendMainHandlerMessage(GET_FEEDBACK_COUNT_SUCCESS, count);
            }
        });
    }

    /**
     * 显示意见反馈信息
     *
     * @param count
     */
    private void disPlayFeedBackCount(int count) {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (count > 0) {
            iv_feedback_red_point.setVisibility(View.VISIBLE);
        } else {
            iv_feedback_red_point.setVisibility(View.GONE);
        }
        if (userInfo != null && !userInfo.userid.equals(CommUtils.getDeviceId())) {
            ProfileInfo profileInfo = ProfileManager.getProfile(userInfo.userid);

            if (profileInfo.headImg != null) {// 头像不为空时
                if (new File(profileInfo.headImg).isFile()) {// 头像已在本地
                    GlideImageLoader.displayImage("file://" + profileInfo.headImg, iv_user_head);
                } else {
                    if (ValidatorUtil.isUrl(profileInfo.headImg))
                        GlideImageLoader.displayImage(profileInfo.headImg, iv_user_head);
                    else {
                        iv_user_head.setImageResource(R.mipmap.pic_faces_normal);
                    }

                }
            } else {
                iv_user_head.setImageResource(R.mipmap.pic_faces_normal);
            }
        } else {
            iv_user_head.setImageResource(R.mipmap.pic_faces_normal);
        }
    }

    /**
     * Reapplies the background only when the wallpaper screen flagged a change, then rebuilds the
     * page set. With no user it opens login and finishes the host activity; otherwise it posts
     * PAGE_ON_RESUME. The gesture check runs once per process because isFirstIn is cleared before
     * it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (YinjiApplication.should_change_background) {
            setBackground();
            YinjiApplication.should_change_background = false;
        }
        getShortCutData();

        UserInfo userInfo = getMyUserInfo();
        if (userInfo == null) {
            Intent intent = new Intent(mainAct, LoginRegisterActivity.class);
            intent.putExtra("NoHaveDed", false);
            mainAct.startActivity(intent);
            mainAct.finish();
        } else {
            sendMainHandlerMessage(PAGE_ON_RESUME, null);
        }
        if (YinjiApplication.isFirstIn) {
            YinjiApplication.isFirstIn = false;
            checkGesture();
        }

    }

    /**
     * Switches between two and three pages from whether shortcut notes exist, and restores the
     * saved page. With shortcuts and two pages, the shortcut page goes in front and the top icons
     * hide, so a saved "collect" moves to index 2. Without shortcuts and three pages, it drops
     * back to two pages and "collect" becomes index 1. With shortcuts and already three pages,
     * nothing changes. A saved "short" with no shortcuts leaves the pager where it is.
     */
    private void getShortCutData() {

        ArrayList<NoteDataInfo> arrayList = NoteManager.getShortcutList();
        String page = CommUtils.getPreference("current_page", "short");
        if (arrayList.size() > 0 && mTabContents.size() == 2) {
            mTabContents.clear();

            mTabContents.add(shortCutFragment);
            mTabContents.add(memoFragment);
            mTabContents.add(collectFragment);
            fragmentAdapter.setFragment(mTabContents);
            // Called after each change to the page set so the indicator follows the new page
            // count.
            springIndicator.setViewPager2(viewPager);
            hideIcon();
            if (page.equals("short")) {
                viewPager.setCurrentItem(0);
            } else if (page.equals("diary")) {
                viewPager.setCurrentItem(1);
            } else if (page.equals("collect")) {
                viewPager.setCurrentItem(2);
            }


        }
        if (arrayList.size() == 0 && mTabContents.size() == 3) {
            mTabContents.clear();

            mTabContents.add(memoFragment);
            mTabContents.add(collectFragment);
            fragmentAdapter.setFragment(mTabContents);
            springIndicator.setViewPager2(viewPager);
            showIcon();
            if (page.equals("diary")) {
                viewPager.setCurrentItem(0);
            } else if (page.equals("collect")) {
                viewPager.setCurrentItem(1);
            }
        }

        if (arrayList.size() == 0 && mTabContents.size() == 2) {
            showIcon();
            if (page.equals("diary")) {
                viewPager.setCurrentItem(0);
            } else if (page.equals("collect")) {
                viewPager.setCurrentItem(1);
            }
        }


    }

    /**
     * The tag, calendar and search icons are hidden on the shortcut page and shown on the memo and
     * collection pages.
     */
    private void showIcon() {
        iv_main_tag.setVisibility(View.VISIBLE);
        iv_main_calendar.setVisibility(View.VISIBLE);
        iv_main_search.setVisibility(View.VISIBLE);
    }

    private void hideIcon() {
        iv_main_tag.setVisibility(View.GONE);
        iv_main_calendar.setVisibility(View.GONE);
        iv_main_search.setVisibility(View.GONE);
    }

    /**
     * Leaves edit mode and re-checks the page set, so removing the last shortcut note drops the
     * shortcut page.
     */
    @Override
    public void clearFragment() {
        setEditingTopUI(false);
        getShortCutData();

    }

    /**
     * Uses the user's stored background file when there is one, otherwise the bundled default
     * image.
     */
    private void setBackground() {
        FileInfo fileInfo = UserManager.getInstance().getBackground();
        if (fileInfo == null) {
            setAssetsBgImage();
        } else {
            setMainBgImage(fileInfo.getPathFilename());
        }
    }
    /**
     * 读取默认背景图片
     */
    private void setAssetsBgImage() {
        InputStream inImg = null;
        try {
            inImg = mainAct.getAssets().open("background/background_default.jpg");
            if (inImg != null) {

                bitmapDrawable = new BitmapDrawable(null, BitmapFactory.decodeStream(inImg));
                frag_main_bg.setBackground(bitmapDrawable);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inImg != null) {
            try {
                inImg.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查是否需要跳转手势验证界面
     */
    private void checkGesture() {
        String gesture = UserManager.getGesture();
        if (gesture != null && !gesture.equals("")) {
            CommLog.e("MainActivity", "前端跳转了");
            Intent intent = new Intent(mainAct, GestureVerifyActivity.class);
            YinjiApplication.isGesture = true;
            mainAct.startActivity(intent);
        }
    }

    private UserInfo getMyUserInfo() {
        return UserManager.getInstance().getUserInfo();
    }

    @Override
    public void onSelected() {

    }

    /**
     * Most buttons that start a screen are guarded by CommUtils.isCheckClickTime, and when it
     * returns false the click is dropped. The analytics events send only a type label.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Opens the theme panel; the shortcut bubble shows only the first time.
            case R.id.iv_template: {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "首页");
                MobclickAgent.onEvent(mainAct, "点击浮纽新建", map);
                layoutMainTheme.showChangeLayout(true);
                setShortcutBubble();
                break;
            }
            case R.id.multiple_actions:
                if (CommUtils.isCheckClickTime()) {

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "首页");
                    MobclickAgent.onEvent(mainAct, "点击浮纽记事", map);
                    Intent intentAdd = new Intent(mainAct, WebEditorActivity.class);
                    intentAdd.putExtra("isNew", true);

                    startActivity(intentAdd);

                }
                break;
            // Started for a result on the host activity with request code 10005, so the result
            // goes to the activity's onActivityResult, not this fragment's.
            case R.id.iv_favorite_scan_code: {
                Intent intent = new Intent(mainAct, CodeScannerActivity.class);
                mainAct.startActivityForResult(intent, 10005);

                break;
            }
            // The collection assistant opens only for a real account; a guest's tap does nothing.
            case R.id.iv_favorite: {

                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                if (userInfo != null && !userInfo.userid.equals(CommUtils.getDeviceId())) {

                    Intent gotoAssistant = new Intent(getActivity(), CollectionAssistantActivity.class);
                    getActivity().startActivity(gotoAssistant);
                }

                break;
            }
            case R.id.iv_theme_more: {
                if (CommUtils.isCheckClickTime()) {
                    Intent intent_theme_more = new Intent(mainAct, ThemeSelectActivity.class);
                    startActivity(intent_theme_more);
                }
                break;
            }
            // Each theme entry passes a theme kind name and its letter-paper tag to goToEditTheme,
            // and the loaded theme comes back through loadThemeSuccess.
            case R.id.tv_theme_diary:
                if (CommUtils.isCheckClickTime()) {
                    loadThemeHelper.goToEditTheme("DiaryTheme", (String) tv_theme_diary.getTag());
                }
                break;
            case R.id.tv_theme_story:
                if (CommUtils.isCheckClickTime()) {
                    loadThemeHelper.goToEditTheme("PictureStoryTheme", (String) tv_theme_story.getTag());
                }
                break;
            case R.id.tv_theme_article:
                if (CommUtils.isCheckClickTime()) {
                    loadThemeHelper.goToEditTheme("IndesignTheme", (String) tv_theme_article.getTag());
                }
                break;
            case R.id.tv_theme_to_do_list:
                if (CommUtils.isCheckClickTime()) {
                    loadThemeHelper.goToEditTheme("TodoTheme", (String) tv_theme_to_do_list.getTag());
                }
                break;
            case R.id.tv_theme_card:
                if (CommUtils.isCheckClickTime()) {
                    loadThemeHelper.goToEditTheme("CardTheme", (String) tv_theme_card.getTag());
                }
                break;
            case R.id.tv_theme_number:
                if (CommUtils.isCheckClickTime()) {
                    loadThemeHelper.goToEditTheme("CountDownTheme", (String) tv_theme_number.getTag());
                }
                break;
            case R.id.main_user: {
                MobclickAgent.onEvent(mainAct, "点击会员LOGO");
                // AccountActivity gets the host activity through a static field, set before the
                // screen starts.
                AccountActivity.activity = mainAct;
                Intent goSettings = new Intent(mainAct, AccountActivity.class);
                startActivity(goSettings);
                mainAct.overridePendingTransition(R.anim.anim_left_to_right_show, R.anim.anim_not_change);
                break;
            }
            // The extras depend on currentPage: "diary" sends category "1001" with the note list
            // action, "collect" sends "1006" with the collection list action, and any other value
            // sends neither.
            case R.id.iv_main_tag: {
                MobclickAgent.onEvent(mainAct, "点击标签按钮");
                Intent intent_tag = new Intent(mainAct, InfoTagActivity.class);
                if ("diary".equals(currentPage)) {
                    intent_tag.putExtra("data_category", "1001");
                    intent_tag.putExtra("tag_click_intent_action", "com.weldario.app.NOTELIST");
                } else if ("collect".equals(currentPage)) {
                    intent_tag.putExtra("data_category", "1006");
                    intent_tag.putExtra("tag_click_intent_action", "com.weldario.app.CollectionList");
                }
                startActivity(intent_tag);
                mainAct.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                break;
            }
            // The calendar gets "from" as "diary" or "collect" from currentPage; on the shortcut
            // page the extra is left out.
            case R.id.iv_main_calendar: {
                MobclickAgent.onEvent(mainAct, "点击日历按钮");
                Intent intent_calendar = new Intent(mainAct, CalendarListViewActivity.class);
                if ("diary".equals(currentPage)) {

                    intent_calendar.putExtra("from", "diary");
                } else if ("collect".equals(currentPage)) {
                    intent_calendar.putExtra("from", "collect");
                }
                startActivity(intent_calendar);
                mainAct.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                break;
            }
            case R.id.iv_main_search: {
                MobclickAgent.onEvent(mainAct, "点击搜索按钮");
                Intent intent_search = new Intent(mainAct, SearchActivity.class);
                startActivity(intent_search);
                mainAct.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                break;
            }
            default:
                break;
        }
    }

    /**
     * "PictureStoryOne" opens the multi-photo picker in story mode with the current system theme,
     * and every other letter paper opens the template editor as a new entry. Both intents are
     * limited to this package.
     */
    private void loadThemeSuccess(String theme_id, String letter_paper) {
        if ("PictureStoryOne".equals(letter_paper)) {
            Intent intent = new Intent(mainAct, PhotoMutiSelectActivity.class);
            intent.putExtra("baseThemeName", theme_id);
            intent.putExtra("themeName", letter_paper);
            intent.putExtra("editorNewAddForNotebookList", "");
            intent.putExtra("tagName", "");
            intent.putExtra("isStory", true);
            intent.putExtra("moreSelect", true);
            intent.putExtra("systemTheme", NightModeToggle.getCurrentSystemTheme());
            intent.setPackage(mainAct.getPackageName());
            startActivity(intent);
        } else {
            Intent intentAdd = new Intent(mainAct, WebTemplateEditActivity.class);
            intentAdd.putExtra("isNew", true);
            intentAdd.putExtra("baseThemeName", theme_id);
            intentAdd.putExtra("themeName", letter_paper);
            intentAdd.putExtra("editorNewAddForNotebookList", "");
            intentAdd.putExtra("tagName", "");
            intentAdd.setPackage(mainAct.getPackageName());
            startActivity(intentAdd);
        }
    }

    /**
     * Closes the theme panel so it is not left open when the user returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (layoutMainTheme.getIsOpenChangeLayout()) {
            layoutMainTheme.showChangeLayout(false);
        }
    }

    /**
     * Stops the spinner and unregisters the pull and sync receivers when the screen is no longer
     * visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver();
    }

    /**
     * The background bitmap is recycled, the service unbound and the bubble receiver unregistered.
     * If unbinding or unregistering throws, the host activity is finished. The last call repeats
     * the onStop cleanup, and the register flags make it skip receivers already removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmapDrawable != null && !bitmapDrawable.getBitmap().isRecycled()) {
            bitmapDrawable.getBitmap().recycle();
            bitmapDrawable = null;
        }
        try {
            if (dataConnection != null) {
                mainAct.unbindService(dataConnection);
                if (dataConnection.dataBinder != null) {
                    dataConnection.dataBinder.stopLocation();
                }
            }
        } catch (Exception e) {
            mainAct.finish();

        }
        if (mBubbleReceiver != null) {
            try {
                mainAct.unregisterReceiver(mBubbleReceiver);

            } catch (Exception e) {
                mainAct.finish();
                mBubbleReceiver = null;
            }
        }

        unregisterReceiver();
    }


    /**
     * The receivers are static fields of their classes, so their register flags decide whether an
     * unregister is attempted. An IllegalArgumentException means the receiver was not registered;
     * the method then returns without the code after that try.
     */
    private void unregisterReceiver() {
        mainAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopAnim();
            }
        });

        if (DoPullDataReceiver.receiver != null && DoPullDataReceiver.receiver.getRegisteFlag()) {
            try {
                mainAct.unregisterReceiver(DoPullDataReceiver.receiver);//注销对doPullDataReciever
                DoPullDataReceiver.receiver.setRegisteFlag(false);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return;
            }
            CommLog.e("注销了DoPullDataReceiver");
        }
        if (DoSyncDataReceiver.receiver != null && DoSyncDataReceiver.receiver.getRegisteFlag()) {
            try {

                mainAct.unregisterReceiver(DoSyncDataReceiver.receiver);
                DoSyncDataReceiver.receiver.setRegisteFlag(false);
            } catch (IllegalArgumentException e) {
                DoSyncDataReceiver.receiver.setRegisteFlag(false);
                e.printStackTrace();
                return;
            }
            CommLog.e("注销了DoSyncDataReceiver");
        }


    }

    /**
     * 设置顶部编辑条UI
     */
    @Override
    protected void setEditingTopUI(Boolean b) {
        super.setEditingTopUI(b);
        if (b) {// 显示编辑条
            if (tv_main_sync_tip.getVisibility() == View.VISIBLE) {
                tv_main_sync_tip.setVisibility(View.GONE);
            }
            rl_editing_top.setVisibility(View.VISIBLE);
            viewPager.setScanScroll(false);
            isShowPageChangeIcon = false;
            isNotebookMoving = true;
            multiple_actions.setVisibility(View.GONE);
            iv_template.setVisibility(View.GONE);
            iv_scan_code.setVisibility(View.GONE);
            iv_favorite.setVisibility(View.GONE);

            // 仅在编辑条消失时刷新数据
            if (memoFragment != null && memoFragment.swipeRefreshLayout != null) {
                memoFragment.swipeRefreshLayout.setEnabled(false);
            }
            if (collectFragment != null && collectFragment.mSwipeRefresh != null) {
                collectFragment.mSwipeRefresh.setEnabled(false);
            }
            if (shortCutFragment != null && shortCutFragment.swipeRefreshLayout != null) {
                shortCutFragment.swipeRefreshLayout.setEnabled(false);
            }
        } else {// 隐藏编辑条

            rl_editing_top.setVisibility(View.GONE);
            viewPager.setScanScroll(true);
            isShowPageChangeIcon = true;
            isNotebookMoving = false;
            // ViewPager does not call onPageSelected for an unchanged index, so the buttons are
            // restored by hand below.
            viewPager.setCurrentItem(viewPager.getCurrentItem());
            // getItem returns the listed instance itself, so comparing it with collectFragment by
            // identity tells whether the collection page is current.
            Fragment fragment = fragmentAdapter.getItem(viewPager.getCurrentItem());
            if (collectFragment != null && collectFragment != fragment) {
                multiple_actions.setVisibility(View.VISIBLE);
                iv_template.setVisibility(View.VISIBLE);
            } else if (collectFragment != null && collectFragment == fragment) {
                // On the collection page the scan button returns, and the favorite button returns
                // only while there are no favorites.
                iv_scan_code.setVisibility(View.VISIBLE);
                if (FavoriteManager.getTotalNum() == 0) {
                    iv_favorite.setVisibility(View.VISIBLE);
                }
            }
            // 仅在编辑条消失时刷新数据
            if (memoFragment != null && memoFragment.swipeRefreshLayout != null) {
                memoFragment.swipeRefreshLayout.setEnabled(true);
            }
            if (collectFragment != null && collectFragment.mSwipeRefresh != null) {
                collectFragment.mSwipeRefresh.setEnabled(true);
            }
            if (shortCutFragment != null && shortCutFragment.swipeRefreshLayout != null) {
                shortCutFragment.swipeRefreshLayout.setEnabled(true);

            }
            checkNoteSync();

        }
    }

    /**
     * The add button asks for a note shortcut right away. Theme entries first look up their
     * ThemeInfo by tag in the background and get the dialog through CREATE_SHORTCUT. Returning
     * true consumes every long press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.multiple_actions) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "笔记");
            MobclickAgent.onEvent(getActivity(), "创建快捷方式", map);
            showShortcutDialog(R.string.shortcut_name_add_note, "com.weldario.app.EDITNOTE", R.mipmap.launcher_add_note, false, null, R.string.shortcut_notebook_add, "shortcut_notebook");
        }

        if (v.getId() == R.id.tv_theme_story) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "图片故事");
            MobclickAgent.onEvent(getActivity(), "创建快捷方式", map);
            themeShortcut((String) tv_theme_story.getTag());
        }
        if (v.getId() == R.id.tv_theme_diary) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "日记");
            MobclickAgent.onEvent(getActivity(), "创建快捷方式", map);
            themeShortcut((String) tv_theme_diary.getTag());
        }
        if (v.getId() == R.id.tv_theme_to_do_list) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "Todo");
            MobclickAgent.onEvent(getActivity(), "创建快捷方式", map);
            themeShortcut((String) tv_theme_to_do_list.getTag());
        }
        if (v.getId() == R.id.tv_theme_card) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "卡片");
            MobclickAgent.onEvent(getActivity(), "创建快捷方式", map);
            themeShortcut((String) tv_theme_card.getTag());
        }
        if (v.getId() == R.id.tv_theme_number) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "倒数日");
            MobclickAgent.onEvent(getActivity(), "创建快捷方式", map);
            themeShortcut((String) tv_theme_number.getTag());
        }
        if (v.getId() == R.id.tv_theme_article) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "美文");
            MobclickAgent.onEvent(getActivity(), "创建快捷方式", map);
            themeShortcut((String) tv_theme_article.getTag());
        }

        return true;
    }

    /**
     * Shows an OK/Cancel dialog. OK broadcasts the launcher's install-shortcut intent with the
     * label, the icon and "duplicate" false, plus a launch intent limited to this package with the
     * given action and "init" true. For example, the note shortcut uses action
     * com.weldario.app.EDITNOTE with no theme extras.
     */
    private void showShortcutDialog(final int nameResId, final String action, final int iconResId, final boolean isTheme, final ThemeInfo themeInfo, int contentResId, String spConfig) {
        final Resources res = getActivity().getResources();

        ShortcutHelper.add2OppoWhiteList(getActivity(), 5201314);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(res.getString(R.string.shortcut_add_to_desktop))
                .content(res.getString(contentResId))
                .positiveText(R.string.ok)
                .positiveColor(ContextCompat.getColor(getActivity(), R.color.light_blue))
                .negativeText(R.string.cancel)
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.light_grey_white))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                        // The install broadcast returns no result, so the log line below records
                        // only that it was sent.
                        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

                        //快捷方式名称
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, res.getString(nameResId));

                        //设置快捷方式Logo
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                Intent.ShortcutIconResource.fromContext(getActivity(), iconResId));
                        //快捷方式的标识 重复添加时判断是否已经添加
                        shortcutIntent.putExtra("duplicate", false);

                        Intent target = new Intent();
                        target.setPackage(getActivity().getPackageName());
                        target.setAction(action);
                        target.putExtra("init", true);
                        // Theme extras are added only when the dialog is for a theme and its
                        // ThemeInfo is present; a note shortcut carries just the action and
                        // "init".
                        if (isTheme && themeInfo != null) {

                            //目标应用的位置（点击快捷方式打开应用时应用到达的位置）
                            target.putExtra("isNew", true);
                            target.putExtra("baseThemeName", themeInfo.theme_id);
                            target.putExtra("themeName", themeInfo.letter_paper);
                            target.putExtra("editorNewAddForNotebookList", "");
                            target.putExtra("tagName", "");
                            target.putExtra("isStory", true);
                        }

                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
                        mainAct.sendBroadcast(shortcutIntent);
                        Log.d("shortcut_create", "SHORTCUT_CREATED_SUCCESS, IS_THEME:" + isTheme);


                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });

        shortcutDialog = builder.build();
        shortcutDialog.show();
    }

    /**
     * Reads the theme list off the UI thread and posts CREATE_SHORTCUT once for each entry whose
     * letter paper equals the tag. A null or empty list, or no match, shows no dialog.
     */
    private void themeShortcut(String letter_paper) {
        AsyncTaskUtils.execute(new Runnable() {

            @Override
            public void run() {
                ArrayList<ThemeInfo> list = TemplateManager.getThemeList();
                if (list != null && list.size() > 0) {
                    for (ThemeInfo themeInfo : list) {
                        if (themeInfo.letter_paper.equals(letter_paper)) {
                            sendMainHandlerMessage(CREATE_SHORTCUT, themeInfo);
                        }
                    }
                }
            }
        });
    }

    /**
     * Serves the fragments from the shared page list instead of creating new ones. getItemPosition
     * returns POSITION_NONE so that each notifyDataSetChanged drops and re-adds every page; this
     * is needed because inserting or removing the shortcut page shifts which fragment sits at each
     * index.
     */
    class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Fragment> list = new ArrayList<>();

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Keeps the list reference, so later changes to mTabContents show up on the next notify.
         * More than two pages sets the shortcut title, two or fewer the note title.
         */
        public void setFragment(ArrayList<Fragment> list) {
            this.list = list;
            if (list.size() > 2) {
                tv_page_title.setText(getResources().getString(R.string.my_shortcut));
            } else {
                tv_page_title.setText(getResources().getString(R.string.title_note));
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Only onPageSelected does work; the other two callbacks are empty.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * With three pages, index 0 is shortcuts, 1 is the memo page and 2 or more is collections;
         * with two, 0 is memo and 1 is collections. For example, on three pages a logged-in user
         * with 5 favorites who swipes to index 2 gets the scan button and no favorite button, and
         * "collect" is saved. Nothing runs while editing.
         */
        @Override
        public void onPageSelected(int position) {
            if (isShowPageChangeIcon) {
                if (fragmentAdapter.getCount() > 2) {
                    //位置：0  =   快捷方式
                    if (position == 0) {

                        tv_page_title.setText(getResources().getString(R.string.my_shortcut));
                        multiple_actions.setVisibility(View.VISIBLE);
                        iv_template.setVisibility(View.VISIBLE);
                        hideIcon();
                        currentPage = "short";
                        iv_favorite.setVisibility(View.GONE);
                        iv_scan_code.setVisibility(View.GONE);
                    } else if (position == 1) {

                        //位置1 == 日记
                        tv_page_title.setText(getResources().getString(R.string.title_note2));
                        multiple_actions.setVisibility(View.VISIBLE);
                        iv_template.setVisibility(View.VISIBLE);
                        showIcon();
                        currentPage = "diary";
                        iv_favorite.setVisibility(View.GONE);
                        iv_scan_code.setVisibility(View.GONE);
                    } else {
                        //位置n == 收藏
                        tv_page_title.setText(getResources().getString(R.string.title_collect2));
                        multiple_actions.setVisibility(View.GONE);
                        iv_template.setVisibility(View.GONE);
                        showIcon();
                        currentPage = "collect";
                        // Scan and favorite appear only for a real account; the favorite button
                        // shows only while the favorite count is zero.
                        UserInfo userInfo = UserManager.getInstance().getUserInfo();
                        if (userInfo != null && !userInfo.userid.equals(CommUtils.getDeviceId())) {
                            iv_scan_code.setVisibility(View.VISIBLE);
                            if (FavoriteManager.getTotalNum() == 0) {
                                iv_favorite.setVisibility(View.VISIBLE);
                            } else {
                                iv_favorite.setVisibility(View.GONE);
                            }

                        } else {
                            iv_favorite.setVisibility(View.GONE);
                            iv_scan_code.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (position == 0) {
                        tv_page_title.setText(getResources().getString(R.string.title_note));
                        multiple_actions.setVisibility(View.VISIBLE);
                        iv_template.setVisibility(View.VISIBLE);
                        currentPage = "diary";
                        iv_favorite.setVisibility(View.GONE);
                        iv_scan_code.setVisibility(View.GONE);

                    } else if (position == 1) {
                        tv_page_title.setText(getResources().getString(R.string.title_collect));
                        multiple_actions.setVisibility(View.GONE);
                        iv_template.setVisibility(View.GONE);
                        currentPage = "collect";
                        UserInfo userInfo = UserManager.getInstance().getUserInfo();
                        if (userInfo != null && !userInfo.userid.equals(CommUtils.getDeviceId())) {
                            iv_scan_code.setVisibility(View.VISIBLE);
                            if (FavoriteManager.getTotalNum() == 0) {
                                iv_favorite.setVisibility(View.VISIBLE);
                            } else {
                                iv_favorite.setVisibility(View.GONE);
                            }

                        } else {
                            iv_favorite.setVisibility(View.GONE);
                            iv_scan_code.setVisibility(View.GONE);
                        }
                    }
                }

                // Saved on every page change so getShortCutData can restore the same page after
                // the page set changes or the screen resumes.
                CommUtils.savePreference("current_page", currentPage);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Each boolean extra shows its bubble only when the matching page is current. The notebook and
     * theme flags both need "diary", so when both are set the theme bubble runs last and takes
     * over iv_collect_guide's image and click listener.
     */
    public class BubbleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取从Activity传递过来的信息
            if (intent.getBooleanExtra("notebook", false) && HomeFragment.this.currentPage.equals("diary")) {
                setBubble();
            }
            if (intent.getBooleanExtra("collect", false) && HomeFragment.this.currentPage.equals("collect")) {
                setCollectBubble();
            }

            if (intent.getBooleanExtra("theme", false) && HomeFragment.this.currentPage.equals("diary")) {
                setThemeIconBubble();
            }
        }
    }

}
