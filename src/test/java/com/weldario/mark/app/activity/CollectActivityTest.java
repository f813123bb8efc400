/*
 * Drives CollectActivity under Robolectric against the per-user database. Each test seeds saved
 * links through the DAOs, opens the screen by its intent action with one filter extra and waits
 * for the list to fill. It then checks titles, ids, paging and the select bar, and in the last
 * test the mail sync that a pull starts, using GreenMail. Links are named "1006_" plus their time
 * in ms, and the list shows them newest first, so expected id lists are built from times in
 * falling order.
 */
package com.weldario.mark.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.icegreen.greenmail.util.GreenMail;
import com.weldario.app.note.activity.InfoAddNoteBookActivity;
import com.weldario.app.note.activity.InfoAddTagActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.fragment.MainFragment;
import com.weldario.app.unit.connection.DataCheckConnectionNote;
import com.weldario.mark.LocalMail;
import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.SyncManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.DataService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {
    private static final String USER = "u7";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // userid is set to USER, the same id link() opens its DAOs with. The email and password
        // match the GreenMail account made in the last test.
        CommUtils.savePreference("userid", USER);
        CommUtils.savePreference("email", "me@mark.test");
        CommUtils.savePreference("password", "pw");
    }

    /** A saved link created at time (ms), in the favorites notebook. */
    private void link(long time, String tag, int locked) {
        DbDataInfo info = new DbDataInfo();
        // The id is the category plus the time: time 3000 gives 1006_3000, which links() rebuilds
        // for the expected lists.
        info.dataId = "1006_" + time;
        info.dataCategory = "1006";
        info.notebookId = "1010_1470585600008";
        info.createTime = info.updateTime = time;
        // A value of 1 here is what the notebook-password check in the first test filters on.
        info.isLocked = locked;
        DBManager.getDataDAO(context, USER).addData(info);
        if (tag != null) {
            DBManager.getDataTagDAO(context, USER).addData(info.dataId, tag);
        }
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for up to 20 s. Each round sleeps 20 ms of real time so background threads can
        // run, and advances the main looper 20 ms so posted UI work runs too.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Starts the screen by its action and waits for the first page. */
    private CollectActivity start(String extra, Serializable value) throws Exception {
        // setPackage limits resolution to this app, and the assertion below proves that the
        // manifest maps the action to CollectActivity.
        Intent intent = new Intent("com.weldario.app.CollectionList").setPackage(context.getPackageName());
        intent.putExtra(extra, value);
        assertEquals(CollectActivity.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup takes the screen through create, start and resume.
        CollectActivity activity = Robolectric.buildActivity(CollectActivity.class, intent).setup().get();
        // An empty result only sets the footer text while a nonempty one fills the adapter, so
        // waiting for either one covers both cases.
        waitFor(() -> activity.tv_load_more.length() > 0 || activity.collectListViewAdapter.getCount() > 0);
        return activity;
    }

    private static ArrayList<String> ids(CollectActivity activity) {
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < activity.collectListViewAdapter.getCount(); i++) {
            // Positions follow the adapter, so the list comes out in display order.
            ids.add(((BaseDataInfo) activity.collectListViewAdapter.getDataInfo(i)).dataId);
        }
        return ids;
    }

    private static ArrayList<String> links(long... times) {
        ArrayList<String> ids = new ArrayList<String>();
        for (long time : times) {
            ids.add("1006_" + time);
        }
        return ids;
    }

    private static String title(CollectActivity activity) {
        return activity.tv_main_title.getText().toString();
    }

    @Test
    public void eachFilterShowsItsTitleAndLinksAndAnEmptyOneTheTip() throws Exception {
        // Four links: three tagged red and one blue, with only 4000 locked.
        link(1000, "red", 0);
        link(2000, "blue", 0);
        link(3000, "red", 0);
        link(4000, "red", 1);
        NoteBookInfo book = new NoteBookInfo();
        book.dataId = book.bookId = "1010_1470585600008";
        book.bookname = "Links";
        CollectActivity activity = start("DataInfo", book);
        assertEquals("Links", title(activity));
        // The notebook filter shows all four, newest first, whatever their tag or lock.
        assertEquals(links(4000, 3000, 2000, 1000), ids(activity));
        activity = start("tagName", "red");
        assertEquals("red", title(activity));
        assertEquals(links(4000, 3000, 1000), ids(activity));
        // The time filter keeps links created up to 2500 ms: 2000 and 1000 stay, but 3000 and 4000
        // do not, though all four fall on the same date.
        activity = start("timeFromCalendar", 2500L);
        assertEquals(CommUtils.formatDate(2500L, "yyyy-MM-dd"), title(activity));
        assertEquals(links(2000, 1000), ids(activity));
        // With a notebook password set, links in locked notebooks stay out of tag and time lists.
        CommUtils.savePreference("notebookPassword", "1234");
        // 4000, the link saved with locked 1, drops out of the red list.
        assertEquals(links(3000, 1000), ids(start("tagName", "red")));

        // No link carries green, which drives the screen into its empty state.
        activity = start("tagName", "green");
        assertEquals(View.VISIBLE, activity.rl_no_data_tip.getVisibility());
        assertEquals(View.VISIBLE, activity.tv_collect_no_tip.getVisibility());
        assertEquals(View.GONE, activity.tv_collect_no_tip_login.getVisibility());
        assertEquals(context.getString(R.string.no_more_data), activity.tv_load_more.getText().toString());
        // The device-id user is offered the login instead.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, USER);
        activity = start("tagName", "green");
        assertEquals(View.GONE, activity.tv_collect_no_tip.getVisibility());
        assertEquals(View.VISIBLE, activity.tv_collect_no_tip_login.getVisibility());
    }

    @Test
    public void aFullPageLoadsTheNextAtTheEndAndAShortOneEndsPaging() throws Exception {
        // 1143 links with times 1 to 1143 ms, all before the 5000 ms time filter. That gives one
        // page of 1140 plus a short page of 3.
        for (long time = 1; time <= 1143; time++) {
            link(time, null, 0);
        }
        CollectActivity activity = start("timeFromCalendar", 5000L);
        assertEquals(1140, activity.collectListViewAdapter.getCount());
        // An empty footer after a full page means more may follow.
        assertEquals("", activity.tv_load_more.getText().toString());
        // Scrolled to the footer, the list comes to rest.
        ListView list = activity.main_listview;
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // First visible 1137 plus 4 visible reaches position 1140, the footer after the 1140
        // items, out of 1141 rows in all.
        scroll.onScroll(list, 1137, 4, 1141);
        // Loading starts only when scrolling goes idle with the footer in view.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(context.getString(R.string.loading_data), activity.tv_load_more.getText().toString());
        waitFor(() -> activity.collectListViewAdapter.getCount() == 1143);
        // Position 1142 is the last and oldest link, time 1. Since 3 < 1140 marks the end, the
        // footer reads no more data.
        assertEquals("1006_1", ids(activity).get(1142));
        assertEquals(context.getString(R.string.no_more_data), activity.tv_load_more.getText().toString());
    }

    @Test
    public void tapOpensTheEntryAndSelectModeTagsMovesAndDeletes() throws Exception {
        link(1000, "red", 0);
        link(2000, "red", 0);
        link(3000, "red", 0);
        CollectActivity activity = start("tagName", "red");
        ListView list = activity.main_listview;
        // Position 0 is the newest link, 1006_3000, and the viewer gets it plus the whole list in
        // display order.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteViewFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1006_3000", opened.getStringExtra("dataId"));
        assertEquals(links(3000, 2000, 1000), opened.getStringArrayListExtra("dataIds"));

        // A long press at position 1 enters select mode with 1006_2000 already selected, as the
        // count of 2 after the next tap shows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals(View.VISIBLE, activity.ll_select_bar.getVisibility());
        list.performItemClick(null, 2, 2);
        assertEquals("2 selected", title(activity));
        activity.iv_main_all_tag.performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoAddTagActivity.class.getName(), opened.getComponent().getClassName());
        // With several items selected, the tag screen gets more=true and the ids in display order.
        assertTrue(opened.getBooleanExtra("more", false));
        assertEquals(links(2000, 1000), opened.getStringArrayListExtra("ids"));
        // Tapping a selected row again deselects it.
        list.performItemClick(null, 2, 2);
        assertEquals("1 selected", title(activity));
        activity.iv_main_all_book.performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoAddNoteBookActivity.class.getName(), opened.getComponent().getClassName());
        // The move button works on the single selected item, 1006_2000 here.
        assertEquals("1006_2000", ((BaseDataInfo) opened.getSerializableExtra("basedatainfo")).dataId);
        // Deselecting the last item leaves none selected, so the tag button opens nothing and only
        // shows the list_select_one toast.
        list.performItemClick(null, 1, 1);
        activity.iv_main_all_tag.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.list_select_one), ShadowToast.getTextOfLatestToast());

        // Selects 1006_3000 and 1006_1000 and leaves 1006_2000 alone.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        activity.iv_main_all_delete.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete these 2 entries?", shadowOf(dialog).getTitle().toString());
        // Confirming removes both links from the database and from the list, ends select mode and
        // restores the filter's title.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.collectListViewAdapter.getCount() == 1);
        assertEquals(links(2000), ids(activity));
        assertNull(DataManager.getDbDataInfoById("1006_3000"));
        assertNull(DataManager.getDbDataInfoById("1006_1000"));
        assertEquals(View.GONE, activity.ll_select_bar.getVisibility());
        assertEquals("red", title(activity));
    }

    @Test
    public void pullToRefreshSyncsThroughTheServiceAndReloads() throws Exception {
        // Starts GreenMail with the app's SMTP and IMAP ports pointed at it; the finally block
        // stops it, so a failing test frees it too.
        GreenMail greenMail = LocalMail.start();
        try {
            greenMail.setUser("me@mark.test", "me@mark.test", "pw");
            link(1000, "red", 0);
            CollectActivity activity = start("tagName", "red");
            // 1006_2000 is added after the first load, so it only shows once the pull reloads the
            // list.
            link(2000, "red", 0);
            // Marks 1006_2000 for USER's sync; the message that arrives at GreenMail below is this
            // item.
            SyncManager.setSyncData("2001", USER, DataManager.getDbDataInfoById("1006_2000"));
            // The main screen's connection, bound to the service as the system would.
            MainFragment.dataConnection = new DataCheckConnectionNote(UserManager.getInstance().getUserInfo(), null);
            MainFragment.dataConnection.onServiceConnected(null,
                    Robolectric.buildService(DataService.class).create().get().onBind(new Intent()));
            // A pull: the layout spins, then calls its listener when its (undrawn) animation ends.
            activity.swipeRefreshLayout.setRefreshing(true);
            // mListener is the private SwipeRefreshLayout field that holds the activity's refresh
            // listener. If the support library renamed it, this line would throw
            // NoSuchFieldException.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefreshLayout)).onRefresh();
            // Waits for both the second link and the end of the spinner, so the reload has
            // finished and not just started.
            waitFor(() -> activity.collectListViewAdapter.getCount() == 2 && !activity.swipeRefreshLayout.isRefreshing());
            waitFor(() -> greenMail.getReceivedMessages().length == 1);
            // The subject of the sent message is the data id, which is the name
            // CacheManager.extractMailToCache looks for, as subject plus .json, on the receiving
            // side.
            assertEquals("1006_2000", greenMail.getReceivedMessages()[0].getSubject());
        } finally {
            greenMail.stop();
        }
    }
}
