/*
 * Shows the frames of the selected clip in a Content as a RecyclerView list, followed by one extra
 * tile for adding a frame. Binding reads each frame's preview, duration and selection state from
 * content.getSelectedClip(). Taps on a frame or on the add tile go to a FramesListener as the
 * previously selected frame plus the tapped position. A drag starts when the handle is touched and
 * goes to an OnFrameStartDragListener; onRowMoved then reorders the clip's frame list in place and
 * records the target, and onRowClear makes that target the selected frame and reports it.
 */
package com.syritia.mypixslabapp.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.recyclerview.widget.RecyclerView

import com.syritia.mypixslabapp.PixelArtCanvas.Core.Content
import com.syritia.mypixslabapp.R
import com.syritia.mypixslabapp.Utils.DragAndDropRecyclerview.FrameItemTouchHelperCallback
import com.syritia.mypixslabapp.Utils.DragAndDropRecyclerview.OnFrameStartDragListener
import com.syritia.mypixslabapp.Views.FramePreviewView

import java.util.Collections

/**
 * The touch-helper callback drives onRowSelected, onRowMoved and onRowClear through
 * ItemTouchHelperContract, in that order during one drag.
 */
class FramesAdapter(context: Context, content: Content) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), FrameItemTouchHelperCallback.ItemTouchHelperContract {
    var context: Context = context
    var content: Content = content
    /**
     * FrameItem and AddFrameItem are the view-type codes that getItemViewType returns and that
     * both onCreateViewHolder and onBindViewHolder branch on, so they must stay distinct.
     */
    var FrameItem = 1
    var AddFrameItem = 0
    var frameListener: FramesListener? = null
    /**
     * The position a drag will select when it ends; onRowSelected and onRowMoved write it, and
     * onRowClear reads it.
     */
    var TempSelection = 0

    /**
     * ========================================>>>>>>
     * FRAMES HOLDER
     * <<<<<<<<<<<<<======================================
     */
    class FrameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val frame_preview: FramePreviewView = itemView.findViewById(R.id.FramePreview)
        val frame_container: FrameLayout = itemView.findViewById(R.id.MainFrameContainer)
        var frame_dragger: ImageButton = itemView.findViewById(R.id.dragger)

    }

    /**
     * ========================================>>>>>>
     * ADD FRAME HOLDER
     * <<<<<<<<<<<<<======================================
     */
    class LastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        /**
         * Any view type other than AddFrameItem gets a frame holder.
         */
        return if (viewType == AddFrameItem) {
            LastViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.recyclerview_item_frame_add_new,
                    parent, false
                )
            )
        } else {
            FrameViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.recyclerview_item_frame,
                    parent, false
                )
            )
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The listeners below capture this bind-time position rather than asking the holder for
        // its current one.
        val currentPos = position

        val itemViewType = getItemViewType(position)
        if(itemViewType == FrameItem) {

            if (content.getSelectedClip().SelectedFrame == currentPos) {
                (holder as FrameViewHolder).frame_container.setBackgroundResource(R.drawable.selected_layer_background)
            } else {
                (holder as FrameViewHolder).frame_container.setBackgroundResource(R.drawable.unselected_layer_background)
            }

            //set preview pix art to frame
            val holder = holder as FrameViewHolder
            // If the preview view is not yet created, setting the bitmap waits for its
            // onViewCreated callback; otherwise the bitmap is set straight away.
            if (!holder.frame_preview.IsCreated) {
                holder.frame_preview.setPreviewListener(object : FramePreviewView.PreviewListener {
                    override fun onViewCreated() {
                        holder.frame_preview.setPixelArtPreview(
                            content.getSelectedClip().getFrame(currentPos).getFrameBitmap(
                                false
                            )
                        )
                    }

                })
            } else {
                holder.frame_preview.setPixelArtPreview(
                    content.getSelectedClip().getFrame(
                        currentPos
                    ).getFrameBitmap(false)
                )
            }
            // The duration is shown as its string form plus "s", so a value printed as 2 appears
            // as "2s".
            holder.frame_preview.setDurationInCurrentFrame((content.getSelectedClip().getFrame(currentPos).FrameDuration).toString()+"s")
            holder.itemView.setOnClickListener {
                if (frameListener != null) {
                    // The selection at the time of the click is the previous position.
                    frameListener!!.OnFrameSelected(content.getSelectedClip().SelectedFrame, currentPos)
                }
            }
            // ACTION_DOWN on the handle starts a drag through the drag listener; other actions are
            // ignored.
            holder.frame_dragger.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    if (event != null) {
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            if (mStartDragListener != null) {
                                mStartDragListener!!.onFrameStartDrag(holder)
                            }
                        }
                    }
                    // Returning false leaves the touch unconsumed, so other handlers still receive
                    // it.
                    return false
                }

            })
        }else if(itemViewType == AddFrameItem){
            (holder as LastViewHolder).itemView.setOnClickListener {
                if (frameListener != null) {
                    // For the add tile, the position passed is always getFramesCount(), the last
                    // index.
                    frameListener!!.AddNewFrame(content.getSelectedClip().SelectedFrame, currentPos)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // The extra 1 is the add tile; with 3 frames the count is 4, positions 0 to 2 are frames
        // and 3 is the add tile.
        return content.getSelectedClip().getFramesCount() + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position, index getFramesCount(), gets the add-button type; every other
        // position is a frame.
        return if(position == content.getSelectedClip().getFramesCount()) AddFrameItem else FrameItem
    }

    /**
     * Both callbacks receive the frame selected before the tap and the tapped position.
     */
    interface FramesListener {
        fun AddNewFrame(prev_position: Int, position: Int)
        fun OnFrameSelected(prev_position: Int, position: Int)
    }

    fun setFramesListener(listener: FramesListener) {
        frameListener = listener
    }

    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        //check if the last item(the plus button) was dragged
        if(toPosition >= content.getSelectedClip().getFramesCount()) return
        // The frame moves one step at a time through adjacent swaps, which keeps the other frames
        // in order; moving 0 to 2 swaps (0,1) then (1,2), so A,B,C becomes B,C,A.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(content.getSelectedClip().getAllFrames(), i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(content.getSelectedClip().getAllFrames(), i, i - 1)
            }
        }
        // The list is reordered before RecyclerView is told, so the animated move matches the
        // data.
        notifyItemMoved(fromPosition, toPosition)
        TempSelection = toPosition
    }

    // A drag starts at the touched tile, so a release without a move selects that tile.
    override fun onRowSelected(myViewHolder: FrameViewHolder?) { if (myViewHolder != null) TempSelection = myViewHolder.bindingAdapterPosition }

    /**
     * Runs when the drag is released; it makes TempSelection the clip's selected frame and reports
     * the old and new selection.
     */
    override fun onRowClear(myViewHolder: FrameViewHolder?) {
        val temp = content.getSelectedClip().SelectedFrame
        content.getSelectedClip().SelectedFrame = TempSelection
        if (frameListener != null) {
            frameListener!!.OnFrameSelected(temp,content.getSelectedClip().SelectedFrame)
        }
    }

    /**
     * While this is null, touching the handle starts no drag.
     */
    private var mStartDragListener : OnFrameStartDragListener? = null
    fun setDragListener(listener: OnFrameStartDragListener){
        mStartDragListener = listener
    }
}
