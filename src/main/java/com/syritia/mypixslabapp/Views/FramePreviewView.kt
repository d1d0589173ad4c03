/*
 * Displays a pixel-art bitmap scaled up to fit the view, centered, and drawn without filtering,
 * with a text label on top. setPixelArtPreview must be called after layout because it reads the
 * view's current width and height. It computes the scale and stores a centering translation in
 * _matrix, which onDraw applies before drawing. A registered PreviewListener is told once, on the
 * first draw after it is set.
 */
package com.syritia.mypixslabapp.Views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * Shows a bitmap scaled to fit and centered in the view, with the text from setDurationInCurrentFrame
 * drawn near the top-left corner.
 */
class FramePreviewView(context: Context, attributeSet: AttributeSet) : View(context,attributeSet) {
    interface PreviewListener {
        fun onViewCreated()
    }
    lateinit var PreviewBitmap: Bitmap
    /**
     * Filtering, dithering and anti-aliasing are off, so each source pixel scales up to a
     * hard-edged block.
     */
    val PixelArtPaint = Paint().apply {
        isAntiAlias = false
        isDither = false
        isFilterBitmap = false
    }
    var ScaleFactor = 0.0f
    var _matrix = Matrix()
    var _values = FloatArray(9)
    var ViewListener: PreviewListener? = null
    /**
     * This flag is never reset, so a listener set after the first notification is never called.
     */
    var IsCreated: Boolean = false
    var DurationText = "0.0s"
    val DurationPaint = Paint().apply {
        textSize = 18.0f
        color = Color.BLACK
    }
    override fun onDraw(canvas: Canvas) {
        if(this::PreviewBitmap.isInitialized){
            canvas.concat(_matrix)
            canvas.drawBitmap(
                    PreviewBitmap,
                    Rect(0,0,PreviewBitmap.width,PreviewBitmap.height ),
                    RectF(0.0f,0.0f, PreviewBitmap.width*ScaleFactor,PreviewBitmap.height*ScaleFactor),
                    PixelArtPaint
            )
            _matrix.getValues(_values)
            // Offset back by the centering translation so the text sits at the view's top-left corner
            canvas.drawText(
                DurationText,
                5.0f-((width-(PreviewBitmap.width*ScaleFactor))/2.0f),
                15.0f-((height-(PreviewBitmap.height*ScaleFactor))/2.0f),
                DurationPaint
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
        // The scale is the smaller of the two ratios, so the whole bitmap fits. For example, a
        // 300x200 view and a 32x16 bitmap give min(9.375, 12.5) = 9.375, and the bitmap draws at
        // 300x150. Before layout, width and height are 0, which gives a scale of 0.
        ScaleFactor = min((width * 1.0f) / (PreviewBitmap.width * 1.0f) , (height * 1.0f) / (PreviewBitmap.height * 1.0f))
        _matrix.getValues(_values)
        // Only the matrix's translation entries are overwritten, so repeated calls replace the
        // centering rather than add to it. For the example above, x is 0 and y is (200 - 150) / 2
        // = 25.
        _values[2] = ((width * 1.0f) - (PreviewBitmap.width * ScaleFactor))/2.0f
        _values[5] = ((height * 1.0f) - (PreviewBitmap.height * ScaleFactor))/2.0f
        _matrix.setValues(_values)
        invalidate()

    }
    fun setDurationInCurrentFrame(duration:String){
        DurationText = duration
        invalidate()

    }

    fun setPreviewListener(listener: PreviewListener){
        this.ViewListener = listener
    }

}

// The frame strip's tile view, under the name FrameSettingsDialog's listener gives it.
typealias FrameView = FramePreviewView
