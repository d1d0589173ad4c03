/*
 * Draws one bitmap scaled up to fit the view and centered, with a solid color behind it when
 * asked. setPixelArtPreview works out the scale and the centering offset from the view's current
 * size, so it needs the view to be laid out first. onDraw applies that offset matrix and then
 * draws the bitmap at the scaled size. The listener fires once, on the first draw, which is a
 * point where the size is known.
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

class PreviewPixelArtView(context: Context, attributeSet: AttributeSet) : View(context,attributeSet){

    interface PreviewListener{
        fun onViewCreated()
    }
    var ViewListener : PreviewListener? = null
    lateinit var PreviewBitmap : Bitmap
    val PixelArtPaint : Paint
    var IsCreated =false
    var ScaleFactor =0f
    var _matrix = Matrix()
    var _values = FloatArray(9)
    var _SolidColor = Color.WHITE
    var _HasSolidColor = false

    override fun onDraw(canvas: Canvas) {

       // Nothing is drawn until setPixelArtPreview has supplied a bitmap.
       if (::PreviewBitmap.isInitialized) {
           canvas.concat(_matrix)
          // drawColor fills the whole clip and ignores the matrix, so the color covers the entire
          // view under the bitmap.
          if (_HasSolidColor) canvas.drawColor(_SolidColor)
           canvas.drawBitmap(PreviewBitmap,
               Rect(0, 0, PreviewBitmap.width, PreviewBitmap.height),
               RectF(0f, 0f, PreviewBitmap.width * ScaleFactor, (PreviewBitmap.height) * ScaleFactor),
               PixelArtPaint)
       }

        // IsCreated makes this fire only once, on the first draw, when width and height are
        // already set.
        if (ViewListener != null && !IsCreated) {
            IsCreated=true
            ViewListener!!.onViewCreated()
        }
        super.onDraw(canvas)
    }

    fun setPixelArtPreview(preview: Bitmap, has_solid_color : Boolean = false, solid_color: Int = Color.WHITE) {
        PreviewBitmap=preview
        // Example: a 300x200 view with a 10x10 bitmap gives min(30, 20) = 20, so the bitmap is
        // drawn at 200x200 and the x offset becomes (300 - 200) / 2 = 50.
        ScaleFactor = minOf(width/(PreviewBitmap.width*1f),height/(PreviewBitmap.height*1f))
        // Center the scaled bitmap inside the view
        _matrix.getValues(_values)
        _values[Matrix.MTRANS_X] = (width - PreviewBitmap.width * ScaleFactor) / 2f
        _values[Matrix.MTRANS_Y] = (height - PreviewBitmap.height * ScaleFactor) / 2f
        _matrix.setValues(_values)
        _HasSolidColor=has_solid_color
        _SolidColor=solid_color
        invalidate()
    }

    fun setPreviewListener(listener : PreviewListener) {
        ViewListener=listener
    }

    init{
        // With filtering and anti-aliasing off, scaling keeps each pixel a hard-edged block.
        PixelArtPaint=Paint().apply {
            isAntiAlias = false
            isDither = false
            isFilterBitmap = false
        }
    }




}
