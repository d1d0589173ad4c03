/*
 * Lists the layers of the selected frame of the selected clip, one row per layer, each with a
 * preview, a visibility toggle, an opacity slider and a drag handle. Binding reads and writes
 * layer state directly through content.getSelectedClip().getSelectedFrame(), so a row's position
 * is its index in that frame's layer list. Visibility toggles and row taps go to a LayersListener,
 * while opacity changes are written to the layer without a callback. During a drag, onRowMoved
 * reorders the layer list and records the target, and onRowClear makes it the selected layer,
 * reports it and rebinds every row.
 */
package com.syritia.mypixslabapp.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar

import androidx.recyclerview.widget.RecyclerView

import com.syritia.mypixslabapp.PixelArtCanvas.Core.Content
import com.syritia.mypixslabapp.R
import com.syritia.mypixslabapp.Utils.DragAndDropRecyclerview.LayerItemTouchHelperCallback
import com.syritia.mypixslabapp.Utils.DragAndDropRecyclerview.OnLayerStartDragListener
import com.syritia.mypixslabapp.Views.PreviewPixelArtView

import java.util.Collections

class LayersAdapter(context: Context, content: Content) :
    RecyclerView.Adapter<LayersAdapter.ViewHolder>(), LayerItemTouchHelperCallback.ItemTouchHelperContract {
    var context: Context = context
    var content: Content = content
    var layerListener: LayersListener? = null
    /**
     * The layer a drag will select on release; onRowSelected and onRowMoved set it, and onRowClear
     * commits it.
     */
    var TempSelection = 0


    /**
     * OnLayerSelected receives a layer index; onHideShowLayer carries no data, so the receiver
     * must read the new state from content.
     */
    interface LayersListener {
        fun OnLayerSelected(position: Int)
        fun onHideShowLayer()
    }

    fun setLayersListener(listener: LayersListener) {
        layerListener = listener
    }

    /**
     * ========================================>>>>>>
     * LAYERS HOLDER
     * <<<<<<<<<<<<<======================================
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layer_preview: PreviewPixelArtView = view.findViewById(R.id.LayerPreview)
        val main_container: FrameLayout = view.findViewById(R.id.MainLayerContainer)

        val DragLayer: ImageButton = view.findViewById(R.id.DragLayer)
        val HideLayer: ImageButton = view.findViewById(R.id.hide_layer)//hide_layer
        val OpacityProgress: SeekBar = view.findViewById(R.id.opacity)

    }


    /**
     * There is only one view type, so every position inflates the same layer row.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.recyclerview_item_layer,
                viewGroup, false
            )
        )

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentPos = position
        // The row whose index equals the frame's SelectedLayer gets the selected background.
        if (content.getSelectedClip().getSelectedFrame().SelectedLayer == currentPos) {
            holder.main_container.setBackgroundResource(R.drawable.selected_layer_background)
        } else {
            holder.main_container.setBackgroundResource(R.drawable.unselected_layer_background)
        }
        //set preview pix art to layer
        if(!holder.layer_preview.IsCreated) {
            // If the preview view is not yet created, the bitmap is set from its onViewCreated
            // callback; otherwise it is set at once.
            holder.layer_preview.setPreviewListener (object  : PreviewPixelArtView.PreviewListener {
                override fun onViewCreated() {
                    holder.layer_preview.setPixelArtPreview(content.getSelectedClip().getSelectedFrame().getLayer(currentPos).getBitmap())
                }
            })
        }else{
            holder.layer_preview.setPixelArtPreview(content.getSelectedClip().getSelectedFrame().getLayer(currentPos).getBitmap())
        }
        // The eye icon mirrors the layer's IsHide flag on each bind.
        if (content.getSelectedClip().getSelectedFrame().getLayer(currentPos).IsHide) {
            holder.HideLayer.setImageResource(R.drawable.ic_round_visibility_off)
        } else {
            holder.HideLayer.setImageResource(R.drawable.ic_round_visibility)
        }
        holder.HideLayer.setOnClickListener{
            // The flag flips in the model before the icon and the listener react, so both see the
            // new value.
            content.getSelectedClip().getSelectedFrame().getLayer(currentPos).IsHide = !content.getSelectedClip().getSelectedFrame().getLayer(currentPos).IsHide
            if (content.getSelectedClip().getSelectedFrame().getLayer(currentPos).IsHide) {
                holder.HideLayer.setImageResource(R.drawable.ic_round_visibility_off)
            } else {
                holder.HideLayer.setImageResource(R.drawable.ic_round_visibility)
            }
            if(layerListener != null){
                layerListener!!.onHideShowLayer()
            }
        }
        // Opacity is stored as 0..255 but the slider shows 0..100. Integer division truncates, so
        // opacity 128 shows as 50. The previous binding's listener goes first, so setting the bar
        // here changes no layer.
        holder.OpacityProgress.setOnSeekBarChangeListener(null)
        holder.OpacityProgress.progress = (content.getSelectedClip().getSelectedFrame().getLayer(currentPos).Opacity * 100)/255
        holder.OpacityProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Slider to opacity also truncates: progress 50 gives 12750 / 100 = 127, so 128
                // read as 50 is written back as 127. This runs on every progress change, whether
                // it comes from the user or from code.
                content.getSelectedClip().getSelectedFrame().getLayer(currentPos).Opacity = (progress * 255) / 100
            }

            // Opacity is written on each progress change, so the start and end of a touch need no
            // handling.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        // A tap only reports the index; this code does not change SelectedLayer here.
        holder.itemView.setOnClickListener {
            if(layerListener != null){
                layerListener!!.OnLayerSelected(currentPos)
            }
        }
        // ACTION_DOWN on the handle hands this holder to the drag listener to start a drag.
        holder.DragLayer.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event != null) {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        if (mStartDragListener != null) {
                            mStartDragListener!!.onLayerStartDrag(holder)
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so other handlers still receive it.
                return false
            }

        })
    }

    override fun getItemCount(): Int {
        // One row per layer, with no extra tile.
        return content.getSelectedClip().getSelectedFrame().getLayersSize()
    }

    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        // Adjacent swaps move the layer and keep the rest in order; moving 3 to 1 swaps (3,2) then
        // (2,1).
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(content.getSelectedClip().getSelectedFrame().getAllLayers(), i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(content.getSelectedClip().getSelectedFrame().getAllLayers(), i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
        TempSelection = toPosition
    }

    // A drag starts at the touched row, so a release without a move selects that row.
    override fun onRowSelected(myViewHolder: ViewHolder) { TempSelection = myViewHolder.bindingAdapterPosition }

    override fun onRowClear(myViewHolder: ViewHolder) {
        //change the selected layer
        content.getSelectedClip().getSelectedFrame().SelectedLayer = TempSelection
        if(layerListener != null){
            layerListener!!.OnLayerSelected(content.getSelectedClip().getSelectedFrame().SelectedLayer)
        }

        // Rebinding every row refreshes each row's highlight and the positions its listeners
        // captured, to match the new order.
        notifyDataSetChanged()
    }

    /**
     * While this is null, touching the handle starts no drag.
     */
    private var mStartDragListener: OnLayerStartDragListener? = null
    fun setDragDropLayer(listener: OnLayerStartDragListener) {
        mStartDragListener = listener
    }
}
