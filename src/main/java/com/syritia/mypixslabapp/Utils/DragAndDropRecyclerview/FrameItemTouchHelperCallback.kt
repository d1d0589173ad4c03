/*
 * Drags start only when code asks for them, because long press is off. Each step of a drag goes to
 * the contract as a pair of from and to positions. The contract is told when a drag starts and
 * when the tile is released, and it gets null for any view holder that is not a FrameViewHolder.
 */
package com.syritia.mypixslabapp.Utils.DragAndDropRecyclerview

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.syritia.mypixslabapp.Adapters.FramesAdapter

/**
 * Moves frame tiles left and right once a drag is started from the tile's handle. The trailing
 * "add frame" tile is not a FrameViewHolder and never moves.
 */
class FrameItemTouchHelperCallback(val adapter: ItemTouchHelperContract) : ItemTouchHelper.Callback() {

    interface ItemTouchHelperContract {
        fun onRowMoved(fromPosition: Int, toPosition: Int)
        fun onRowSelected(myViewHolder: FramesAdapter.FrameViewHolder?)
        fun onRowClear(myViewHolder: FramesAdapter.FrameViewHolder?)
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    /**
     * Horizontal moves only, with no swipe directions.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (viewHolder is FramesAdapter.FrameViewHolder) makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0) else 0

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Returning true tells ItemTouchHelper the move took place, so onRowMoved has to reorder
        // the frames and notify the adapter.
        adapter.onRowMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // At the end of a drag this is called with IDLE and a null holder; that case is left to
        // clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            adapter.onRowSelected(viewHolder as? FramesAdapter.FrameViewHolder)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        adapter.onRowClear(viewHolder as? FramesAdapter.FrameViewHolder)
    }
}
