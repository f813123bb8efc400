/*
 * Shows the user's favorite notebooks in a swipe-refreshable grid and handles opening, reordering
 * and deleting them. Every load goes through initData, whose async result is posted as
 * GET_ALL_DATA_INIT to the main handler; that case refills mDataInfoList and hands it to the
 * adapter. Refresh, resume and delete all end by calling initData again. Deleting is a chain:
 * OnItemDelete stores the notebook in mOperateDataInfo, delete() asks for confirmation and fetches
 * its notes, and the GET_ALL_NOTES case trashes those notes and removes the notebook. The grid's
 * column count follows the "main_style" preference, which is read on creation and re-applied in
 * onResume.
 */
package com.weldario.mark.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.app.note.adapter.NotebookCollectAdapter;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.DoPullDataReceiver;
import com.weldario.app.unit.compoment.DoSyncDataReceiver;
import com.weldario.app.unit.view.rvtouchhelper.SimpleItemTouchHelperCallback;
import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.FavoriteManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.TrashManager;

import java.util.ArrayList;

public class CollectFragment extends BaseFragment {

    /**
     * Message codes posted through sendMainHandlerMessage or mainHandler, so the follow-up work
     * runs in processMainHandleMessage rather than inside the async callback that posts them.
     */
    private static final int GET_ALL_DATA_INIT      =   10112;
	private static final int REFRESH_OK             =   10046;
	private static final int GET_ALL_NOTES          =   10004;
	private static final int PAGE_ON_RESUME         =   1104;
	private static final int GET_NOTES_FAILED       =   1105;
    private FragmentActivity mActivity;
    public  SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView rv_container;
    public NotebookCollectAdapter mAdapter;
    int mCount = 0;
    private GridLayoutManager mLayoutManager;
    private ItemTouchHelper mItemTouchHelper;
    private HomeFragment mainFragment;
    private OnRefreshListener onRefreshListener;
    /**
     * Notebook picked for deletion in OnItemDelete; delete() and the GET_ALL_NOTES case read its
     * dataId later, so it must stay set until that chain ends.
     */
    private BaseDataInfo mOperateDataInfo;

    public void setFragment(HomeFragment main){
        mainFragment = main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collect, container, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        mapping(view);
        initListView();
        initListener();
        initCheckHasFavorite();
        initData();
	}
	
    private void mapping(View view){
    	mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		rv_container = (RecyclerView) view.findViewById(R.id.rv_container);
    }

