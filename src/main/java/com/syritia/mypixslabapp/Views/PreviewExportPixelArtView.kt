/*
 * Displays a pixel-art bitmap scaled to fit and centered in the view, optionally over a solid
 * rectangle of a chosen color. setPixelArtPreview, called after layout, computes the scale and
 * stores the centering translation in _matrix. onDraw applies that matrix before drawing the
 * background and the bitmap. A registered PreviewListener is told once, on its first draw.
 */
package com.syritia.mypixslabapp.Views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

class PreviewExportPixelArtView(context: Context, attributeSet: AttributeSet) : View(context,attributeSet) {
    interface PreviewListener {
        fun onViewCreated()
    }
    lateinit var PreviewBitmap: Bitmap
    val PixelArtPaint = Paint().apply {
        isAntiAlias = false
        isDither = false
        isFilterBitmap = false
    }
    var background_color = 0
    /**
     * The paint takes background_color, which is 0 at construction; after that, only
     * setTheBackgroundColor changes the paint's color.
     */
    val BackgroundPaint = Paint().apply {
        color = background_color
        style = Paint.Style.FILL
    }
    var ScaleFactor = 0.0f
    var _matrix = Matrix()
    var _values = FloatArray(9)
    var ViewListener: PreviewListener? = null
    var IsCreated: Boolean = false
    var HasBackgroundColor: Boolean =false
    override fun onDraw(canvas: Canvas) {
        if(this::PreviewBitmap.isInitialized){
            canvas.concat(_matrix)
            // Drawn after the translation, so the background covers the bitmap's area exactly.
            if(HasBackgroundColor){
                canvas.drawRect(
                    0f,
                    0f,
                    PreviewBitmap.width*ScaleFactor,
                    PreviewBitmap.height*ScaleFactor,
                    BackgroundPaint
                )
            }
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
    fun setPixelArtPreview(preview:Bitmap){
        PreviewBitmap = preview
        // The scale is the smaller of the two view-to-bitmap ratios. For example, a 100x400 view
        // and a 20x20 bitmap give a scale of 5 and a 100x100 image.
        ScaleFactor = min((width * 1.0f) / (PreviewBitmap.width * 1.0f) , (height * 1.0f) / (PreviewBitmap.height * 1.0f))
        _matrix.getValues(_values)
        // The centering offsets go into the matrix's translation entries; for that example, x is 0
        // and y is (400 - 100) / 2 = 150.
        _values[2] = ((width * 1.0f) - (PreviewBitmap.width * ScaleFactor))/2.0f
        _values[5] = ((height * 1.0f) - (PreviewBitmap.height * ScaleFactor))/2.0f
        _matrix.setValues(_values)
        invalidate()

    }
    /**
     * When has_color is false, the color is still stored in the paint, but onDraw skips the
     * rectangle.
     */
    fun setTheBackgroundColor(has_color: Boolean, color: Int) {
        this.HasBackgroundColor = has_color
        BackgroundPaint.color = color
        invalidate()

    }
    fun setPreviewListener(listener: PreviewListener){
        this.ViewListener = listener
    }

}
