package com.syritia.mypixslabapp.Adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syritia.mypixslabapp.R

/**
 * Shows each colour of colors as a swatch. editable marks the palette the user may change; the
 * read-only one shows the colours as they are now.
 */
class SwapPaletteAdapter(var context: Context, var colors: IntArray, var editable: Boolean) :
    RecyclerView.Adapter<SwapPaletteAdapter.ColorViewHolder>() {

    class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var pal_view: View = itemView.findViewById(R.id.coloritemView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        return ColorViewHolder(LayoutInflater.from(context).inflate(R.layout.item_color_palette, parent, false))
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.pal_view.backgroundTintList = ColorStateList.valueOf(colors[position])
    }

    override fun getItemCount(): Int {
        return colors.size
    }
}
