/*
 * Shows a fixed list of five canvas options, each with a title and an icon, and passes taps on
 * them to a CanvasOptionListener. Titles and Icons are filled once from resources in init and read
 * together by row position, so index 1 is the mirror row and index 2 is the tiles row. Each time
 * one of those rows is bound, its highlight is taken from the shared DrawingActivityModel. The
 * listener is set after construction through setCanvasOptionListener, and until then taps do
 * nothing.
 */
package com.syritia.mypixslabapp.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syritia.mypixslabapp.Models.DrawingActivityModel
import com.syritia.mypixslabapp.R

class CanvasOptionsAdapter(context: Context, options : DrawingActivityModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row count comes from this array, and Icons must keep the same length and order, because
     * onBindViewHolder reads both at the same position.
     */
    var Titles : Array<String>
    var Icons : Array<Int>
    var context : Context
    var listener: CanvasOptionListener? = null
    /**
     * Read only when a row is bound, so a change to IsMirrorActive or IsTilesActive shows up once
     * that row is bound again.
     */
    var options : DrawingActivityModel

    init {
        this.context = context
        this.options = options
        Titles = arrayOf(
            context.resources.getString(R.string.canvas_options_canvas_settings),
            context.resources.getString(R.string.canvas_options_mirror),
            context.resources.getString(R.string.canvas_options_tiles),
            context.resources.getString(R.string.canvas_options_get_palette),
            context.resources.getString(R.string.canvas_options_project_details)
        )
        Icons = arrayOf(
            R.drawable.ic_baseline_canvas_settings,
            R.drawable.ic_round_flip,
            R.drawable.ic_round_grid_on,
            R.drawable.ic_outline_palette,
            R.drawable.ic_outline_info
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_canvas_options, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        var newHolder : ViewHolder = holder as ViewHolder
        newHolder.title.text = Titles[position]
        newHolder.icon.setImageResource(Icons[position])

        // Example: with IsTilesActive true and IsMirrorActive false, row 2 gets the selection
        // background and row 1 falls through to the cleared background.
        if (position == 1 && options.IsMirrorActive)
            newHolder.container.setBackgroundResource(R.drawable.background_selection)
        else if (position == 2 && options.IsTilesActive)
            newHolder.container.setBackgroundResource(R.drawable.background_selection)
        else
            newHolder.container.background = null

        // The position is captured at bind time, but listener is read on each tap, so a listener
        // set later still gets clicks from rows already bound.
        holder.itemView.setOnClickListener {
            when (position){
                0 -> listener?.onCanvasSettingClick()
                1 -> listener?.onMirrorClick()
                2 -> listener?.onTilesClick()
                3 -> listener?.onGetPaletteClick()
                4 -> listener?.onProjectDetailsClick()
            }
        }
    }

    override fun getItemCount(): Int {
        return Titles.size
    }

    fun setCanvasOptionListener(lst: CanvasOptionListener) {
        listener = lst
    }

    interface CanvasOptionListener {
        fun onCanvasSettingClick()
        fun onMirrorClick()
        fun onTilesClick()
        fun onGetPaletteClick()
        fun onProjectDetailsClick()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val icon: ImageView = view.findViewById(R.id.icon)
        val container: LinearLayout = view.findViewById(R.id.container)
    }

}
