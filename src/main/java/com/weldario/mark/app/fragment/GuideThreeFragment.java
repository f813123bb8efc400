/*
 * Offers a fixed set of default notebooks, all preselected, in a grid where tapping an item
 * toggles it. The choices are parsed once in onCreate into mList, which the adapter shares, so the
 * toggles change the same objects that doOk later reads. On OK the selected entries become
 * NoteBookInfo objects and are added in one async batch behind a progress dialog. The outcome
 * comes back through the main handler, which marks the guide done and calls pageSkip.
 */
package com.weldario.mark.app.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.weldario.app.unit.entity.DiaryCoverModel;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.GuideActivity;
import com.weldario.mark.app.adapter.GuidePageThreeAdapter;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideThreeFragment extends BaseFragment implements View.OnClickListener {

    private static final int BATCH_ADD_SUCCESS     = 121;
    private static final int BATCH_NOT_ADD_SUCCESS = 122;
    private ArrayList<DiaryCoverModel> mList = new ArrayList<DiaryCoverModel>();
    private TextView guide_btn_ok;
    private GridView gv_notebook_container;
    private GuidePageThreeAdapter adapter;
    private GuideActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (GuideActivity)getActivity();
        parseDefaultConfig();
    }

    private void parseDefaultConfig() {
        try {
            // The JSON uses single-quoted strings, which the Android org.json parser accepts.
            JSONArray array = new JSONArray("[" +
                    "{'id':'1010_1470585600001', 'name':'未分类', 'cover':'cover_acquiesce' }, " +
                    "{'id':'1010_1470585600002', 'name':'心情', 'cover':'cover_feeling' }, " +
                    "{'id':'1010_1470585600003', 'name':'工作', 'cover':'cover_working' }, " +
                    "{'id':'1010_1470585600004', 'name':'学习', 'cover':'cover_learn' }, " +
                    "{'id':'1010_1470585600005', 'name':'日记', 'cover':'cover_diary' }, " +
                    "{'id':'1010_1470585600006', 'name':'摘要', 'cover':'cover_excerpt' }, " +
                    "{'id':'1010_1470585600007', 'name':'家人', 'cover':'cover_family' } " +
                    "]");

            //跳过第一项
            for (int i=1; i < array.length(); i++){
                // With seven entries, indexes 1 to 6 produce six models, and each one starts
                // selected.
                DiaryCoverModel model = new DiaryCoverModel();
                JSONObject obj = array.getJSONObject(i);
                model.isSelect = true;
                model.imgUrl = (String)obj.get("cover");
                model.coverName = (String)obj.get("name");
                model.coverId = (String)obj.get("id");
                mList.add(model);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_guide_three, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view){
        this.guide_btn_ok = (TextView) view.findViewById(R.id.guide_btn_ok);
        this.guide_btn_ok.setOnClickListener(this);
        this.gv_notebook_container = (GridView) view.findViewById(R.id.gv_notebook_container);
        this.adapter = new GuidePageThreeAdapter(getActivity());
        adapter.setListData(mList);
        this.gv_notebook_container.setAdapter(adapter);
        initEvent();
    }

    private void initEvent() {
        this.adapter.setOnItemClickListener(new GuidePageThreeAdapter.ItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                DiaryCoverModel model = mList.get(position);
                // Toggling changes the shared model and redraws the whole grid; the selection is
                // kept only in mList.
                model.isSelect = !model.isSelect;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_btn_ok:
                doOk();
                break;
            default:
                break;
        }
    }

    public void doOk() {
        ArrayList<NoteBookInfo> temp = new ArrayList<NoteBookInfo>();
        // Only selected models are converted. resourceId is the position in mList plus one, which
        // equals the entry's index in the JSON array; for example, the third shown item (i = 2)
        // came from array index 3 and gets resourceId "3".
        for (int i=0; i < mList.size(); i++){
            NoteBookInfo bookInfo = new NoteBookInfo();
            if (mList.get(i).isSelect){
                bookInfo.bookId =  mList.get(i).coverId;
                bookInfo.bookname =  mList.get(i).coverName;
                bookInfo.coverInfo.resourceId = ""+(i+1);
                temp.add(bookInfo);
            }
        }
        // With nothing selected, no dialog is created and BATCH_NOT_ADD_SUCCESS is posted
        // directly, which is why that case checks mDialog before dismissing it.
        if (temp.size() == 0) {
            sendMainHandlerMessage(BATCH_NOT_ADD_SUCCESS, null);
        } else {
            // The loading dialog cannot be cancelled and stays up until either outcome dismisses it.
            mDialog = new ProgressDialog(activity);
            mDialog.setCancelable(false);
            mDialog.setMessage(activity.getResources().getString(R.string.progress_loading));
            mDialog.show();
            NotebookManager.asyncAddNoteBookBatch(temp, new ICallBack() {
                @Override
                public void onSuccess(Object... msg) {
                    sendMainHandlerMessage(BATCH_ADD_SUCCESS, null);
                }

                @Override
                public void onFailed(Object... msg) {
                    sendMainHandlerMessage(BATCH_NOT_ADD_SUCCESS, null);
                }
            });
        }

    }

    public void pageSkip() {
        // Passes the stored "userid" preference to UserManager.isDidUser and ignores the result;
        // both batch outcomes end here.
        String userId = CommUtils.getPreference("userid");
        UserManager.isDidUser(userId);
    }

    private ProgressDialog mDialog;

    @Override
    protected void processMainHandleMessage(Message msg) {
        switch (msg.what) {
            // Both outcomes save "pageGuided" as true, so the guide counts as finished either way.
            // A failed batch comes back as BATCH_NOT_ADD_SUCCESS, so both dismiss a showing dialog.
            case BATCH_ADD_SUCCESS:
                CommUtils.savePreference("pageGuided", true);
                mDialog.dismiss();
                pageSkip();
                break;
            case BATCH_NOT_ADD_SUCCESS:
                CommUtils.savePreference("pageGuided", true);
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                pageSkip();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving the activity it was
        // built on. Clearing the field makes the null check in the BATCH_NOT_ADD_SUCCESS case
        // treat the dialog as gone.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        super.onDestroy();
    }
}
