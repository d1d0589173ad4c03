/*
 * Shows a pixel-art bitmap scaled to fit at the view's top-left corner and lets the caller add a
 * solid outline of a chosen width and color. setPixelArtPreview must run first, after layout; it
 * stores the untouched bitmap and the scale. setStroke later rebuilds the displayed bitmap from
 * that stored original through outLineBitmap. A registered PreviewListener is told once, on the
 * first draw after it is set.
 */
package com.syritia.mypixslabapp.Views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

class OutlinePreview(context: Context, attributeSet: AttributeSet) : View(context,attributeSet) {
    interface PreviewListener {
        fun onViewCreated()
    }
    lateinit var OriginalBitmap: Bitmap
    lateinit var PreviewBitmap: Bitmap
    val PixelArtPaint = Paint().apply {
        isAntiAlias = false
        isDither = false
        isFilterBitmap = false
    }
    var ScaleFactor = 0.0f
    var ViewListener: PreviewListener? = null
    var IsCreated: Boolean = false
    var Ws: Int =0
    override fun onDraw(canvas: Canvas) {
        if(this::PreviewBitmap.isInitialized){
            canvas.drawBitmap(
                    PreviewBitmap,
                    Rect(0,0,PreviewBitmap.width,PreviewBitmap.height ),
                    RectF(0.0f,0.0f, PreviewBitmap.width*ScaleFactor,PreviewBitmap.height*ScaleFactor),
                    PixelArtPaint
            )
        }
        if(ViewListener!=null && !IsCreated){
            IsCreated = true
            ViewListener!!.onViewCreated()
        }
        super.onDraw(canvas)
    }
    fun setStroke(wid:Int,color:Int){
        // This resets PreviewBitmap to a copy of the original, because outLineBitmap reads
        // PreviewBitmap. Without it, each call would outline the previous outline and the stroke
        // would keep growing.
        PreviewBitmap = OriginalBitmap.copy(Bitmap.Config.ARGB_8888,true)
        PreviewBitmap = outLineBitmap(wid,color)
        invalidate()
    }
    fun setPixelArtPreview(preview:Bitmap){
        // Keeps the bitmap without an outline so that setStroke can always start from it.
        OriginalBitmap =preview
        PreviewBitmap = preview
        ScaleFactor = min((width * 1.0f) / (PreviewBitmap.width * 1.0f) , (height * 1.0f) / (PreviewBitmap.height * 1.0f))
        invalidate()

    }

    /**
     * Each pass paints the color into transparent pixels that touch an opaque pixel horizontally
     * or vertically. The next pass works on that result, so width 2 grows the shape by two pixels
     * up, down, left and right, but not diagonally. Width 0 returns an unchanged copy. Only pixels
     * exactly equal to Color.TRANSPARENT count as empty. The parameter width shadows the view's
     * width.
     */
    fun outLineBitmap(width:Int,color: Int):Bitmap
    {
        var IteratorBitmap = PreviewBitmap.copy(Bitmap.Config.ARGB_8888,true)
        val ResultBitmap = PreviewBitmap.copy(Bitmap.Config.ARGB_8888,true)
        for(i in 0 until width ){
            for(w in 0 until  PreviewBitmap.width){
                for (h in 0 until PreviewBitmap.height){
                    //Right Extension
                    if(w+1<PreviewBitmap.width && IteratorBitmap.getPixel(w,h)!=Color.TRANSPARENT && IteratorBitmap.getPixel(w+1,h) == Color.TRANSPARENT){
                        ResultBitmap.setPixel(w+1,h,color)
                    }
                    //Left Extension
                    if(w+1<PreviewBitmap.width && PreviewBitmap.getPixel(w,h) == Color.TRANSPARENT && IteratorBitmap.getPixel(w+1,h) != Color.TRANSPARENT){
                        ResultBitmap.setPixel(w,h,color)
                    }
                    //Bottom Extension
                    if(h+1<PreviewBitmap.height && IteratorBitmap.getPixel(w,h) != Color.TRANSPARENT && IteratorBitmap.getPixel(w,h+1) == Color.TRANSPARENT){
                        ResultBitmap.setPixel(w,h+1,color)
                    }
                    //Top Extension
                    if(h+1<PreviewBitmap.height && IteratorBitmap.getPixel(w,h) == Color.TRANSPARENT && IteratorBitmap.getPixel(w,h+1) != Color.TRANSPARENT){
                        ResultBitmap.setPixel(w,h,color)
                    }
                }
            }
            // This snapshots the pass's result, so the next pass treats the newly painted pixels
            // as opaque and extends the outline one pixel further.
            IteratorBitmap = Bitmap.createBitmap(ResultBitmap)
        }
        return IteratorBitmap
    }

    fun setPreviewListener(listener: PreviewListener){
        this.ViewListener = listener
    }

}
