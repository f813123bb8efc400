package com.weldario.app.unit.view.rvtouchhelper;

/**
 * What SimpleItemTouchHelperCallback asks of the adapter whose items it lets the user drag.
 */
public interface ItemTouchHelperAdapter {

    /** May the item at this position be dragged? */
    boolean isItemDraggable(int position);

    /** A drag began on this position. */
    void onItemDragStart(int position);

    /** The dragged item passed over another; true when the two changed places. */
    boolean onItemMove(int fromPosition, int toPosition);

    /** The dragged item was dropped. */
    void onItemDrop();
}
