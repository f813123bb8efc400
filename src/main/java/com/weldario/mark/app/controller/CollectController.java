/*
 * Shows the collected items for one source (a calendar day, a tag or a notebook) as a paged list,
 * and handles selecting, tagging, filing and deleting them. The constructor registers the
 * listeners and calls getData, which picks the source, sets the title and requests page zero. Each
 * load callback posts GET_DATA_OK or GET_DATA_FAILED to mainHandler. processMainHandleMessage then
 * updates dataInfos, the adapter, the empty-state tip and the paging fields. Scrolling to the end
 * while idle asks for the next page through loadMoreData. Pull-to-refresh and a finished delete
 * both post messages that run getData again from page zero.
 */
package com.weldario.mark.app.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.activity.InfoAddNoteBookActivity;
import com.weldario.app.note.activity.InfoAddTagActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.adapter.CollectListViewAdapter;
import com.weldario.app.note.fragment.MainFragment;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.CollectionAssistantActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.CollectActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.FavoriteManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.TrashManager;
import com.weldario.mark.model.manager.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectController extends BaseController{
	
	/**
	 * Index of the next page to request; each load sends the offset current_page_number *
	 * PAGE_SIZE. A load with INIT_DATA_FROM_RESUME resets it to 0, and a full page moves it
	 * forward by one.
	 */
	private int current_page_number = 0;
	/**
	 * Holds current_page_number as it stood after the last full page, so a short page can set
	 * current_page_number to last_page_number + 1.
	 */
	private int last_page_number = 0;
	/**
	 * Rows asked for per request. A reply of exactly this size is the only case that lets another
	 * page be requested.
	 */
	private static final int PAGE_SIZE = 1140;
	/**
	 * The what codes handled by processMainHandleMessage. REFRESH_OK and DELETE_SUCCESS are
	 * public; the other codes are private.
	 */
	private static final int GET_DATA_OK = 1102;
	private static final int NO_MORE_DATA = 1103;
	public static final int REFRESH_OK = 1104;
	public static final int DELETE_SUCCESS = 1105;
	private static final int GET_DATA_FAILED = 1106;
	
	/**
	 * Passed as arg1 (or obj on failure) so the handler knows whether to clear the list and
	 * restart at page zero, or to append a further page.
	 */
	private static int INIT_DATA_FROM_RESUME = 1001;
	private static int INIT_DATA_FROM_MORE = 1002;
	/**
	 * The scroll test compares this with the adapter count, which is one past the adapter's last
	 * index. So the test holds only when a row beyond the adapter's items is visible.
	 */
	private int lastItem;//当前屏幕的最后一项下标
	
	/**
	 * Becomes true only after a full page arrives or a load-more fails. It is cleared before each
	 * further request, so repeated idle scroll events cannot start a second load for the same page.
	 */
	private boolean isDataRequestable;//能否请求数据,如果到了最底列,请求数据为false
	/**
	 * Rows from every page loaded so far, handed to the adapter after each reply; clickItem
	 * indexes into it by list position.
	 */
	private ArrayList<BaseDataInfo> dataInfos = new ArrayList<BaseDataInfo>();

    private CollectActivity mActivity;
    private boolean isGetData = false;
    /**
     * Created again on each showLoadDialog call, and closed when DELETE_SUCCESS arrives.
     */
    private ProgressDialog mTaskDialog;//删除时
    
    /**
     * The cast requires a CollectActivity. Listeners are set before getData so the list reacts as
     * soon as the first page arrives.
     */
    public CollectController(BaseActivity activity){
        super(activity);
        this.mActivity = (CollectActivity)activity;
        
        initListener();
        getData();
    }
	
	private void initListener(){
		mActivity.iv_main_all_tag.setOnClickListener(this);
		mActivity.iv_main_all_book.setOnClickListener(this);
		mActivity.iv_main_all_delete.setOnClickListener(this);
		mActivity.tv_collect_no_tip.setOnClickListener(this);
		mActivity.tv_collect_no_tip_login.setOnClickListener(this);
		mActivity.main_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// In select mode a tap flips the adapter's selection entry for that position and
				// moves the activity's selectCount up or down to match; outside select mode it
				// opens the item.
				if(CollectListViewAdapter.isSelectModel){
					HashMap<Integer, Boolean> isSelected = mActivity.collectListViewAdapter.getIsSelected();
					if(isSelected.get(position)){
						isSelected.put(position, false);
						mActivity.selectCount--;
					}else{
						isSelected.put(position, true);
						mActivity.selectCount++;
					}
					mActivity.showSelectTitleCount();
					mActivity.collectListViewAdapter.notifyDataSetChanged();
				}else{
					clickItem(position);
				}
			}
		});
		mActivity.main_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// The item menu opens only outside select mode; in select mode this returns false,
				// so the long press is not consumed.
				if(!CollectListViewAdapter.isSelectModel){
					mActivity.showLongClickListAdapter(position);
					return true;
				} else {
					return false;
				}
			}
		});
		mActivity.main_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more fires only once scrolling has stopped, the row past the adapter's
				// items is visible, and the list is not in select mode.
				if (lastItem ==mActivity.collectListViewAdapter.getCount()
						&& scrollState ==AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& !CollectListViewAdapter.isSelectModel) {
					// A false flag means no full page is waiting behind the current one, so the
					// footer is simply set to "no more data".
					if (isDataRequestable) {//除去第一次请求数据
						mActivity.tv_load_more.setText(R.string.loading_data);
						mActivity.pb_load_progress.setVisibility(View.VISIBLE);
						isDataRequestable =false;//等待数据加载完成之后	
						loadMoreData();
					} else {
						sendMainHandlerMessage(NO_MORE_DATA, null);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// The footer stays hidden while the top row is among the first three, e.g.
				// firstVisibleItem 2 hides it and 3 shows it.
				if(firstVisibleItem <3){
					mActivity.footer_list_more.setVisibility(View.GONE);
				}else{
					mActivity.footer_list_more.setVisibility(View.VISIBLE);
				}
				// For example, firstVisibleItem 10 with 8 visible rows gives lastItem 17.
				lastItem =firstVisibleItem + visibleItemCount - 1;
				
				// In calendar mode the title follows the date of the top visible row. Row 0 is
				// skipped, so at the top the title keeps the date getData set.
				if(firstVisibleItem>0 && mActivity.isFromTime && mActivity.collectListViewAdapter!=null && mActivity.tv_main_title!=null){
					BaseDataInfo dataInfo = (BaseDataInfo)mActivity.collectListViewAdapter.getDataInfo(firstVisibleItem);
					if(dataInfo != null){
						String time = CommUtils.formatDate(dataInfo.createTime, mActivity.getResources().getString(R.string.year_month_day));
						mActivity.tv_main_title.setText(time);
					}
				}
			}
		});
		
		mActivity.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
				// Pulls and syncs data for the current user on a background thread. Any exception
				// from that call is caught, so the thread still waits 1500 ms and posts
				// REFRESH_OK, which stops the spinner.
				AsyncTaskUtils.execute(new Runnable() {
					@Override
					public void run() {
						try {
							MainFragment.dataConnection.dataBinder.doPullAndSyncData(UserManager.getInstance().getUserInfo().userid);
						}catch (Exception e){

						}
						SystemClock.sleep(1500);
						sendMainHandlerMessage(REFRESH_OK,null);
					}
				});
            }
        });
	}

    private void clickItem(int position){
		// Positions beyond dataInfos, such as extra rows after the data, open nothing.
		if(position < dataInfos.size()){
	        BaseDataInfo dataInfo = dataInfos.get(position);
	        // The viewer also gets the ids of every item in the same source, filtered by a single
	        // fixed category for tags and days. If no source flag is set, ids stays null.
	        ArrayList<String> ids = null;
	        if(mActivity.isFromNotebook){
	        	ids = DataManager.getDataIdsByNoteBook(((NoteBookInfo)mActivity.mDataInfo).bookId);
	        }else if(mActivity.isFromTag){
				ArrayList<String> categories = new ArrayList<String>();
				categories.add("1006");
				ids = DataManager.getDataIdsByTag(mActivity.mTagName, categories);
	        }else if(mActivity.isFromTime){
				ArrayList<String> categories = new ArrayList<String>();
				categories.add("1006");
				ids = DataManager.getDataIdsByCalendar(mActivity.mTimeFromCalendar, categories);
	        }
	        Intent intent=new Intent(mActivity,NoteViewFragmentActivity.class);
	        intent.putExtra("dataId", dataInfo.dataId);
			intent.putStringArrayListExtra("dataIds", ids);
	        mActivity.startActivity(intent);
		}
	}

	/**
	 * Sources are checked in order: a positive calendar time, then a non-empty tag name, then a
	 * notebook that has both a name and a dataId. If none matches, nothing is loaded. Each branch
	 * sets the flag that loadMoreData and clickItem read, then requests page zero.
	 */
	private void getData(){
    	isGetData =true;
    	if(mActivity.mTimeFromCalendar > 0){
    		mActivity.isFromTime =true;
    		String time = CommUtils.formatDate(mActivity.mTimeFromCalendar, mActivity.getResources().getString(R.string.year_month_day));
    		mActivity.tv_main_title.setText(time);
    		loadCalendarData(INIT_DATA_FROM_RESUME);
    	} else if(mActivity.mTagName != null && mActivity.mTagName.length() > 0){
    		mActivity.isFromTag =true;
    		mActivity.tv_main_title.setText(mActivity.mTagName);
			loadTagData(INIT_DATA_FROM_RESUME,mActivity.mTagName);
    	} else if(mActivity.mDataInfo != null && ((NoteBookInfo)mActivity.mDataInfo).bookname!= null && ((NoteBookInfo)mActivity.mDataInfo).dataId != null){
    		mActivity.isFromNotebook =true;
    		mActivity.tv_main_title.setText(((NoteBookInfo)mActivity.mDataInfo).bookname);
			loadNoteBookData(INIT_DATA_FROM_RESUME,((NoteBookInfo)mActivity.mDataInfo).dataId);
    	}
	}
	/**
	 *  加载日历事件
	 * @param initFromWhere
	 */
	private void loadCalendarData(final int initFromWhere){
		// Resume starts again at offset 0. A load-more keeps the current page, so after one full
		// page the offset is 1 * PAGE_SIZE.
		if(initFromWhere == INIT_DATA_FROM_RESUME){
			current_page_number =0;
		}
		// start is always 0; end is the chosen calendar time when it is positive, otherwise 0.
		long start = 0, end =0;
		if(mActivity.mTimeFromCalendar >0 ){
			end =mActivity.mTimeFromCalendar;
		}
		Boolean isLocked =!NotebookManager.isPasswordSet();
        FavoriteManager.asyncGetDataByCalendar(
        		isLocked, 
        		current_page_number * PAGE_SIZE, 
        		PAGE_SIZE, 
        		start, 
        		end,
        		new ICallBack() {
							
					@Override
					public void onSuccess(Object... msg) {
						// A null result becomes an empty list, so the handler treats it as zero
						// rows and shows "no more data". initFromWhere rides in arg1 so the
						// handler knows whether to clear the list first.
						if(mainHandler != null){
							ArrayList<BaseDataInfo> dataInfo =(ArrayList<BaseDataInfo>)msg[0];	
							if(dataInfo == null){
								dataInfo =new ArrayList<BaseDataInfo>();
							}
							CommLog.e(current_page_number + "页数");
							Message message =mainHandler.obtainMessage();
							message.what =GET_DATA_OK;
							message.obj =dataInfo;
							message.arg1 =initFromWhere;
							mainHandler.sendMessage(message);
						}
					}
					
					@Override
					public void onFailed(Object... msg) {
						// initFromWhere travels as a boxed Integer in obj, and the GET_DATA_FAILED
						// case reads it back.
						sendMainHandlerMessage(GET_DATA_FAILED, initFromWhere);
					}
				});
	}

	/**
	 * Requests one page of items carrying the given tag. It uses the same offset rule as
	 * loadCalendarData and posts the same messages.
	 */
	public void loadTagData(final int initFromWhere,String tag){
		if(initFromWhere == INIT_DATA_FROM_RESUME){
			current_page_number =0;
		}
		Boolean isLocked =!NotebookManager.isPasswordSet();
		FavoriteManager.asyncGetDataByTag(
				isLocked,
				tag,
				current_page_number*PAGE_SIZE,
				PAGE_SIZE,
				new ICallBack() {
					@Override
					public void onSuccess(Object... msg) {
						ArrayList<BaseDataInfo> dataInfo = (ArrayList<BaseDataInfo>)msg[0];
						if(dataInfo == null){
							dataInfo =new ArrayList<BaseDataInfo>();//给空的
						}
						CommLog.e(current_page_number +"页数");
						if(mainHandler!=null){
							Message message = mainHandler.obtainMessage();
							message.what =GET_DATA_OK;
							message.obj =dataInfo;
							message.arg1=initFromWhere;
							mainHandler.sendMessage(message);
						}
					}

					@Override
					public void onFailed(Object... msg) {
						sendMainHandlerMessage(GET_DATA_FAILED, initFromWhere);
					}
				});
	}

	/**
	 * Requests one page of a notebook's items by its dataId. Here the callback is passed first,
	 * followed by the id, the offset and the page size.
	 */
	public void loadNoteBookData(final int initFromWhere,String dataId){
		if(initFromWhere == INIT_DATA_FROM_RESUME){
			current_page_number =0;
		}
		FavoriteManager.asyncGetDataByNoteBook(
				new ICallBack() {
					@Override
					public void onSuccess(Object... msg) {
						ArrayList<BaseDataInfo> dataInfo = (ArrayList<BaseDataInfo>)msg[0];
						if(dataInfo == null){
							dataInfo =new ArrayList<BaseDataInfo>();//给空的
						}
						CommLog.e(current_page_number +"页数");
						if(mainHandler!=null){
							Message message = mainHandler.obtainMessage();
							message.what =GET_DATA_OK;
							message.obj =dataInfo;
							message.arg1=initFromWhere;
							mainHandler.sendMessage(message);
						}
					}

					@Override
					public void onFailed(Object... msg) {
						sendMainHandlerMessage(GET_DATA_FAILED, initFromWhere);
					}
				},
				dataId,
				current_page_number*PAGE_SIZE,
				PAGE_SIZE);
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

	/**
	 * The two empty-state texts lead to the login screen or the collection assistant;
	 * processMainHandleMessage shows whichever one matches the login state.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.iv_main_all_delete){
			showDeleteDialog();
		}else if(id == R.id.iv_main_all_tag){
			goToAddTag();
		}else if(id == R.id.iv_main_all_book){
			goToAddBook();
		}else if(id == R.id.tv_collect_no_tip_login){//没有登陆的分支
			Intent gotoLogin =new Intent(mActivity, LoginRegisterActivity.class);
			mActivity.startActivity(gotoLogin);
		}else if(id == R.id.tv_collect_no_tip){
			Intent gotoAssistant =new Intent(mActivity, CollectionAssistantActivity.class);
			mActivity.startActivity(gotoAssistant);
		}
	}
	/**
	 * With one item selected, the full record looked up by id is passed on. With none, a toast is
	 * shown and nothing starts. With several, a "more" flag and the id list are passed instead.
	 */
	private void goToAddTag(){
		Intent intent =new Intent(mActivity,InfoAddTagActivity.class);
		ArrayList<String> ids =mActivity.collectListViewAdapter.getSelectDataIds();
		if(ids.size() ==1){
			BaseDataInfo mDataInfo = DataManager.getDataInfoById(ids.get(0));
			intent.putExtra("basedatainfo", mDataInfo);
		} else if(ids.size() ==0){
			CommUtils.showToast(mActivity.getResources().getString(R.string.list_select_one));
			return;
		} else {
			intent.putExtra("more", true);
			intent.putStringArrayListExtra("ids", ids);
		}
		intent.putExtra("from", "collect");	
        mActivity.startActivity(intent);
	}
	
	/**
	 * Same branching as goToAddTag. In the multi-select case, if this screen was opened for a
	 * notebook, that notebook's dataId is also passed as "bookId".
	 */
	private void goToAddBook(){
		Intent intent =new Intent(mActivity,InfoAddNoteBookActivity.class);
		ArrayList<String> ids =mActivity.collectListViewAdapter.getSelectDataIds();
		if(ids.size() ==1){
			BaseDataInfo mDataInfo = DataManager.getDataInfoById(ids.get(0));
			intent.putExtra("basedatainfo", mDataInfo);
		} else if(ids.size() ==0){
			CommUtils.showToast(mActivity.getResources().getString(R.string.list_select_one));
			return;
		} else {
			intent.putExtra("more", true);
			if(mActivity.mDataInfo !=null && ((NoteBookInfo)mActivity.mDataInfo).bookname !=null && ((NoteBookInfo)mActivity.mDataInfo).dataId != null){
				intent.putExtra("bookId",((NoteBookInfo)mActivity.mDataInfo).dataId);
			}
			intent.putStringArrayListExtra("ids", ids);
		}
		intent.putExtra("from", "collect");
        mActivity.startActivity(intent);
	}
	
	private void showDeleteDialog(){ 
		// The selected ids are copied into a new list, so the confirm button deletes exactly the
		// items counted in the title, even if the selection changes before it is pressed.
		final ArrayList<String> deleteList =new ArrayList<String>();
		deleteList.addAll(mActivity.collectListViewAdapter.getSelectDataIds());
		if(deleteList.size() ==0){
			CommUtils.showToast(mActivity.getResources().getString(R.string.list_select_one));
		}else{
			new MaterialDialog.Builder(mActivity)
		    .title(mActivity.getResources().getString(R.string.are_you_delete_there,deleteList.size()))
		    .content(mActivity.getResources().getString(R.string.delete_content_didnt_recover))
		    .positiveColor(Color.RED)
		    .positiveText(R.string.template_delete_yes)
		    .negativeText(R.string.template_delete_no)
		    .onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					delete(deleteList);
				}
			}).show();
		}
	}
	
	/**
	 * The progress dialog is shown on the calling thread, and the trash deletion runs on a
	 * background thread. Once it returns, DELETE_SUCCESS is posted.
	 */
	private void delete(final ArrayList<String> deleteList){
		showLoadDialog();
		AsyncTaskUtils.execute(new Runnable() {
			@Override
			public void run() {
				TrashManager.deleteTrashData(deleteList);
				sendMainHandlerMessage(DELETE_SUCCESS, null);
			}
		});
	}
	
	private void showLoadDialog(){
        mTaskDialog = new ProgressDialog(mActivity);
        // The back key can close the dialog, but a touch outside it cannot.
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(mActivity.getResources().getString(R.string.recycle_bin_delete));
        mTaskDialog.show();
	}

	private void dismissLoadDialog(){
        // The isShowing check skips a dialog the user has already closed with back.
        if (mTaskDialog != null && mTaskDialog.isShowing()){
        	mTaskDialog.dismiss();
        }
	}

	/**
	 * Asks for the next page from whichever source flag getData set. INIT_DATA_FROM_MORE makes the
	 * handler append rather than clear.
	 */
	private void loadMoreData(){
		if(mActivity.isFromTime){
			loadCalendarData(INIT_DATA_FROM_MORE);
		}else if(mActivity.isFromNotebook){
			loadNoteBookData(INIT_DATA_FROM_MORE,((NoteBookInfo)mActivity.mDataInfo).dataId);
		}else if(mActivity.isFromTag){
			loadTagData(INIT_DATA_FROM_MORE,mActivity.mTagName);
		}
	}

	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch(msg.what){
		case GET_DATA_OK:
			// Only a resume load clears the list, so load-more replies are appended after the rows
			// already shown.
			if(msg.arg1 ==INIT_DATA_FROM_RESUME){
				if(dataInfos!=null){
					dataInfos.clear();
				}
			}
			final ArrayList<BaseDataInfo> dataInfo = (ArrayList<BaseDataInfo>)msg.obj;
			dataInfos.addAll(dataInfo);
			mActivity.collectListViewAdapter.setDataInfo(dataInfos);
			// With no rows, the no-data tip is shown. A logged-in user sees the assistant text,
			// and a logged-out user sees the login text.
			if (dataInfos.size() > 0) {// 判断显示集哲助手
				mActivity.rl_no_data_tip.setVisibility(View.GONE);
				mActivity.setBubble();
			} else {// 判断显示集哲助手
				mActivity.rl_no_data_tip.setVisibility(View.VISIBLE);
				if(mActivity.isLogin()){
					mActivity.tv_collect_no_tip_login.setVisibility(View.GONE);
					mActivity.tv_collect_no_tip.setVisibility(View.VISIBLE);
				}else{
					mActivity.tv_collect_no_tip.setVisibility(View.GONE);
					mActivity.tv_collect_no_tip_login.setVisibility(View.VISIBLE);
				}
			}
			
			// Paging is decided by the size of this reply, not the whole list. A full page re-arms
			// loading and advances, e.g. from page 0 to 1. An empty reply stops loading. A short
			// reply stops loading and sets the page to last_page_number + 1, e.g. 2 after one
			// earlier full page.
			if(dataInfo.size()==PAGE_SIZE){
				isDataRequestable =true;
				current_page_number++;
				last_page_number=current_page_number;
			}else if(dataInfo.size()==0){
				isDataRequestable =false;
				sendMainHandlerMessage(NO_MORE_DATA, null);
			}else{
				isDataRequestable =false;
				current_page_number=last_page_number + 1;
				sendMainHandlerMessage(NO_MORE_DATA, null);
			}
			break;
		case GET_DATA_FAILED:
			// Only a failed load-more may ask for its page again; the footer stops loading.
			isDataRequestable = (Integer) msg.obj == INIT_DATA_FROM_MORE;
			mActivity.tv_load_more.setText(R.string.load_data_failed);
			mActivity.pb_load_progress.setVisibility(View.GONE);
			CommUtils.showToast(mActivity.getResources().getString(R.string.load_data_failed));
			break;
		case NO_MORE_DATA:
			mActivity.tv_load_more.setText(R.string.no_more_data);
			mActivity.pb_load_progress.setVisibility(View.GONE);
			break;
		
		// After a pull-to-refresh the spinner stops, the activity checks sync state, and the list
		// reloads from page zero.
		case REFRESH_OK:
			mActivity.swipeRefreshLayout.setRefreshing(false);
			mActivity.checkNoteSync();
			getData();
			break;
		case DELETE_SUCCESS:
			// Sets two static flags on the application class, reloads from page zero, leaves
			// select mode and closes the progress dialog.
			YinjiApplication.should_load_collect_again =true;
			YinjiApplication.should_load_collect_book_again =true;
			getData();
			mActivity.exitSelectModel();
			dismissLoadDialog();
			break;
		}
		
	}

	
}
