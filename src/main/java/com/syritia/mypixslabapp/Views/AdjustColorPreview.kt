/*
 * Shows a pixel-art bitmap scaled to fit the view and redraws it with hue, saturation and
 * lightness applied. setPixelArtPreview must come first, once the view is measured, because it
 * keeps the source bitmap and computes the scale from the view size. applyHSL always rebuilds the
 * preview from that source, so adjustments replace each other instead of stacking. On the first
 * draw with a listener set, the listener is told once that the view exists.
 */
package com.syritia.mypixslabapp.Views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class AdjustColorPreview(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {
    lateinit var OriginalBitmap: Bitmap
    lateinit var PreviewBitmap: Bitmap
    //drawing
    var ScaleFactor = 0f

    /**
     * Filtering and anti-aliasing are off, so scaled pixels stay hard-edged squares.
     */
    val PixelArtPaint = Paint().apply {
        isAntiAlias = false
        isDither = false
        isFilterBitmap = false
    }

    override fun onDraw(canvas: Canvas) {
        if(this@AdjustColorPreview::PreviewBitmap.isInitialized) {
            canvas.drawBitmap(
                PreviewBitmap,
                Rect(0, 0, PreviewBitmap.width, PreviewBitmap.height),
                RectF(
                    0f,
                    0f,
                    PreviewBitmap.width * ScaleFactor,
                    PreviewBitmap.height * ScaleFactor
                ),
                PixelArtPaint
            )
        }

        // IsCreated lets the callback fire only once; a listener set after earlier draws still
        // fires on the next draw.
        if(ViewListener != null && !IsCreated) {
            IsCreated = true
            ViewListener!!.onViewCreated()
        }
        super.onDraw(canvas)
    }

    fun setPixelArtPreview(preview: Bitmap) {
        OriginalBitmap = preview
        PreviewBitmap = OriginalBitmap
        // Fits the whole bitmap: a 32x16 bitmap in a 640x640 view gives min(20, 40) = 20.
        ScaleFactor = minOf(width / (PreviewBitmap.width * 1f), height / (PreviewBitmap.height * 1f))
        invalidate()
    }

    fun applyHSL(hue:Float,saturation:Float,lightness:Float) {
        PreviewBitmap = adjustHSL(OriginalBitmap,hue,saturation,lightness)
        invalidate()
    }

    fun adjustHSL(bitmap: Bitmap, hue: Float, saturation: Float, lightness: Float): Bitmap {
        // The result is a new bitmap of the input's size, and the input is left as it was.
        val bmOut = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bmOut)
        val imageP = Paint()
        val cmHue = ColorMatrix()
        // Axis 0 rotates the colors around the red axis by hue degrees.
        cmHue.setRotate(0, hue)
        // Each set call starts its matrix over, so saturation and lightness are set on matrices of
        // their own and joined after the hue.
        cmHue.postConcat(ColorMatrix().apply { setSaturation(saturation) })
        // Lightness scales red, green and blue alike and keeps alpha; 1 leaves them unchanged.
        cmHue.postConcat(ColorMatrix().apply { setScale(lightness,lightness,lightness,1f) })
        imageP.setColorFilter(ColorMatrixColorFilter(cmHue))
        canvas.drawBitmap(bitmap,0f,0f,imageP)
        return bmOut
    }

    //listeners
    var ViewListener: PreviewListener? = null
    var IsCreated = false
    fun setPreviewListener(listener: PreviewListener) {
        ViewListener = listener
    }

    interface PreviewListener {
        fun onViewCreated()
    }
}
