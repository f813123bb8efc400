/*
 * Lets the user reorder a grid by long-press drag. getMovementFlags and onMove ask the adapter
 * which positions can be dragged or dropped on. Each swap goes to onItemMove, the start of a drag
 * to onItemDragStart, and the drop to onItemDrop. The dragging flag links the drag start to the
 * later clearView, so a drop is reported only after a drag.
 */
package com.weldario.app.unit.view.rvtouchhelper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Long-press drag in any direction for a grid; no swiping. Each step of the drag and the drop
 * go to the adapter.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter mAdapter;
    /**
     * Set when a drag starts; clearView also runs in other cases, and this keeps onItemDrop tied
     * to an actual drag.
     */
    private boolean dragging = false;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags mean the item cannot be picked up at all.
        if (!mAdapter.isItemDraggable(viewHolder.getAdapterPosition())) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Refusing a non-draggable target keeps those items in place while others move around
        // them.
        if (!mAdapter.isItemDraggable(target.getAdapterPosition())) {
            return false;
        }
        // The adapter's answer tells ItemTouchHelper whether the two items really changed places.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    /**
     * Never called, because the swipe flags are zero.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // viewHolder is null when the state returns to idle, so only a real drag start is passed
        // on.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            dragging = true;
            mAdapter.onItemDragStart(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (dragging) {
            dragging = false;
            mAdapter.onItemDrop();
        }
    }
}