	private void initListView() {
	    // Returning true while a refresh is running consumes every touch, so no item can be
	    // clicked or dragged until REFRESH_OK stops the spinner.
	    rv_container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mSwipeRefresh.isRefreshing();
			}
		});
		mSwipeRefresh.setColorSchemeResources(R.color.deep_grey, R.color.deep_grey, R.color.deep_grey, R.color.deep_grey);
		rv_container.setHasFixedSize(true);
		// Style 4, which is also the default when the preference is absent, gives a two-column
		// grid with adapter style 4; any other value gives three columns with style 9. onResume
		// applies the same mapping when the style changes.
		int type = CommUtils.getPreferenceInt("main_style", 4);
		if (type == 4) {
			mLayoutManager = new GridLayoutManager(mActivity, 2);
			rv_container.setLayoutManager(mLayoutManager);
			mAdapter = new NotebookCollectAdapter(mActivity, 4);
		} else {
			mLayoutManager = new GridLayoutManager(mActivity, 3);
			rv_container.setLayoutManager(mLayoutManager);
			mAdapter = new NotebookCollectAdapter(mActivity, 9);
		}
		mAdapter.setOnItemListener(new NotebookCollectAdapter.OnItemListener() {
            @Override
			public void OnItemClick(View v, int position) {
				// position is the adapter position and indexes mDataInfoList directly, which works
				// because the adapter is given that same list in setAdapterData.
				BaseDataInfo dataInfo = mDataInfoList.get(position);
				Intent intent = new Intent();
				intent.setAction("com.weldario.app.CollectionList");
				intent.setPackage(mActivity.getPackageName());
				intent.putExtra("DataInfo", dataInfo);
				mActivity.startActivity(intent);
			}

			@Override
			public void NotifyMainChangeUI(boolean isEdit) {
				// The stored HomeFragment is used only when it is set and no refresh is running;
				// otherwise the parent fragment is cast to HomeFragment and used instead.
				if (mainFragment != null && !mSwipeRefresh.isRefreshing()) {
					mainFragment.setEditingTopUI(isEdit);
				} else {
					((HomeFragment)getParentFragment()).setEditingTopUI(isEdit);
				}
			}

			@Override
			public void OnItemDelete(View v, int position) {
				if (mDataInfoList != null && mDataInfoList.size() > 0){
					mOperateDataInfo = mDataInfoList.get(position);
					// A notebook with isMain equal to 1, or whose bookId is the favorite notebook
					// id, cannot be deleted and only shows a toast; any other notebook opens the
					// confirmation dialog.
					if (((NoteBookInfo)mOperateDataInfo).isMain == 1 || ((NoteBookInfo)mOperateDataInfo).bookId.equals
								(FavoriteManager.FAVORITE_NOTEBOOK_ID)) {
						ToastUtil.makeText(getActivity(), R.string.def_collect_not_allow_del);
					} else {
						delete();
					}
				}
			}

            @Override
            public void OnItemEdit(View v, BaseDataInfo dataInfo) {
                if(mDataInfoList !=null && mDataInfoList.size()>0){
                    //跳转到笔记本下笔记列表
                    Intent intent = new Intent(getActivity(), NotebookActivity.class);
                    intent.putExtra("DataInfo", dataInfo);
                    intent.putExtra("isNew", false);
                    intent.putExtra("nType", "favorite");
                    getActivity().startActivity(intent);
                }
            }

			@Override
			public void UpdateListRank() {
				CommLog.d("update list rank success");
                // Called after a reorder; the adapter's current id order is saved as the
                // "favorite" notebook order.
                ArrayList<String> idsList = mAdapter.getConvertedList();
                NotebookManager.asyncUpdateNotebookOrder("favorite", idsList);
			}
		});

		rv_container.setAdapter(mAdapter);

		// SimpleItemTouchHelperCallback wraps mAdapter, so the adapter must already exist at this
		// point.
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(rv_container);
	}
	
	private void initListener(){
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refresh only waits 1.5 s on a background thread and then posts REFRESH_OK,
				// whose handler stops the spinner and reloads; onRefreshStart is called on that
				// same background thread after the post.
				AsyncTaskUtils.execute(new Runnable() {
					@Override
					public void run() {
						SystemClock.sleep(1500);
						sendMainHandlerMessage(REFRESH_OK, null);
						if (onRefreshListener != null) {
							onRefreshListener.onRefreshStart();
						}
					}
				});
			}
		});
	}

	/**
	 * Lets other screens ask for a reload; it posts PAGE_ON_RESUME so that initData runs from the
	 * handler.
	 */
	public void onRefreshCollectListener() {
		CommLog.e("Collectfragment", "Collectfragment接收到刷新了,更新收藏本页面的监听事件-----------------------");
		sendMainHandlerMessage(PAGE_ON_RESUME, null);
	}

	public void setOnRefreshListener(OnRefreshListener callback) {
		this.onRefreshListener = callback;
	}

	public interface OnRefreshListener {
		public void onRefreshStart();
	}

	 @Override
	 protected void processMainHandleMessage(Message msg){
		 super.processMainHandleMessage(msg);
		 switch(msg.what){
		 	case GET_ALL_NOTES:
				// Notes of the notebook being deleted, fetched in delete(); when the list is empty
				// nothing is moved to the trash, but the notebook is still deleted and the list
				// reloaded.
				ArrayList<BaseDataInfo> list = (ArrayList<BaseDataInfo>) msg.obj;
				if (list.size() > 0){
					TrashManager.asyncMoveToTrashBatchNew(list);
				}
				NotebookManager.deleteNotebook(mOperateDataInfo.dataId);
				initData();
				break;
			case REFRESH_OK:
				mSwipeRefresh.setRefreshing(false);
				initData();
				break;
			case GET_ALL_DATA_INIT:
				// The list is cleared and refilled in place, so the same list object is kept
				// across reloads.
				// The background task reads the loaded list, which no later reload touches.
				final ArrayList<BaseDataInfo> loaded = (ArrayList<BaseDataInfo>) msg.obj;
				mDataInfoList.clear();
				mDataInfoList.addAll(loaded);
				AsyncTaskUtils.execute(new Runnable() {
					@Override
					public void run() {
						getNoteNumCount();
						setAdapterData();
						checkBubble(loaded);
					}
				});
				break;
			case PAGE_ON_RESUME:
				initData();
				break;
			case GET_NOTES_FAILED:
				ToastUtil.makeText(mActivity, R.string.notebook_collect_del_failed);
				break;
		 }
	 }
    
    private void getNoteNumCount(){
    }

	private void initCheckHasFavorite() {}

    @Override
    public void onResume() {
        super.onResume();
        // The "main_style_changed_coll" flag marks a pending style change; it is applied once here
        // and cleared so that later resumes skip it.
        boolean changed = CommUtils.getPreferenceBoolean("main_style_changed_coll", false);
        if (changed) {
            int type = CommUtils.getPreferenceInt("main_style", 4);
            if (type == 4) {
                mLayoutManager.setSpanCount(2);
                mAdapter.setStyle(4);
            } else {
                mLayoutManager.setSpanCount(3);
                mAdapter.setStyle(9);
            }
            CommUtils.savePreference("main_style_changed_coll", false);
        }

		// Same one-shot pattern for the application-wide flag: a reload is posted and the flag is
		// reset.
		if (YinjiApplication.should_load_collect_book_again) {
			sendMainHandlerMessage(PAGE_ON_RESUME,null);
			YinjiApplication.should_load_collect_book_again = false;
		}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only when its static instance exists and reports itself
        // registered, and its flag is cleared afterwards. If unregistering the pull receiver
        // throws, the method returns before the sync receiver is checked.
        if (null != DoPullDataReceiver.receiver && DoPullDataReceiver.receiver.getRegisteFlag()) {
	        try {
		        mActivity.unregisterReceiver(DoPullDataReceiver.receiver);
		        DoPullDataReceiver.receiver.setRegisteFlag(false);
	        } catch (IllegalArgumentException e) {
		        e.printStackTrace();
		        return;
	        }
           CommLog.e("注销了DoPullDataReceiver");
        }
        if (null != DoSyncDataReceiver.receiver  && DoSyncDataReceiver.receiver.getRegisteFlag()) {
	        try {
		        mActivity.unregisterReceiver(DoSyncDataReceiver.receiver);
		        DoSyncDataReceiver.receiver.setRegisteFlag(false);
	        } catch (IllegalArgumentException e) {
		        DoSyncDataReceiver.receiver.setRegisteFlag(false);
		        e.printStackTrace();
		        return;
	        }
            CommLog.e("注销了DoSyncDataReceiver");
        }
    }
	
	@Override
	public void onSelected() {
		CommLog.e("收藏显示了");
	}

	 private void initData() {
		 // On failure no message is posted, so the grid keeps whatever it showed before.
		 NotebookManager.asyncGetNotebookListNew("favorite", new ICallBack() {
				@Override
				public void onSuccess(Object... msg) {
					sendMainHandlerMessage(GET_ALL_DATA_INIT, msg[0]);
				}

				@Override
				public void onFailed(Object... msg) {
					
				}
			});
	}

    /**
     * Item handlers index into this list with adapter positions, so it must match what the adapter
     * currently shows.
     */
    private ArrayList<BaseDataInfo> mDataInfoList = new ArrayList<BaseDataInfo>();
    
    private void setAdapterData() {
		mAdapter.setDataInfo(mDataInfoList);
	}
    
    private void delete() {
		final Resources res = getActivity().getResources();
		// Confirming fetches all notes of the chosen notebook through FavoriteManager and posts
		// them as GET_ALL_NOTES. A failed fetch posts GET_NOTES_FAILED, which only shows a toast
		// and deletes nothing. Cancelling just closes the dialog.
		new AlertDialog.Builder(getActivity())
			.setTitle(res.getString(R.string.q_notebook_collect_del))
			.setMessage(res.getString(R.string.notebook_del_collect_notice))
			.setPositiveButton(res.getString(R.string.notebook_collect_del_confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 将收藏本中的所有笔记放到回收站
							FavoriteManager.asyncGetDataByNoteBook(new ICallBack() {
								
								@Override
								public void onSuccess(Object... msg) {
									// The result is posted only while mainHandler exists;
									// otherwise it is dropped and the notebook is not deleted.
									if (mainHandler != null) {
										ArrayList<BaseDataInfo> list = (ArrayList<BaseDataInfo>) msg[0];
										Message msgs = mainHandler.obtainMessage();
										msgs.what = GET_ALL_NOTES;
										msgs.obj = list;
										mainHandler.sendMessage(msgs);
									}
								}
								
								@Override
								public void onFailed(Object... msg) {
									sendMainHandlerMessage(GET_NOTES_FAILED, null);
								}
							}, mOperateDataInfo.dataId, 0, Integer.MAX_VALUE);
						}
					}
			).setNegativeButton(res.getString(R.string.notebook_del_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}
			).setCancelable(true)
		.show();
	}

	/**
	 * Sends the bubble broadcast only when at least two notebooks are loaded, FavoriteManager
	 * reports a positive total and the "collectBubble_v2" preference (default true) is set. It
	 * fires once for each entry whose dataId equals the favorite notebook id. For example, a
	 * single notebook, or two notebooks with a total of 0, sends nothing.
	 */
	private void checkBubble(ArrayList<BaseDataInfo> list) {
		int count = FavoriteManager.getTotalNum();
		if (list.size() > 0 && list.size() >= 2 && count > 0) {
			for (BaseDataInfo data : list) {
				if (data.dataId.equals(FavoriteManager.FAVORITE_NOTEBOOK_ID) && CommUtils.getPreferenceBoolean("collectBubble_v2", true)) {
					Intent intent = new Intent();
					intent.setAction("com.weldario.app.SHOW_MIAN_BUBBLE");
					intent.putExtra("collect", true);
					mActivity.sendBroadcast(intent);
				}
			}
		}
	}
}
