/*
 * Shows a dialog listing each distinct visible colour of the layer selected in a Content, shown
 * twice for a palette swap. newInstance builds it with its Content and a title argument.
 * onViewCreated scans the layer bitmap and gives the same colour array to two horizontal grids
 * whose adapters differ only in their boolean flag, then shows the colour count. onStart widens
 * the window once it exists.
 */
package com.syritia.mypixslabapp.Dialogs

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syritia.mypixslabapp.Adapters.SwapPaletteAdapter
import com.syritia.mypixslabapp.PixelArtCanvas.Core.Content
import com.syritia.mypixslabapp.R

class SwapPaletteDialog() : DialogFragment() {
    lateinit var content: Content

    constructor(content: Content) : this() {
        this.content = content
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-made by the fragment manager after a rotation or a restart, it no longer holds what
        // it edits, so it closes.
        if (savedInstanceState != null) dismiss()
    }
    companion object {
        fun newInstance(title: String?, content: Content): SwapPaletteDialog {
            val frag = SwapPaletteDialog(content)
            val args = Bundle()
            args.putString("title", title)
            frag.setArguments(args)
            return frag
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clears the default window background so the layout's own background shows instead.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return inflater.inflate(R.layout.dialog_swap_palette, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Follows the selection chain of clip, frame and layer, so the palette reflects only the
        // layer selected when the view is built.
        val COLORS = getColorsFromImage(content.getSelectedClip().getSelectedFrame().getSelectedLayer().getBitmap())

        // Recup Color Palette del Canvas
        val currentPalette = view.findViewById<RecyclerView>(R.id.current_pallete)
        // Two rows laid out sideways, so colours fill column by column and the grid scrolls
        // horizontally.
        currentPalette.layoutManager = GridLayoutManager(view.context, 2, GridLayoutManager.HORIZONTAL, false)
        var current_palette_adapter = SwapPaletteAdapter(view.context, COLORS, false)
        currentPalette.adapter = current_palette_adapter

        // Generar Color Palette para modificar
        val swapPalette = view.findViewById<RecyclerView>(R.id.swap_palette)
        swapPalette.layoutManager = GridLayoutManager(view.context, 2, GridLayoutManager.HORIZONTAL, false)
        var swap_palette_adapter = SwapPaletteAdapter(view.context, COLORS, true)
        swapPalette.adapter = swap_palette_adapter

        view.findViewById<TextView>(R.id.num_pal).text = COLORS.size.toString()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Scans columns left to right, each from top to bottom, keeping colours in order of first
     * occurrence; contains is a linear search, so the cost grows with pixels times distinct
     * colours. Pixels equal to Color.TRANSPARENT, which is 0, are skipped. For a 2×1 bitmap of red
     * then transparent, the result is [red]; a fully transparent bitmap gives an empty array and a
     * count of 0.
     */
    fun getColorsFromImage(bitmap: Bitmap) : IntArray{
        val list_color: MutableList<Int> = java.util.ArrayList()

        for(i in 0 .. bitmap.width-1){
            for(j in 0 .. bitmap.height-1){
                if(!list_color.contains(bitmap.getPixel(i,j)) && bitmap.getPixel(i,j) != Color.TRANSPARENT){
                    list_color.add(bitmap.getPixel(i,j))
                }
            }
        }

        return  list_color.toIntArray()
    }
}
