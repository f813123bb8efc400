/*
 * Shows the shortcut list and keeps it current. Each time the page resumes, and on each
 * pull-to-refresh, loadData fetches NoteManager.getShortcutList() on a background task and posts
 * it as a GET_SHORTCUTS message. processMainHandleMessage receives that message, hands the list to
 * the adapter and, when the list is empty, asks the main fragment to clear this page. mainFragment
 * (from setFragment) also hears when a drag starts. The handler path uses mainShortCutAdapter
 * without a null check, so it relies on onViewCreated having run first.
 */
package com.weldario.app.note.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldario.app.note.adapter.MainShortCutAdapter;
import com.weldario.app.unit.view.rvtouchhelper.SimpleItemTouchHelperCallback;
import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NoteManager;

import java.util.ArrayList;

/**
 * The main screen's shortcut page: the notes NoteManager lists as shortcuts. Pull-to-refresh
 * reloads and tells the listener; when no shortcut is left the main fragment lays out its pages
 * again without this one.
 */
public class ShortCutFragment extends BaseFragment {
    /**
     * Marks the shortcut-list result among the messages processMainHandleMessage receives.
     */
    private static final int GET_SHORTCUTS = 10301;

    public SwipeRefreshLayout swipeRefreshLayout;
    public MainShortCutAdapter mainShortCutAdapter;
    /**
     * May stay null; drag starts and an empty list are then ignored.
     */
    private MainFragment mainFragment;
    private OnRefreshListener onRefreshListener;

    public interface OnRefreshListener {
        void onRefreshShortCut();
    }

    public void setFragment(MainFragment main) {
        mainFragment = main;
    }

    public void setOnRefreshListener(OnRefreshListener callback) {
        onRefreshListener = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collect, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv_container);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starting a drag puts the main fragment's top bar into editing mode.
        mainShortCutAdapter = new MainShortCutAdapter(getActivity(), new MainShortCutAdapter.OnDragListener() {
            @Override
            public void onDragStart() {
                if (mainFragment != null) {
                    mainFragment.setEditingTopUI(true);
                }
            }
        });
        rv.setAdapter(mainShortCutAdapter);
        // The callback takes an ItemTouchHelperAdapter, so the adapter must implement it; this
        // enables long-press reordering.
        new ItemTouchHelper(new SimpleItemTouchHelperCallback(mainShortCutAdapter)).attachToRecyclerView(rv);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once because loadData only starts a background task and
                // does not wait for it.
                swipeRefreshLayout.setRefreshing(false);
                loadData();
                if (onRefreshListener != null) {
                    onRefreshListener.onRefreshShortCut();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on other screens show up on return.
        loadData();
    }

    private void loadData() {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the calling thread; the list comes back through the handler message,
                // not as a return value.
                sendMainHandlerMessage(GET_SHORTCUTS, NoteManager.getShortcutList());
            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        if (msg.what == GET_SHORTCUTS) {
            // msg.obj is the list posted by loadData for this message code.
            ArrayList<NoteDataInfo> list = (ArrayList<NoteDataInfo>) msg.obj;
            mainShortCutAdapter.setData(list);
            // Once no shortcut is left, the main fragment is told to remove this page.
            if (list.isEmpty() && mainFragment != null) {
                mainFragment.clearFragment();
            }
        }
    }

    /**
     * Nothing to do when this page becomes the selected one.
     */
    @Override
    public void onSelected() {
    }
}
