package com.weldario.mark.app.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldario.app.note.adapter.CollectListViewAdapter;
import com.weldario.mark.app.R;
import com.weldario.mark.app.controller.CollectController;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.manager.UserManager;

/**
 * The saved links of one notebook (extra "DataInfo"), one tag (extra "tagName") or up to one
 * calendar time (extra "timeFromCalendar"). CollectController loads and pages them; this activity
 * holds the views and the select mode.
 */
public class CollectActivity extends BaseActivity {
    public TextView tv_main_title;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ListView main_listview;
    public View footer_list_more;
    public TextView tv_load_more;
    public ProgressBar pb_load_progress;
    public View rl_no_data_tip;
    public TextView tv_collect_no_tip, tv_collect_no_tip_login;
    public View ll_select_bar;
    public TextView iv_main_all_tag, iv_main_all_book, iv_main_all_delete;
    private TextView tv_collect_bubble;
    public CollectListViewAdapter collectListViewAdapter;

    public BaseDataInfo mDataInfo;
    public String mTagName;
    public long mTimeFromCalendar;
    public boolean isFromNotebook, isFromTag, isFromTime;
    /** Number of selected rows while in select mode. */
    public int selectCount;
    /** The filter's title, shown again when select mode ends. */
    private CharSequence filterTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_collect);
        mDataInfo = (BaseDataInfo) getIntent().getSerializableExtra("DataInfo");
        mTagName = getIntent().getStringExtra("tagName");
        mTimeFromCalendar = getIntent().getLongExtra("timeFromCalendar", 0);
        initView();
        baseController = new CollectController(this);
    }

    private void initView() {
        tv_main_title = (TextView) findViewById(R.id.tv_main_title);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        main_listview = (ListView) findViewById(R.id.main_listview);
        rl_no_data_tip = findViewById(R.id.rl_no_data_tip);
        tv_collect_no_tip = (TextView) findViewById(R.id.tv_collect_no_tip);
        tv_collect_no_tip_login = (TextView) findViewById(R.id.tv_collect_no_tip_login);
        ll_select_bar = findViewById(R.id.ll_select_bar);
        iv_main_all_tag = (TextView) findViewById(R.id.iv_main_all_tag);
        iv_main_all_book = (TextView) findViewById(R.id.iv_main_all_book);
        iv_main_all_delete = (TextView) findViewById(R.id.iv_main_all_delete);
        tv_collect_bubble = (TextView) findViewById(R.id.tv_collect_bubble);
        tv_collect_bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
        // The footer row sits at index getCount(), so it is the "one row past the data" that
        // the controller's scroll check waits for.
        footer_list_more = getLayoutInflater().inflate(R.layout.footer_collect_list, main_listview, false);
        tv_load_more = (TextView) footer_list_more.findViewById(R.id.tv_load_more);
        pb_load_progress = (ProgressBar) footer_list_more.findViewById(R.id.pb_load_progress);
        main_listview.addFooterView(footer_list_more, null, false);
        CollectListViewAdapter.isSelectModel = false;
        collectListViewAdapter = new CollectListViewAdapter(this);
        main_listview.setAdapter(collectListViewAdapter);
    }

    /** A user who is not the device-id user has logged in. */
    public boolean isLogin() {
        return UserManager.getInstance().getUserInfo() != null && !UserManager.getInstance().isDidUser();
    }

    /** Shows the long-press hint once, the first time the list has entries. */
    public void setBubble() {
        if (!CommUtils.getPreferenceBoolean("collectListBubble", false)) {
            CommUtils.savePreference("collectListBubble", true);
            tv_collect_bubble.setVisibility(View.VISIBLE);
        }
    }

    /** After a refresh: tells whether entries are still waiting to be synced. */
    public void checkNoteSync() {
        int count = UserManager.getInstance().getUnSyncCount();
        CommUtils.showToast(count == 0 ? getString(R.string.collect_synced)
                : getString(R.string.collect_unsynced, count));
    }

    /** Enters select mode with the long-pressed row selected. */
    public void showLongClickListAdapter(int position) {
        if (position >= collectListViewAdapter.getCount()) {
            return;
        }
        filterTitle = tv_main_title.getText();
        CollectListViewAdapter.isSelectModel = true;
        collectListViewAdapter.getIsSelected().put(position, true);
        selectCount = 1;
        ll_select_bar.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setEnabled(false);
        showSelectTitleCount();
        collectListViewAdapter.notifyDataSetChanged();
    }

    public void showSelectTitleCount() {
        tv_main_title.setText(getString(R.string.collect_select_count, selectCount));
    }

    /** Leaves select mode: no row selected, the bar hidden, the filter's title back. */
    public void exitSelectModel() {
        CollectListViewAdapter.isSelectModel = false;
        for (Integer position : collectListViewAdapter.getIsSelected().keySet()) {
            collectListViewAdapter.getIsSelected().put(position, false);
        }
        selectCount = 0;
        ll_select_bar.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(true);
        if (filterTitle != null) {
            tv_main_title.setText(filterTitle);
        }
        collectListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (CollectListViewAdapter.isSelectModel) {
            exitSelectModel();
        } else {
            super.onBackPressed();
        }
    }
}
