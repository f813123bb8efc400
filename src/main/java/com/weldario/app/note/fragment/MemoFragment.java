/*
 * Loads the note notebooks on a worker thread and hands them to the main handler as GET_ALL_DATA,
 * where they refill mDataInfoList and the grid. The adapter is given that same list, so the
 * positions it reports, even after drags, index mDataInfoList directly. Deleting a notebook runs
 * through the dialog, then a fetch of its entries, then DELETE_NOTES on the main handler, which
 * trashes the entries, deletes the notebook and reloads. The adapter's move mode is passed on to
 * mainFragment's editing bar.
 */
package com.weldario.app.note.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.app.note.adapter.NotebookCollectAdapter;
import com.weldario.app.unit.view.rvtouchhelper.SimpleItemTouchHelperCallback;
import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.FavoriteManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.TrashManager;

import java.util.ArrayList;

/**
 * The main screen's page of note notebooks (ntype ""): a grid (2 or 3 columns by "main_style")
 * where a notebook opens NotebookActivity, a drag reorders them, and pull-to-refresh reloads
 * and tells the listener (which starts a pull and sync).
 */
public class MemoFragment extends BaseFragment {
    /**
     * Message codes this fragment posts to its own main handler.
     */
    private static final int GET_ALL_DATA = 10201;
    private static final int DELETE_NOTES = 10202;

    public SwipeRefreshLayout swipeRefreshLayout;
    public NotebookCollectAdapter mAdapter;
    private MainFragment mainFragment;
    private OnRefreshListener onRefreshListener;
    private final ArrayList<BaseDataInfo> mDataInfoList = new ArrayList<BaseDataInfo>();
    /**
     * The notebook picked for deletion, kept across the dialog and the asynchronous fetch that
     * follow.
     */
    private NoteBookInfo mOperateBook;

    public interface OnRefreshListener {
        void onRefreshStart();
    }

    public void setFragment(MainFragment main) {
        mainFragment = main;
    }

    public void setOnRefreshListener(OnRefreshListener callback) {
        onRefreshListener = callback;
    }

    /** Lets outside code reload this page. */
    public void onRefreshMemoListener() {
        // Reloads the grid only; unlike pull-to-refresh, it does not notify the refresh listener.
        loadData();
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
        // Any stored value other than 4 falls back to style 9: 4 gives two columns, 9 gives three.
        int style = CommUtils.getPreferenceInt("main_style", 4) == 4 ? 4 : 9;
        rv.setLayoutManager(new GridLayoutManager(getActivity(), style == 4 ? 2 : 3));
        // The same style value sets both the column count above and the adapter's item size, so
        // the two agree.
        mAdapter = new NotebookCollectAdapter(getActivity(), style);
        mAdapter.setOnItemListener(new NotebookCollectAdapter.OnItemListener() {
            @Override
            public void OnItemClick(View v, int position) {
                // The adapter shares mDataInfoList, so its position matches this list even after a
                // drag.
                openNotebook(mDataInfoList.get(position));
            }

            @Override
            public void NotifyMainChangeUI(boolean isEdit) {
                if (mainFragment != null) {
                    mainFragment.setEditingTopUI(isEdit);
                }
            }

            @Override
            public void OnItemDelete(View v, int position) {
                mOperateBook = (NoteBookInfo) mDataInfoList.get(position);
                // A notebook with isMain 1 is never offered for deletion; only a toast shows.
                if (mOperateBook.isMain == 1) {
                    ToastUtil.makeText(getActivity(), R.string.def_note_not_allow_del);
                } else {
                    confirmDelete();
                }
            }

            @Override
            public void OnItemEdit(View v, BaseDataInfo dataInfo) {
                openNotebook(dataInfo);
            }

            @Override
            public void UpdateListRank() {
                // Saves the order of the ntype "" notebooks as their ids in the order shown after
                // the drop.
                NotebookManager.asyncUpdateNotebookOrder("", mAdapter.getConvertedList());
            }
        });
        rv.setAdapter(mAdapter);
        new ItemTouchHelper(new SimpleItemTouchHelperCallback(mAdapter)).attachToRecyclerView(rv);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once; the reload and the listener's pull and sync carry
                // on without it.
                swipeRefreshLayout.setRefreshing(false);
                loadData();
                if (onRefreshListener != null) {
                    onRefreshListener.onRefreshStart();
                }
            }
        });
        loadData();
    }

    private void openNotebook(BaseDataInfo dataInfo) {
        Intent intent = new Intent(getActivity(), NotebookActivity.class);
        intent.putExtra("DataInfo", dataInfo);
        intent.putExtra("isNew", false);
        intent.putExtra("nType", "");
        startActivity(intent);
    }

    /** After the user agrees, the notebook's notes go to the trash and the notebook is deleted. */
    private void confirmDelete() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.q_notebook_note_del)
                .setMessage(R.string.notebook_del_collect_notice)
                .setPositiveButton(R.string.notebook_collect_del_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entries are fetched by bookId; the list arrives as msg[0] and goes
                        // to the main handler, and on failure nothing is deleted.
                        FavoriteManager.asyncGetDataByNoteBook(new ICallBack() {
                            @Override
                            public void onSuccess(Object... msg) {
                                sendMainHandlerMessage(DELETE_NOTES, msg[0]);
                            }

                            @Override
                            public void onFailed(Object... msg) {
                            }
                        }, mOperateBook.bookId, 0, Integer.MAX_VALUE);
                    }
                })
                .setNegativeButton(R.string.notebook_del_cancel, null)
                .show();
    }

    private void loadData() {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // A fresh copy is built on the worker thread, so the main handler owns the list it
                // receives.
                sendMainHandlerMessage(GET_ALL_DATA, new ArrayList<BaseDataInfo>(NotebookManager.getNoteBookList("")));
            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_ALL_DATA:
                // Refilled in place rather than replaced, because the adapter keeps a reference to
                // this very list.
                mDataInfoList.clear();
                mDataInfoList.addAll((ArrayList<BaseDataInfo>) msg.obj);
                mAdapter.setDataInfo(mDataInfoList);
                checkBubble(mDataInfoList);
                break;
            case DELETE_NOTES:
                ArrayList<BaseDataInfo> notes = (ArrayList<BaseDataInfo>) msg.obj;
                // The notebook is deleted even when it holds no entries; only a non-empty list is
                // sent to the trash.
                if (!notes.isEmpty()) {
                    TrashManager.asyncMoveToTrashBatchNew(notes);
                }
                NotebookManager.deleteNotebook(mOperateBook.dataId);
                // Reloading drops the deleted notebook from the grid.
                loadData();
                break;
        }
    }

    /**
     * Asks the main screen for the notes page's guide bubble: how to move notebooks once there
     * are two to move, else the theme button.
     */
    private void checkBubble(ArrayList<BaseDataInfo> list) {
        Intent intent = new Intent();
        intent.setAction("com.weldario.app.SHOW_MIAN_BUBBLE");
        // E.g. two notebooks send the extra "notebook" as true; one or none send "theme" as true.
        intent.putExtra(list.size() >= 2 ? "notebook" : "theme", true);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onSelected() {
    }
}
