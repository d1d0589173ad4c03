package com.syritia.mypixslabapp.Views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import kotlin.math.floor

/**
 * Draws the palette as a two-row grid stretched to fill the view.
 */
class PaletteDisplayView(context: Context, attributeSet: AttributeSet) : View(context,attributeSet) {

    lateinit var Colors:IntArray
    var PalettePaint = Paint().apply {
        isAntiAlias = false
        isDither = false
        isFilterBitmap = false
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The bitmap is rebuilt on every draw. An empty array would give a zero-width bitmap,
        // which Bitmap.createBitmap rejects, so an empty palette draws nothing.
        if(this::Colors.isInitialized && Colors.isNotEmpty()){
            canvas.drawBitmap(
                makePaletteBitmap(),
                null,
                Rect(0,0,width,height),
                PalettePaint
            )
        }
    }
    fun set_Colors(clrs: IntArray){
        this.Colors = clrs
        invalidate()
    }
    /**
     * Colors fill the grid row by row, with the first half on the top row. Six colors give 3x2.
     * Five colors are padded to six and give floor(2.5)+1 = 3 columns, leaving the last bottom
     * cell transparent (the IntArray default is 0).
     */
    fun makePaletteBitmap():Bitmap{
        if(Colors.size%2==0){
            return Bitmap.createBitmap(
                Colors,
                Colors.size/2,
                2,
                Bitmap.Config.ARGB_8888
            )
        }else{
            // Pad with one transparent entry so the colors fill two equal rows
            val BitmapColors = IntArray(Colors.size+1)
            Colors.forEachIndexed{ index, i ->
                BitmapColors[index] = i
            }
            return Bitmap.createBitmap(
                BitmapColors,
                floor(Colors.size/2.0).toInt()+1,
                2,
                Bitmap.Config.ARGB_8888
            )
        }
    }
}
