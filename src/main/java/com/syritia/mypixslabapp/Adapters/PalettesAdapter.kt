/*
 * Shows the colors of content.Palette as swatches in a RecyclerView, followed by one trailing
 * button for adding a color. The current selection lives in content.SelectedColorInPalette, which
 * the adapter reads when binding and writes when a swatch is tapped. User actions are not handled
 * here but are passed to the registered ColorListListener: taps change the current color, long
 * presses open a remove/change menu, and the trailing button asks for a new color.
 */
package com.syritia.mypixslabapp.Adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.syritia.mypixslabapp.PixelArtCanvas.Core.Content
import com.syritia.mypixslabapp.R

class PalettesAdapter(var context: Context, var content:Content): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Optional; when it is null, every event is dropped through the safe calls.
     */
    var color_listener:ColorListListener?=null
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    var AddColorItem=0
    var ColorItem=1
    interface ColorListListener{
        fun onColorChanged(color:Int)
        fun onColorAdded()
        fun onItemDeleted(position:Int)
        fun onItemColorChanged(position:Int)
    }

    class ColorViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var pal_view:View=itemView.findViewById(R.id.coloritemView)
        var pal_selector_view:View=itemView.findViewById(R.id.coloritemViewSelector)
        /**
         * Built and inflated once per holder, so recycled holders reuse the same menu with its
         * icons forced visible.
         */
        val popupMenu:PopupMenu=PopupMenu(itemView.context,pal_view)
        init {
            popupMenu.getMenuInflater().inflate(R.menu.color_palette_options, popupMenu.getMenu());
            popupMenu.setForceShowIcon(true)
        }
    }
    class LastViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var add_view:ImageButton=itemView.findViewById(R.id.addcoloritemView)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType==AddColorItem){
            val view:View=LayoutInflater.from(parent.context).inflate(R.layout.item_add_color_palette,parent,false)
            return LastViewHolder(view)
        }else{
            val view=LayoutInflater.from(parent.context).inflate(R.layout.item_color_palette,parent,false)
            return ColorViewHolder(view)
        }

    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var item_type=getItemViewType(position)
        // Index captured at bind time; the click and menu handlers report this value, not a
        // position looked up when the event fires.
        var pos=position
        if(item_type==ColorItem){
            if(content.SelectedColorInPalette==position){
                (holder as ColorViewHolder).pal_selector_view.visibility=View.VISIBLE
                // The selector ring is tinted black on light swatches and white on dark ones so it
                // stays visible.
                var is_color_light=ColorUtils.isLightColor(content.Palette[position])
                holder.pal_selector_view.backgroundTintList= ColorStateList.valueOf(if (is_color_light) Color.BLACK else Color.WHITE)

            }else{
                (holder as ColorViewHolder).pal_selector_view.visibility=View.GONE
            }
            (holder as ColorViewHolder).pal_view.backgroundTintList  =ColorStateList.valueOf(content.Palette[position])
            holder.pal_view.setOnLongClickListener {
                val popupMenu=(holder as ColorViewHolder).popupMenu
                // Replaced on every long press so the menu reports the position of the swatch that
                // opened it.
                popupMenu.setOnMenuItemClickListener {
                    when(it.itemId){
                        R.id.remove->{
                            color_listener?.onItemDeleted(pos)

                        }
                        R.id.change->{
                            color_listener?.onItemColorChanged(pos)
                        }
                    }
                    true
                }
                holder.popupMenu.show()
                return@setOnLongClickListener true
            }
            holder.pal_view.setOnClickListener {
                var prev=content.SelectedColorInPalette
                content.SelectedColorInPalette=pos
                color_listener?.onColorChanged(content.Palette[content.SelectedColorInPalette])
                // Rebinding both the old and the new index moves the selector. For example, moving
                // from 2 to 5 hides the ring at 2 and shows it at 5 without redrawing the whole
                // list.
                notifyItemChanged(prev)
                notifyItemChanged(content.SelectedColorInPalette)
            }
        }else if(item_type==AddColorItem){
            (holder as LastViewHolder).add_view.setOnClickListener {
                color_listener?.onColorAdded()
            }
        }

    }

    // One extra item for the trailing "add color" button
    override fun getItemCount(): Int {
        return content.Palette.size+1
    }

    override fun getItemViewType(position: Int): Int {
        // With three colors, positions 0 to 2 are swatches and position 3 is the add button.
        return if(position==content.Palette.size) AddColorItem else ColorItem
    }
    fun setColorListener(listener:ColorListListener){
        this.color_listener=listener
    }
}
