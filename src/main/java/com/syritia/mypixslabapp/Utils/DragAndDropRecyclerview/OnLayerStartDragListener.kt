/*
 * Lets a layer row's holder hand itself over to start a drag.
 */
package com.syritia.mypixslabapp.Utils.DragAndDropRecyclerview

import androidx.recyclerview.widget.RecyclerView

interface OnLayerStartDragListener {
    fun onLayerStartDrag(viewHolder: RecyclerView.ViewHolder?)
}
