/*
 * Keeps its own copy of the pinned notes and binds each one to a title row. Once a drag has begun,
 * taps are ignored. Drag callbacks move entries within that copy, and each drop writes the whole
 * current order as comma-joined ids, so the saved preference matches the order on screen after
 * every drop.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.app.unit.view.rvtouchhelper.ItemTouchHelperAdapter;
import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteDataInfo;

import java.util.ArrayList;

/**
 * The shortcut page's list of pinned notes; a tap opens the note in WebEditorActivity. A
 * long-press drag (isDragModel from then until the move mode ends) reorders them, and the new
 * order is kept in the preference "shortcut_list".
 */
public class MainShortCutAdapter extends RecyclerView.Adapter<MainShortCutAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Told once, at the first drag start while isDragModel is still false, so the owner can enter
     * its move mode.
     */
    public interface OnDragListener {
        void onDragStart();
    }

    /**
     * Only onItemDragStart in this class sets it; while it is true, taps on rows open nothing.
     */
    public boolean isDragModel = false;
    private final Context context;
    private final ArrayList<NoteDataInfo> list = new ArrayList<NoteDataInfo>();
    private final OnDragListener dragListener;

    public MainShortCutAdapter(Context context, OnDragListener dragListener) {
        this.context = context;
        this.dragListener = dragListener;
    }

    /**
     * Copies the entries into the adapter's own final list, so later changes to the caller's list
     * do not reach the rows.
     */
    public void setData(ArrayList<NoteDataInfo> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shortcut, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tvTitle.setText(list.get(position).title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time because rows may have moved since binding; a negative value
                // means the row is no longer in the adapter, and the tap is dropped.
                int pos = holder.getAdapterPosition();
                if (!isDragModel && pos >= 0) {
                    Intent intent = new Intent(context, WebEditorActivity.class);
                    intent.putExtra("isNew", false);
                    intent.putExtra("DataInfo", list.get(pos));
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean isItemDraggable(int position) {
        return position >= 0 && position < list.size();
    }

    @Override
    public void onItemDragStart(int position) {
        if (!isDragModel) {
            isDragModel = true;
            dragListener.onDragStart();
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Remove then insert: [A,B,C] moved from 2 to 0 gives [C,A,B].
        list.add(toPosition, list.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDrop() {
        // Joins the ids in the current order, e.g. ids 7, 3 and 9 give "7,3,9"; the separator is
        // added only once something has been appended, so there is no leading comma.
        StringBuilder ids = new StringBuilder();
        for (NoteDataInfo info : list) {
            ids.append(ids.length() == 0 ? "" : ",").append(info.dataId);
        }
        CommUtils.savePreference("shortcut_list", ids.toString());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
