package com.weldario.mark.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.app.note.activity.SearchActivity;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.app.note.fragment.MemoFragment;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.AccountActivity;
import com.weldario.app.unit.activity.GestureVerifyActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.view.rvtouchhelper.SimpleItemTouchHelperCallback;
import com.weldario.mark.app.R;
import com.weldario.mark.app.fragment.CollectFragment;
import com.weldario.mark.app.fragment.HomeFragment;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.SyncManager;
import com.weldario.mark.service.DataService;
import com.weldario.mark.stubs.ApiStubServer;
import com.weldario.multiphoto.PhotoMutiSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String USER = "u6";
    private static final String FAV = "1010_1470585600008";
    private Application app;
    private GreenMail greenMail;
    private ApiStubServer api;
    private File apiDir;
    private ActivityController<MainActivity> controller;
    private MainActivity act;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CommUtils.savePreference("userid", USER);
        CommUtils.savePreference("email", "me@mark.test");
        CommUtils.savePreference("password", "pw");
        greenMail = new GreenMail(new ServerSetup[]{new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort(),
                new ServerSetup(0, "127.0.0.1", "imap").dynamicPort()});
        greenMail.start();
        greenMail.setUser("me@mark.test", "me@mark.test", "pw");
        CommUtils.savePreference("mail_smtp_port", String.valueOf(greenMail.getSmtp().getPort()));
        CommUtils.savePreference("mail_imap_port", String.valueOf(greenMail.getImap().getPort()));
        apiDir = new File(app.getCacheDir(), "api");
        api = new ApiStubServer(apiDir, 0);
        CommUtils.savePreference("api_url", api.getUrl());
        // the host binds DataService for the screen
        DataService service = Robolectric.setupService(DataService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataService.class), service.onBind(null));
        book("1010_1470585600000", "Notes", "", 1);
    }

    @After
    public void tearDown() {
        greenMail.stop();
        api.stop();
    }

    private static void book(String id, String name, String ntype, int isMain) {
        NoteBookInfo b = new NoteBookInfo();
        b.dataId = b.bookId = id;
        b.bookname = name;
        b.ntype = ntype;
        b.isMain = isMain;
        b.createTime = Long.parseLong(id.substring(5).replaceAll("\\D", "1"));
        DbDataInfo row = new DbDataInfo();
        b.initDbDataInfo(row);
        DBManager.getNoteBookDAO(CommUtils.getContext(), USER).updateData(b);
        DBManager.getDataDAO(CommUtils.getContext(), USER).replaceData(row);
    }

    private static DbDataInfo entry(String id, String notebookId) {
        DbDataInfo row = new DbDataInfo();
        row.dataId = id;
        row.dataCategory = id.substring(0, 4);
        row.notebookId = notebookId;
        row.title = "t " + id;
        row.content = "{\"url\":\"http://127.0.0.1/x\"}";
        DBManager.getDataDAO(CommUtils.getContext(), USER).replaceData(row);
        return row;
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        act = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600; i++) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    private HomeFragment home() {
        return (HomeFragment) act.getSupportFragmentManager().getFragments().get(0);
    }

    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : home().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private View v(int id) {
        return act.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /** The last screen started (Robolectric hands them out newest first); the rest are dropped. */
    private Intent started() {
        Intent last = shadowOf(act).getNextStartedActivity();
        while (shadowOf(act).getNextStartedActivity() != null) {
        }
        return last;
    }

    private static void pull(SwipeRefreshLayout layout) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    private void themes() throws Exception {
        FileUtils.saveContentToFile("[{\"theme_id\":\"t1\",\"letter_paper\":\"DiaryOne\",\"zip_url\":\"z/d.zip\"},"
                + "{\"theme_id\":\"t2\",\"letter_paper\":\"PictureStoryOne\",\"zip_url\":\"z/p.zip\"}]", new File(apiDir, "theme/list.json"));
        for (String name : new String[]{"d", "p"}) {
            new File(apiDir, "z").mkdirs();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(apiDir, "z/" + name + ".zip")))) {
                zip.putNextEntry(new ZipEntry("info.json"));
                zip.write("{}".getBytes());
            }
        }
    }

    @Test
    public void homePagesTipBackgroundAndBubble() throws Exception {
        entry("1001_n1", "1010_1470585600000");
        SyncManager.setSyncData("2002", USER, entry("1001_n2", "1010_1470585600000"));
        CommUtils.savePreference("shortcut_list", "1001_n1");
        CommUtils.savePreference("current_page", "collect");
        CommUtils.savePreference("feedBackUnreadCount", 2);
        book(FAV, "Favorites", "favorite", 0);
        book("1010_2", "Reading", "favorite", 0);
        entry("1006_a", FAV);
        File bg = new File(app.getFilesDir(), "bg.jpg");
        FileUtils.saveStreamToFile(app.getAssets().open("background/background_default.jpg"), bg);
        CommUtils.savePreference("main_background", bg.getPath());
        start();
        ViewPager pager = (ViewPager) v(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(app.getString(R.string.title_collect2), text(R.id.tv_user_name));
        assertEquals(View.GONE, v(R.id.multiple_actions).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.iv_favorite_scan_code).getVisibility());
        waitFor(() -> v(R.id.tv_main_sync_tip).getVisibility() == View.VISIBLE
                && v(R.id.iv_feedback_red_point).getVisibility() == View.VISIBLE
                && v(R.id.iv_collect_guide).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.home_page_not_sync_and_pull, 1), text(R.id.tv_main_sync_tip));
        assertEquals(R.mipmap.pic_faces_normal, shadowOf(((android.widget.ImageView) v(R.id.iv_user_head)).getDrawable()).getCreatedFromResId());
        assertNotNull(v(R.id.frag_main_bg).getBackground());
        pager.setCurrentItem(0);
        assertEquals(app.getString(R.string.my_shortcut), text(R.id.tv_user_name));
        assertEquals("short", CommUtils.getPreference("current_page"));

        // offline, then the device-id user
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        controller.pause().resume();
        waitFor(() -> app.getString(R.string.home_page_not_net_and_not_sync, 1).equals(text(R.id.tv_main_sync_tip)));
        CommUtils.savePreference("userid", CommUtils.getDeviceId() == null ? "dev" : CommUtils.getDeviceId());
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, CommUtils.getPreference("userid"));
        SyncManager.setSyncData("2002", CommUtils.getPreference("userid"), entry("1001_n3", ""));
        controller.pause().resume();
        waitFor(() -> app.getString(R.string.home_page_not_login_and_not_sync, 1).equals(text(R.id.tv_main_sync_tip)));
    }

    @Test
    public void panelBackHomeKeyAndGesture() throws Exception {
        start();
        v(R.id.iv_template).performClick();
        assertTrue(home().layoutMainTheme.getIsOpenChangeLayout());
        act.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(home().layoutMainTheme.getIsOpenChangeLayout());
        act.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(app.getString(R.string.next_exit_app), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        act.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));

        YinjiApplication.isFirstIn = false;
        CommUtils.savePreference("gesture", "1235");
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(YinjiApplication.isFirstIn);
        controller.pause().resume();
        assertEquals(GestureVerifyActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        themes();
        CommUtils.savePreference("current_page", "collect");
        start();
        v(R.id.iv_main_tag).performClick();
        assertEquals("1006", started().getStringExtra("data_category"));
        v(R.id.iv_main_calendar).performClick();
        assertEquals("collect", started().getStringExtra("from"));
        v(R.id.iv_main_search).performClick();
        assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
        v(R.id.main_user).performClick();
        assertEquals(AccountActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(act, AccountActivity.activity);
        v(R.id.iv_favorite).performClick();
        assertTrue(started().getComponent().getClassName().endsWith("CollectionAssistantActivity"));
        v(R.id.tv_chang_bg).performClick();
        assertTrue(started().getComponent().getClassName().endsWith("WallPagerActivity"));
        v(R.id.iv_favorite_scan_code).performClick();
        assertEquals(10005, shadowOf(act).getNextStartedActivityForResult().requestCode);
        Thread.sleep(600);
        v(R.id.multiple_actions).performClick();
        assertTrue(started().getBooleanExtra("isNew", false));
        Thread.sleep(600);
        v(R.id.tv_theme_diary).performClick();
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent edit = started();
        assertEquals(WebTemplateEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("t1", edit.getStringExtra("baseThemeName"));
        assertTrue(new File(app.getFilesDir(), "resource/theme/t1/DiaryOne/info.json").isFile());
        Thread.sleep(600);
        v(R.id.tv_theme_story).performClick();
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(PhotoMutiSelectActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void longPressOffersLauncherShortcut() throws Exception {
        themes();
        start();
        v(R.id.multiple_actions).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.getAction());
        assertEquals(app.getString(R.string.shortcut_name_add_note), sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("com.weldario.app.EDITNOTE", ((Intent) sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getAction());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        v(R.id.tv_theme_diary).performLongClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.weldario.app.EDITTHEME", target.getAction());
        assertEquals("t1", target.getStringExtra("baseThemeName"));
        assertEquals(R.mipmap.launcher_diary, app.getResources().getIdentifier(
                ((Intent.ShortcutIconResource) sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName, null, null));
    }

    @Test
    public void favoriteNotebooksGrid() throws Exception {
        CommUtils.savePreference("main_style", 9);
        CommUtils.savePreference("current_page", "collect");
        book("1010_2", "Reading", "favorite", 0);
        book(FAV, "Favorites", "favorite", 0);
        entry("1006_a", "1010_2");
        start();
        CollectFragment collect = page(CollectFragment.class);
        RecyclerView rv = (RecyclerView) collect.getView().findViewById(R.id.rv_container);
        waitFor(() -> rv.getAdapter().getItemCount() == 3 && rv.findViewHolderForAdapterPosition(1) != null);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = started();
        assertEquals("com.weldario.app.CollectionList", open.getAction());
        assertEquals("1010_2", ((NoteBookInfo) open.getSerializableExtra("DataInfo")).bookId);

        // the host's drag: long-press item 0 and drop it on item 1
        SimpleItemTouchHelperCallback drag = new SimpleItemTouchHelperCallback(collect.mAdapter);
        drag.onSelectedChanged(rv.findViewHolderForAdapterPosition(0), android.support.v7.widget.helper.ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1));
        drag.clearView(rv, rv.findViewHolderForAdapterPosition(1));
        assertTrue(home().isNotebookMoving);
        waitFor(() -> NotebookManager.getNoteBookList("favorite").get(0).bookId.equals(FAV));
        idle();
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_edit).performClick();
        assertEquals(NotebookActivity.class.getName(), started().getComponent().getClassName());
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        assertEquals(app.getString(R.string.def_collect_not_allow_del), ShadowToast.getTextOfLatestToast());
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertNull(DBManager.getNoteBookDAO(app, USER).findDataById("1010_2"));
        waitFor(() -> DBManager.getDataDAO(app, USER).findDataById("1006_a").isDeleted == 1);
        act.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(home().isNotebookMoving);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        book("1010_3", "New", "favorite", 0);
        pull(collect.mSwipeRefresh);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
    }

    @Test
    public void pullToRefreshSyncsAndResumePulls() throws Exception {
        DbDataInfo note = entry("1001_s", "1010_1470585600000");
        SyncManager.setSyncData("2001", USER, note);
        start();
        waitFor(() -> v(R.id.tv_main_sync_tip).getVisibility() == View.VISIBLE);
        pull(page(MemoFragment.class).swipeRefreshLayout);
        waitFor(() -> app.getString(R.string.home_page_sync_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, greenMail.getReceivedMessages().length);
        waitFor(() -> v(R.id.tv_main_sync_tip).getVisibility() == View.GONE);

        DBManager.getDataDAO(app, USER).deleteData("1001_s");
        controller.pause().resume();
        waitFor(() -> DBManager.getDataDAO(app, USER).findDataById("1001_s") != null);
    }

    @Test
    public void indexNoticeDialog() throws Exception {
        FileUtils.saveStreamToFile(app.getAssets().open("background/background_default.jpg"), new File(apiDir, "notice/n.jpg"));
        FileUtils.saveContentToFile("{\"img\":\"notice/n.jpg\",\"url\":\"http://127.0.0.1/news\"}",
                new File(apiDir, "notice/" + app.getPackageName() + ".json"));
        start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.iv_dialog).performClick();
        assertFalse(dialog.isShowing());
        Intent web = started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news", web.getStringExtra("dataUrl"));
    }

    @Test
    public void scanResults() throws Exception {
        start();
        v(R.id.iv_favorite_scan_code).performClick();
        Intent scan = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", "http://127.0.0.1/a"));
        Intent preview = started();
        assertEquals(CodeScanPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a", preview.getStringExtra("dataUrl"));
        v(R.id.iv_favorite_scan_code).performClick();
        scan = started();
        shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 2));
        assertEquals(app.getString(R.string.collection_analysis_code_failure), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // a result for a fragment (its index in the high bits) reaches it with its own code
        Probe probe = new Probe();
        home().getChildFragmentManager().beginTransaction().add(probe, "probe").commitNow();
        Intent forProbe = new Intent("probe");
        probe.startActivityForResult(forProbe, 5);
        shadowOf(act).receiveResult(forProbe, 7, null);
        assertEquals(5, probe.code);
    }

    public static class Probe extends Fragment {
        int code;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            code = requestCode;
        }
    }
}
