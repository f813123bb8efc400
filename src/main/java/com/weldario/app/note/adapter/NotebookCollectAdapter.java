/*
 * Binds a list of notebooks plus an optional trailing add item, sized by the style, and reports
 * clicks, deletes, edits and reorders to one OnItemListener. Two flags share the mode:
 * toggleChangeUI tells normal from editing, and showFakeAdd says whether the add item is counted.
 * The first drag start in normal mode clears both, removes the add item and rebinds the rest with
 * their icons; moves then reorder dataList in place, and each drop asks the listener to save the
 * rank. Going back needs setToggleChangeUI(true) and initFakeAddItemDataInfo followed by a redraw
 * such as setDataInfo, since neither setter notifies the grid.
 */
package com.weldario.app.note.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.note.activity.NotebookActivity;
import com.weldario.app.unit.view.rvtouchhelper.ItemTouchHelperAdapter;
import com.weldario.mark.app.R;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.multiphoto.GlideImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of notebooks, in the order of the list given to setDataInfo (the adapter works on that
 * list itself, so a drag reorders the caller's list too), then a fake "add" item that opens a new
 * notebook. Style 4 shows large items (two columns), style 9 small ones (three columns).
 * A long-press drag switches to editing: the add item goes, each item shows delete and edit.
 */
public class NotebookCollectAdapter extends RecyclerView.Adapter<NotebookCollectAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * OnItemClick fires only in normal mode; NotifyMainChangeUI(true) fires once when editing
     * starts; OnItemDelete and OnItemEdit come from an item's icons; UpdateListRank fires after
     * each drop.
     */
    public interface OnItemListener {
        void OnItemClick(View v, int position);

        void NotifyMainChangeUI(boolean isEdit);

        void OnItemDelete(View v, int position);

        void OnItemEdit(View v, BaseDataInfo dataInfo);

        void UpdateListRank();
    }

    /**
     * Passed with the range change at drag start; this adapter overrides only the two-argument
     * bind, so every item is bound fully whatever the payload.
     */
    private static final Object PAYLOAD_EDIT = "edit";
    private final Context context;
    /**
     * Main-thread handler, so setDataInfo can be called from a worker thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<BaseDataInfo> dataList = new ArrayList<BaseDataInfo>();
    private int style;
    private boolean toggleChangeUI = true;// true: normal, false: editing
    private boolean showFakeAdd = true;
    private OnItemListener listener;

    public NotebookCollectAdapter(Context context, int style) {
        this.context = context;
        this.style = style;
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    /** Shows this list (may be called off the main thread; the grid is redrawn on it). */
    public void setDataInfo(final List<BaseDataInfo> list) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Keeps the caller's list, not a copy; until this posted step runs, the grid still
                // shows the previous list.
                dataList = list;
                notifyDataSetChanged();
            }
        });
    }

    public void setStyle(int style) {
        this.style = style;
        notifyDataSetChanged();
    }

    /** true: back to the normal grid (clicks open, no drag in progress); false: editing. */
    public void setToggleChangeUI(boolean toggle) {
        toggleChangeUI = toggle;
    }

    /** Puts the add item back at the end of the grid. */
    public void initFakeAddItemDataInfo() {
        showFakeAdd = true;
    }

    /** The ids of the notebooks in the order shown. */
    public ArrayList<String> getConvertedList() {
        ArrayList<String> ids = new ArrayList<String>();
        for (BaseDataInfo info : dataList) {
            ids.add(info.dataId);
        }
        return ids;
    }

    @Override
    public int getItemCount() {
        // E.g. 3 notebooks with the add item give 4 rows, with the add item at position 3; in
        // editing the same notebooks give 3.
        return dataList.size() + (showFakeAdd ? 1 : 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notebook_collect, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        float dp = context.getResources().getDisplayMetrics().density;
        // Each bind sets the size anew so recycled items follow a style change: style 4 gives 96
        // dp, so 192 px at density 2.0; any other style gives 64 dp.
        holder.ivCover.getLayoutParams().height = (int) ((style == 4 ? 96 : 64) * dp);
        holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, style == 4 ? 14 : 12);
        // Positions past the notebooks can only be the add item.
        boolean isFake = position >= dataList.size();
        holder.ivDelete.setVisibility(!isFake && !toggleChangeUI ? View.VISIBLE : View.GONE);
        holder.ivEdit.setVisibility(!isFake && !toggleChangeUI ? View.VISIBLE : View.GONE);
        if (isFake) {
            holder.tvName.setText(R.string.notebook_add);
            holder.ivCover.setImageResource(R.drawable.ic_notebook_add);
        } else {
            BaseDataInfo info = dataList.get(position);
            NoteBookInfo book = info instanceof NoteBookInfo ? (NoteBookInfo) info : null;
            // An entry that is not a NoteBookInfo shows its dataId and the default cover.
            holder.tvName.setText(book == null ? info.dataId : book.bookname);
            String cover = book == null || book.coverInfo.fileInfo == null ? null : book.coverInfo.fileInfo.getPathFilename();
            // A cover image is loaded only when its file exists; otherwise, and when there is no
            // fileInfo, the default cover is shown.
            if (cover != null && new File(cover).isFile()) {
                GlideImageLoader.displayImage("file://" + cover, holder.ivCover);
            } else {
                holder.ivCover.setImageResource(R.drawable.ic_notebook_cover);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time because drags move items after binding; -1, for an item being
                // removed, fails both branches. In editing the add item is gone, so a tap on a
                // notebook does nothing.
                int pos = holder.getAdapterPosition();
                if (pos >= dataList.size()) {
                    openNewNotebook();
                } else if (pos >= 0 && toggleChangeUI && listener != null) {
                    listener.OnItemClick(v, pos);
                }
            }
        });
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // The bounds check rejects the add item and items no longer in the adapter.
                if (pos >= 0 && pos < dataList.size() && listener != null) {
                    listener.OnItemDelete(v, pos);
                }
            }
        });
        holder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos >= 0 && pos < dataList.size() && listener != null) {
                    listener.OnItemEdit(v, dataList.get(pos));
                }
            }
        });
    }

    /** The add item opens NotebookActivity for a new notebook of the kind this grid shows. */
    private void openNewNotebook() {
        String nType = "";
        // The new notebook takes the ntype of the first notebook shown; an empty grid, or a first
        // entry that is not a NoteBookInfo, gives an empty ntype.
        if (!dataList.isEmpty() && dataList.get(0) instanceof NoteBookInfo) {
            nType = ((NoteBookInfo) dataList.get(0)).ntype;
        }
        Intent intent = new Intent(context, NotebookActivity.class);
        intent.putExtra("isNew", true);
        intent.putExtra("nType", nType);
        context.startActivity(intent);
    }

    @Override
    public boolean isItemDraggable(int position) {
        // Excludes the add item, so it can neither be dragged nor become a target in onItemMove.
        return position >= 0 && position < dataList.size();
    }

    @Override
    public void onItemDragStart(int position) {
        // Only the first drag start after normal mode switches; later drags in editing skip all of
        // this.
        if (toggleChangeUI) {
            toggleChangeUI = false;
            if (showFakeAdd) {
                showFakeAdd = false;
                // The add item sits at index dataList.size(), so that row is removed before the
                // others are rebound with their icons.
                notifyItemRemoved(dataList.size());
            }
            notifyItemRangeChanged(0, dataList.size(), PAYLOAD_EDIT);
            if (listener != null) {
                listener.NotifyMainChangeUI(true);
            }
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (!isItemDraggable(fromPosition) || !isItemDraggable(toPosition)) {
            return false;
        }
        // Remove then insert: [A,B,C] moved from 0 to 2 gives [B,C,A], and the caller's list
        // changes too.
        dataList.add(toPosition, dataList.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDrop() {
        if (listener != null) {
            listener.UpdateListRank();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivCover, ivDelete, ivEdit;
        final TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
            ivEdit = (ImageView) itemView.findViewById(R.id.iv_edit);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
