/*
 * Uses the same drag pattern as for frames, but vertically, and any row may move. Each step goes
 * to the contract as a pair of positions, and the contract hears about a row when its drag starts
 * and after it is released. onRowSelected and onRowClear take non-null holders, so any holder that
 * is not a LayersAdapter.ViewHolder is skipped rather than passed on.
 */
package com.syritia.mypixslabapp.Utils.DragAndDropRecyclerview

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.syritia.mypixslabapp.Adapters.LayersAdapter

/**
 * Moves layer rows up and down once a drag is started from the row's handle; long press and
 * swipe are off.
 */
class LayerItemTouchHelperCallback(val adapter: ItemTouchHelperContract) : ItemTouchHelper.Callback() {

    interface ItemTouchHelperContract {
        fun onRowMoved(fromPosition: Int, toPosition: Int)
        fun onRowSelected(myViewHolder: LayersAdapter.ViewHolder)
        fun onRowClear(myViewHolder: LayersAdapter.ViewHolder)
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // These positions are within this adapter; returning true confirms the move, so the
        // contract must reorder its list to match.
        adapter.onRowMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // The idle call at the end of a drag has a null holder and is skipped here.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is LayersAdapter.ViewHolder) {
            adapter.onRowSelected(viewHolder)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // super first resets the view's drag state, and only then is the contract told.
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is LayersAdapter.ViewHolder) {
            adapter.onRowClear(viewHolder)
        }
    }
}
