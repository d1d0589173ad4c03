/*
 * Lets a frame tile's holder hand itself over to start a drag.
 */
package com.syritia.mypixslabapp.Utils.DragAndDropRecyclerview

import androidx.recyclerview.widget.RecyclerView

interface OnFrameStartDragListener {
    fun onFrameStartDrag(viewHolder: RecyclerView.ViewHolder?)
}
