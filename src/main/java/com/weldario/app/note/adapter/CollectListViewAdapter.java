package com.weldario.app.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.FavoriteDataInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the collection list: one saved entry each, with a check box while the list is in select
 * mode. The selection is kept per position and cleared whenever new data is set.
 */
public class CollectListViewAdapter extends BaseAdapter {

    /** True while the collection list is in select mode; the screen sets and clears it. */
    public static boolean isSelectModel = false;

    private Context context;
    private ArrayList<BaseDataInfo> dataInfos = new ArrayList<BaseDataInfo>();
    private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    public CollectListViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows a copy of the given list; every position starts unselected.
     */
    public void setDataInfo(ArrayList<BaseDataInfo> list) {
        dataInfos = new ArrayList<BaseDataInfo>(list);
        isSelected.clear();
        for (int i = 0; i < dataInfos.size(); i++) {
            isSelected.put(i, false);
        }
        notifyDataSetChanged();
    }

    /** Position → selected, one entry for every row. */
    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /** The entry at the position, or null past the rows. */
    public Object getDataInfo(int position) {
        if (position < 0 || position >= dataInfos.size()) {
            return null;
        }
        return dataInfos.get(position);
    }

    /** The ids of the selected entries, in list order. */
    public ArrayList<String> getSelectDataIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < dataInfos.size(); i++) {
            if (Boolean.TRUE.equals(isSelected.get(i))) {
                ids.add(dataInfos.get(i).dataId);
            }
        }
        return ids;
    }

    @Override
    public int getCount() {
        return dataInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return getDataInfo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collect_list, parent, false);
        }
        BaseDataInfo dataInfo = dataInfos.get(position);
        boolean selected = isSelectModel && Boolean.TRUE.equals(isSelected.get(position));
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_collect_select);
        checkBox.setVisibility(isSelectModel ? View.VISIBLE : View.GONE);
        checkBox.setChecked(selected);
        convertView.setBackgroundResource(selected ? R.color.collect_row_selected : 0);
        if (dataInfo instanceof FavoriteDataInfo) {
            ((TextView) convertView.findViewById(R.id.tv_collect_title)).setText(((FavoriteDataInfo) dataInfo).title);
            ((TextView) convertView.findViewById(R.id.tv_collect_url)).setText(((FavoriteDataInfo) dataInfo).url);
        }
        ((TextView) convertView.findViewById(R.id.tv_collect_time)).setText(CommUtils.formatDate(
                dataInfo.createTime, context.getResources().getString(R.string.year_month_day)));
        return convertView;
    }
}
