/*
 * Exercises the main screen and the screens it opens under Robolectric. setUp saves a user with
 * mail credentials, starts a local GreenMail server and an ApiStubServer whose responses the tests
 * write as files under apiDir, points the api_url preference at it, binds DataService and creates
 * the main notebook. tearDown stops both servers. Each test seeds rows through book, entry and
 * link, calls start, then drives clicks, keys and lifecycle steps. Because much of the work
 * finishes off the main thread, waitFor polls a condition while idling the main looper.
 */
package com.weldario.mark.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.weldario.app.note.activity.CalendarListViewActivity;
import com.weldario.app.note.activity.InfoTagActivity;
import com.weldario.app.note.fragment.MemoFragment;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.AccountActivity;
import com.weldario.app.unit.activity.PlainActivity;
import com.weldario.app.unit.view.rvtouchhelper.SimpleItemTouchHelperCallback;
import com.weldario.mark.LocalMail;
import com.weldario.mark.app.R;
import com.weldario.mark.app.fragment.CollectFragment;
import com.weldario.mark.app.fragment.HomeFragment;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.SyncManager;
import com.weldario.mark.service.DataService;
import com.weldario.mark.stubs.ApiStubServer;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * USER is the logged-in user id saved in setUp, FAV the favorites notebook and MAIN the main
     * notebook created for every test.
     */
    private static final String USER = "u6", FAV = "1010_1470585600008", MAIN = "1010_1470585600000";
    private final Application app = RuntimeEnvironment.getApplication();
    private GreenMail greenMail;
    private ApiStubServer api;
    private File apiDir;
    /**
     * Kept so tests can pause, resume, stop and restart the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity act;

    @Before
    public void setUp() throws Exception {
        // Saved before the screen starts so it opens as this user, with mail credentials matching
        // the GreenMail account set just below.
        CommUtils.savePreference("userid", USER);
        CommUtils.savePreference("email", "me@mark.test");
        CommUtils.savePreference("password", "pw");
        greenMail = LocalMail.start();
        greenMail.setUser("me@mark.test", "me@mark.test", "pw");
        apiDir = new File(app.getCacheDir(), "api");
        api = new ApiStubServer(apiDir, 0);
        // The URL is read back from the running server rather than fixed, and the screen reaches
        // the API through this preference.
        CommUtils.savePreference("api_url", api.getUrl());
        // the host binds DataService for the screen
        DataService service = Robolectric.setupService(DataService.class);
        // Robolectric only completes bindService for a component that has a binder registered, so
        // the real service's binder is registered for DataService before the screen binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataService.class), service.onBind(null));
        // Main notebook with an empty type and isMain 1.
        book(MAIN, "", 1);
    }

    @After
    public void tearDown() {
        greenMail.stop();
        api.stop();
    }

    /** A notebook; the id's last digits are its creation time, so lists come oldest first. */
    private static void book(String id, String ntype, int isMain) {
        NoteBookInfo b = new NoteBookInfo();
        b.dataId = b.bookId = b.bookname = id;
        b.ntype = ntype;
        b.isMain = isMain;
        // substring(5) skips the four-character category and the underscore: "1010_1470585600008"
        // gives createTime 1470585600008.
        b.createTime = Long.parseLong(id.substring(5));
        DbDataInfo row = new DbDataInfo();
        // The notebook fills a generic data row, so it is written both to the notebook table and
        // to the data table.
        b.initDbDataInfo(row);
        DBManager.getNoteBookDAO(CommUtils.getContext(), USER).updateData(b);
        DBManager.getDataDAO(CommUtils.getContext(), USER).replaceData(row);
    }

    private static DbDataInfo entry(String id, String notebookId) {
        DbDataInfo row = new DbDataInfo();
        row.dataId = row.title = id;
        // The category is the id's first four characters, for example "1006" for "1006_a".
        row.dataCategory = id.substring(0, 4);
        row.notebookId = notebookId;
        row.content = "{\"url\":\"http://127.0.0.1/x\"}";
        // Stored under the current userid preference rather than USER, so entries made after the
        // user id changes belong to the new user.
        DBManager.getDataDAO(CommUtils.getContext(), CommUtils.getPreference("userid")).replaceData(row);
        return row;
    }

    private void start() {
        // setup runs create, start and resume; the idle then runs what those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        act = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 600 rounds of 25 ms, about 15 s. The condition is checked once more after the
        // loop, so a success on the last round still passes and a timeout fails with "timed out".
        for (int i = 0; i < 600 && !done.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("timed out", done.call());
    }

    private HomeFragment home() {
        // Assumes the home fragment is the activity's first fragment.
        return (HomeFragment) act.getSupportFragmentManager().getFragments().get(0);
    }

    private <T extends Fragment> T page(Class<T> type) {
        // Searches the home fragment's child pages; returns null if none is of the given type.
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

    /** The screen started last (Robolectric hands them out newest first); the rest are dropped. */
    private Intent started() {
        Intent last = shadowOf(act).getNextStartedActivity();
        // Drains the queue so an older start can't be read by a later check; returns null when
        // nothing was started.
        while (shadowOf(act).getNextStartedActivity() != null) {
        }
        return last;
    }

    private String opened(int id) throws Exception {
        Thread.sleep(510);// CommUtils.isCheckClickTime drops quick repeats
        v(id).performClick();
        // Peek waits without taking the intent off the queue, so started() still finds it.
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        // The regex drops everything up to the last dot, leaving the simple class name, for
        // example "SearchActivity".
        return started().getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private int bgWidth() {
        // The background bitmap's width tells which image was loaded: 96 for the copied
        // launcher_diary picture, 90 for the default.
        return ((android.graphics.drawable.BitmapDrawable) v(R.id.frag_main_bg).getBackground()).getBitmap().getWidth();
    }

    /** The user's pull gesture on a page. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
        // on it runs what a finished pull runs, without touch events.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    private static void ok() {
        // Confirms the latest alert dialog, then idles so work posted by the confirm runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void themes() throws Exception {
        // Two themes, t1 and t2, with zip paths relative to the API root, so the theme list serves
        // them.
        FileUtils.saveContentToFile("[{\"theme_id\":\"t1\",\"letter_paper\":\"DiaryOne\",\"zip_url\":\"z/d.zip\"},"
                + "{\"theme_id\":\"t2\",\"letter_paper\":\"PictureStoryOne\",\"zip_url\":\"z/p.zip\"}]", new File(apiDir, "theme/list.json"));
        new File(apiDir, "z").mkdirs();
        for (String name : new String[]{"d", "p"}) {
            // try-with-resources closes each zip, which writes its central directory, so the
            // archive is complete before the server hands it out.
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(apiDir, "z/" + name + ".zip")))) {
                zip.putNextEntry(new ZipEntry("info.json"));
                zip.write("{}".getBytes());
            }
        }
    }

    @Test
    public void homePagesTipAndBubble() throws Exception {
        // Two notes in the main notebook, of which only the second is queued through SyncManager,
        // so the tip reports 1 unsynced item.
        entry("1001_n1", MAIN);
        SyncManager.setSyncData("2002", USER, entry("1001_n2", MAIN));
        CommUtils.savePreference("shortcut_list", "1001_n1");
        // With "collect" saved, the screen opens on the third of three pages (index 2).
        CommUtils.savePreference("current_page", "collect");
        // An unread feedback count above zero is what the red point checked below depends on.
        CommUtils.savePreference("feedBackUnreadCount", 2);
        book(FAV, "favorite", 0);
        book("1010_2", "favorite", 0);
        entry("1006_a", FAV);
        File bg = new File(app.getFilesDir(), "bg.png");
        // A raw image copied to files/ and saved as main_background; a bitmap width of 96 rather
        // than 90 shows it replaced the default.
        FileUtils.saveStreamToFile(app.getResources().openRawResource(R.mipmap.launcher_diary), bg);
        CommUtils.savePreference("main_background", bg.getPath());
        start();
        assertEquals(96, bgWidth());
        ViewPager pager = (ViewPager) v(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(app.getString(R.string.title_collect2), text(R.id.tv_user_name));
        // On the collect page the add button is hidden and the scan button shown.
        assertEquals(View.GONE, v(R.id.multiple_actions).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.iv_favorite_scan_code).getVisibility());
        // The tip, the feedback point and the guide bubble appear only after background work, so
        // all three are awaited together.
        waitFor(() -> v(R.id.tv_main_sync_tip).isShown() && v(R.id.iv_feedback_red_point).isShown() && v(R.id.iv_collect_guide).isShown());
        assertEquals(app.getString(R.string.home_page_not_sync_and_pull, 1), text(R.id.tv_main_sync_tip));
        assertEquals(R.mipmap.pic_faces_normal, shadowOf(((ImageView) v(R.id.iv_user_head)).getDrawable()).getCreatedFromResId());
        pager.setCurrentItem(0);
        assertEquals(app.getString(R.string.my_shortcut), text(R.id.tv_user_name));
        // Switching to page 0 also saves "short" as the page to reopen.
        assertEquals("short", CommUtils.getPreference("current_page"));

        // With no active network, the pause and resume that follow make the tip switch to its
        // offline text, still counting 1.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        controller.pause().resume();
        waitFor(() -> app.getString(R.string.home_page_not_net_and_not_sync, 1).equals(text(R.id.tv_main_sync_tip)));
        // With the user id set to the device's own ANDROID_ID and one entry queued for that id,
        // the tip after resume shows its not-logged-in text with a count of 1.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        CommUtils.savePreference("userid", "dev1");
        SyncManager.setSyncData("2002", "dev1", entry("1001_n3", ""));
        controller.pause().resume();
        waitFor(() -> app.getString(R.string.home_page_not_login_and_not_sync, 1).equals(text(R.id.tv_main_sync_tip)));
    }

    @Test
    public void panelBackHomeKeyAndGesture() throws Exception {
        start();
        assertEquals(90, bgWidth());// assets/background/background_default.jpg
        // Opens the change-layout panel on the home fragment.
        v(R.id.iv_template).performClick();
        assertTrue(home().layoutMainTheme.getIsOpenChangeLayout());
        // The first back key closes the panel instead of going on toward exit.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(home().layoutMainTheme.getIsOpenChangeLayout());
        // The second back key only shows the exit hint and starts nothing.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(app.getString(R.string.next_exit_app), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // The third back key starts the launcher's home intent.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));

        // With isFirstIn cleared and a gesture saved, a "homekey" close-dialogs broadcast followed
        // by pause and resume starts the gesture check screen.
        YinjiApplication.isFirstIn = false;
        CommUtils.savePreference("gesture", "1235");
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        controller.pause().resume();
        assertTrue(started().getComponent().getClassName().endsWith("GestureVerifyActivity"));
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        // Needed so the diary theme button has a theme to download and unpack.
        themes();
        CommUtils.savePreference("current_page", "collect");
        start();
        v(R.id.iv_main_tag).performClick();
        assertEquals("com.weldario.app.CollectionList", started().getStringExtra("tag_click_intent_action"));
        v(R.id.iv_main_calendar).performClick();
        assertEquals("collect", started().getStringExtra("from"));
        assertEquals("SearchActivity", opened(R.id.iv_main_search));
        assertEquals("AccountActivity", opened(R.id.main_user));
        // Opening the account screen leaves the main activity in AccountActivity's static field.
        assertEquals(act, AccountActivity.activity);
        assertEquals("CollectionAssistantActivity", opened(R.id.iv_favorite));
        assertEquals("WallPagerActivity", opened(R.id.tv_chang_bg));
        assertEquals("ThemeSelectActivity", opened(R.id.iv_theme_more));
        v(R.id.iv_favorite_scan_code).performClick();
        // The scan button uses startActivityForResult, so its request code is checked rather than
        // the class name.
        assertEquals(10005, shadowOf(act).getNextStartedActivityForResult().requestCode);
        assertEquals("WebEditorActivity", opened(R.id.multiple_actions));
        assertEquals("WebTemplateEditActivity", opened(R.id.tv_theme_diary));
        // The t1 zip was fetched and unpacked under files/resource/theme/t1/DiaryOne before the
        // editor opened.
        assertTrue(new File(app.getFilesDir(), "resource/theme/t1/DiaryOne/info.json").isFile());
        assertEquals("PhotoMutiSelectActivity", opened(R.id.tv_theme_story));
    }

    /** A saved link in the favorites notebook, created at time, tagged tag. */
    private static void link(String id, long time, String tag) {
        DbDataInfo row = entry(id, FAV);
        // entry saves the row with no time set, so the time is applied and the row saved again
        // before the tag is added.
        row.createTime = time;
        DBManager.getDataDAO(CommUtils.getContext(), USER).replaceData(row);
        DBManager.getDataTagDAO(CommUtils.getContext(), USER).addData(id, tag);
    }

    /** Follows the started intent as the package manager resolves it: the ids the collection list shows. */
    private List<String> collectList(Activity from) throws Exception {
        Intent open = shadowOf(from).getNextStartedActivity();
        // The intent is checked through the package manager because it may name no class; it must
        // resolve to CollectActivity.
        assertEquals(CollectActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        CollectActivity list = Robolectric.buildActivity(CollectActivity.class, open).setup().get();
        // Uses tv_load_more getting any text as the sign that the list has finished loading.
        waitFor(() -> list.tv_load_more.length() > 0);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.collectListViewAdapter.getCount(); i++) {
            ids.add(((BaseDataInfo) list.collectListViewAdapter.getDataInfo(i)).dataId);
        }
        return ids;
    }

    /** The user picks a day in the date picker. */
    private static void pick(Activity calendar, int year, int month, int day) throws Exception {
        CalendarView view = (CalendarView) calendar.findViewById(R.id.cv_calendar);
        // CalendarView hands its work to a private mDelegate, which keeps the date listener in
        // mOnDateChangeListener; calling that listener stands for a tap on a day.
        Field delegate = CalendarView.class.getDeclaredField("mDelegate");
        delegate.setAccessible(true);
        Object picker = delegate.get(view);
        Field listener = picker.getClass().getDeclaredField("mOnDateChangeListener");
        listener.setAccessible(true);
        ((CalendarView.OnDateChangeListener) listener.get(picker)).onSelectedDayChange(view, year, month, day);
    }

    @Test
    public void tagsScreenListsTheFavoritesTagsAndOpensTheLinksOfOne() throws Exception {
        link("1006_w1", 1, "work");
        link("1006_w2", 2, "work");
        link("1006_r", 3, "read");
        // Its category is 1001, not 1006, so its tag "plan" is not expected in the list.
        link("1001_n", 4, "plan");// a note's
        link("1006_g", 5, "old");
        DbDataInfo gone = DBManager.getDataDAO(app, USER).findDataById("1006_g");
        // Marked deleted, so its tag "old" is not listed either; the list keeps "read" and "work".
        gone.isDeleted = 1;
        DBManager.getDataDAO(app, USER).replaceData(gone);
        CommUtils.savePreference("current_page", "collect");
        start();
        v(R.id.iv_main_tag).performClick();
        InfoTagActivity tags = Robolectric.buildActivity(InfoTagActivity.class, started()).setup().get();
        ListView list = (ListView) tags.findViewById(R.id.lv_tags);
        assertEquals(2, list.getCount());
        assertEquals("read", list.getItemAtPosition(0));
        assertEquals(View.GONE, tags.findViewById(R.id.tv_no_tag).getVisibility());
        // Row 1 is "work"; its two links come back newest first, w2 (time 2) before w1 (time 1).
        shadowOf(list).performItemClick(1);
        assertEquals(Arrays.asList("1006_w2", "1006_w1"), collectList(tags));
    }

    @Test
    public void calendarListsTheLinksUpToThePickedDay() throws Exception {
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 5, 23, 59, 59);
        // 23:59:59.500, so adding 500 ms lands exactly on the next day's midnight.
        day.set(Calendar.MILLISECOND, 500);
        link("1006_a", day.getTimeInMillis(), "t");
        link("1006_b", day.getTimeInMillis() + 500, "t");// the next day's first moment
        CommUtils.savePreference("current_page", "collect");
        start();
        v(R.id.iv_main_calendar).performClick();
        CalendarListViewActivity calendar = Robolectric.buildActivity(CalendarListViewActivity.class, started()).setup().get();
        ((CalendarView) calendar.findViewById(R.id.cv_calendar)).setDate(day.getTimeInMillis());// a month scroll
        // Changing the shown date does not open a list; only a picked day does.
        assertNull(shadowOf(calendar).getNextStartedActivity());
        pick(calendar, 2026, Calendar.MARCH, 5);
        // Only the link made before midnight falls within the picked day.
        assertEquals(Arrays.asList("1006_a"), collectList(calendar));
        // opened from the notes page, a picked day opens the notes list
        calendar = Robolectric.buildActivity(CalendarListViewActivity.class).setup().get();
        pick(calendar, 2026, Calendar.MARCH, 5);
        assertEquals(PlainActivity.class.getName(),
                app.getPackageManager().resolveActivity(shadowOf(calendar).getNextStartedActivity(), 0).activityInfo.name);
    }

    @Test
    public void longPressOffersLauncherShortcut() throws Exception {
        // The themes give the diary button theme t1 for its shortcut.
        themes();
        start();
        v(R.id.multiple_actions).performLongClick();
        ok();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The shortcut is the last broadcast sent after the dialog is confirmed.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(app.getString(R.string.shortcut_name_add_note), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("com.weldario.app.EDITNOTE", ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getAction());
        Dialog first = ShadowAlertDialog.getLatestAlertDialog();
        v(R.id.tv_theme_diary).performLongClick();
        // The second dialog may appear only after background work, so the wait is for a dialog
        // other than the first.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        ok();
        shortcut = sent.get(sent.size() - 1);
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.weldario.app.EDITTHEME", target.getAction());
        assertEquals("t1", target.getStringExtra("baseThemeName"));
        assertTrue(((Intent.ShortcutIconResource) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName.endsWith("launcher_diary"));
    }

    @Test
    public void favoriteNotebooksGrid() throws Exception {
        // With main_style 9 saved, the collect grid is expected to use three columns.
        CommUtils.savePreference("main_style", 9);
        CommUtils.savePreference("current_page", "collect");
        book("1010_2", "favorite", 0);
        book(FAV, "favorite", 0);
        // The only entry sits in 1010_2, the notebook deleted later.
        entry("1006_a", "1010_2");
        start();
        CollectFragment collect = page(CollectFragment.class);
        RecyclerView rv = (RecyclerView) collect.getView().findViewById(R.id.rv_container);
        waitFor(() -> rv.getAdapter().getItemCount() == 3 && rv.findViewHolderForAdapterPosition(1) != null);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // Item 0 is 1010_2, since book lists oldest first and its createTime 2 is less than FAV's.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = started();
        assertEquals("com.weldario.app.CollectionList", open.getAction());
        assertEquals("1010_2", ((NoteBookInfo) open.getSerializableExtra("DataInfo")).bookId);

        // the host's drag: item 0 held and dropped on item 1
        SimpleItemTouchHelperCallback drag = new SimpleItemTouchHelperCallback(collect.mAdapter);
        drag.onSelectedChanged(rv.findViewHolderForAdapterPosition(0), ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1));
        drag.clearView(rv, rv.findViewHolderForAdapterPosition(1));
        assertTrue(home().isNotebookMoving);
        // The reorder is saved in the background; the stored favorites list must end up with FAV
        // first.
        waitFor(() -> NotebookManager.getNoteBookList("favorite").get(0).bookId.equals(FAV));
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_edit).performClick();
        assertTrue(started().getComponent().getClassName().endsWith("NotebookActivity"));
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        // After the move item 0 is FAV, whose delete is refused with a toast instead of a dialog.
        assertEquals(app.getString(R.string.def_collect_not_allow_del), ShadowToast.getTextOfLatestToast());
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_delete).performClick();
        ok();
        // Confirming the delete of 1010_2 removes its notebook row and marks its entry deleted,
        // leaving one grid item.
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && DBManager.getDataDAO(app, USER).findDataById("1006_a").isDeleted == 1);
        assertNull(DBManager.getNoteBookDAO(app, USER).findDataById("1010_2"));
        // Back ends the moving mode that the drag turned on.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(home().isNotebookMoving);

        book("1010_3", "favorite", 0);
        // A notebook added straight to the database shows up only after a pull.
        pull(collect.mSwipeRefresh);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
    }

    @Test
    public void pullToRefreshSyncsAndResumePulls() throws Exception {
        // One note queued, so the tip is shown until a sync clears it.
        SyncManager.setSyncData("2001", USER, entry("1001_s", MAIN));
        start();
        ViewPager pager = (ViewPager) v(R.id.view_pager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        waitFor(() -> v(R.id.tv_main_sync_tip).isShown());
        // The pull syncs; GreenMail receiving one message shows the sync sent mail through the
        // local server.
        pull(page(MemoFragment.class).swipeRefreshLayout);
        waitFor(() -> app.getString(R.string.home_page_sync_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, greenMail.getReceivedMessages().length);
        waitFor(() -> !v(R.id.tv_main_sync_tip).isShown());
        // the notes page lists one notebook: its guide bubble points at the theme button
        assertEquals(R.mipmap.pic_bubble_theme_icon, shadowOf(((ImageView) v(R.id.iv_collect_guide)).getDrawable()).getCreatedFromResId());

        // left and come back to, the screen still hears the next sync's result
        SyncManager.setSyncData("2001", USER, entry("1001_t", MAIN));
        controller.pause().stop().restart().start().resume();
        // Clears the first toast so the next wait can't pass on the old success message.
        ShadowToast.reset();
        pull(page(MemoFragment.class).swipeRefreshLayout);
        waitFor(() -> app.getString(R.string.home_page_sync_success).equals(ShadowToast.getTextOfLatestToast()));
        // A second mail and toast after stop and restart show the sync result still reaches the
        // screen.
        assertEquals(2, greenMail.getReceivedMessages().length);

        DBManager.getDataDAO(app, USER).deleteData("1001_s");
        controller.pause().resume();
        // Resume pulls from the server, bringing back the row deleted locally.
        waitFor(() -> DBManager.getDataDAO(app, USER).findDataById("1001_s") != null);
    }

    @Test
    public void indexNoticeDialog() throws Exception {
        FileUtils.saveStreamToFile(app.getAssets().open("background/background_default.jpg"), new File(apiDir, "notice/n.jpg"));
        // The notice is looked up under notice/<package name>.json and points to the image and the
        // link it opens.
        FileUtils.saveContentToFile("{\"img\":\"notice/n.jpg\",\"url\":\"http://127.0.0.1/news\"}",
                new File(apiDir, "notice/" + app.getPackageName() + ".json"));
        start();
        // The dialog shows only after the notice and its image are fetched.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((ImageView) dialog.findViewById(R.id.iv_dialog)).getDrawable() != null);
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        // Shown again so that a tap on the image can be checked separately from the close button.
        dialog.show();
        dialog.findViewById(R.id.iv_dialog).performClick();
        assertFalse(dialog.isShowing());
        Intent web = started();
        assertTrue(web.getComponent().getClassName().endsWith("WebViewActivity"));
        assertEquals("http://127.0.0.1/news", web.getStringExtra("dataUrl"));
    }

    @Test
    public void scanResults() throws Exception {
        start();
        v(R.id.iv_favorite_scan_code).performClick();
        Intent scan = started();
        // Type 1 with a URL opens the preview screen for that URL.
        shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", "http://127.0.0.1/a"));
        Intent preview = started();
        assertTrue(preview.getComponent().getClassName().endsWith("CodeScanPreviewActivity"));
        assertEquals("http://127.0.0.1/a", preview.getStringExtra("dataUrl"));
        // Type 2 only shows the failure toast and starts nothing.
        shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 2));
        assertEquals(app.getString(R.string.collection_analysis_code_failure), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // a fragment's result (its index in the high bits) reaches it with its own code
        Probe probe = new Probe();
        // commitNow attaches the probe at once, so it can start an activity for a result straight
        // away.
        home().getChildFragmentManager().beginTransaction().add(probe, "probe").commitNow();
        Intent forProbe = new Intent("probe");
        probe.startActivityForResult(forProbe, 5);
        // The result is sent to the activity, which must pass it on to the probe with request code
        // 5 restored.
        shadowOf(act).receiveResult(forProbe, 7, null);
        assertEquals(5, probe.code);
    }

    /**
     * Public and static, as fragments need for the framework to create them; it records the
     * request code it is handed.
     */
    public static class Probe extends Fragment {
        int code;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            code = requestCode;
        }
    }
}
