/*
 * Draws an eyedropper icon: a grey rounded stem turned 45 degrees, a grey disc on top, and inside
 * the disc a checkerboard covered by the picked color, so a translucent color lets the checks show
 * through. setColor swaps the color and redraws.
 */
package com.syritia.mypixslabapp.Views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import kotlin.math.sqrt

class EyeDropperView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {
    var base_paint: Paint = Paint().apply {
        color = Color.LTGRAY
        style = Paint.Style.FILL
    }

    var color_paint = Paint().apply {
        color = Color.TRANSPARENT
        style = Paint.Style.FILL
    }
    /**
     * Checks of 20 pixels, tiled across whatever this paint fills.
     */
    var alpha_paint = createCheckerBoard(20)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //draw stem
        canvas.save()
        // The origin moves 20 pixels above the centre, and the 45-degree turn makes the square a
        // diamond from there.
        canvas.translate(width/2f,height/2f - 20)
        canvas.rotate(45f)
        // The side is width minus (width times sqrt 2 minus width), which is (2 - sqrt 2) times
        // width, about 58.6 for width 100.
        canvas.drawRoundRect(
            0f,
            0f,
            (1f*width) - (1f*width*sqrt(2f) - width),
            (1f*width) - (1f*width*sqrt(2f) - width),
            10f,
            10f,
            base_paint
        )
        canvas.restore()

        //draw dropper circle base
        canvas.drawCircle(width/2f,height/2f,width/2f,base_paint)

        //draw dropper transparent part
        canvas.drawCircle(width/2f,height/2f,(width/2f)-15,alpha_paint)
        //draw dropper color
        canvas.drawCircle(width/2f,height/2f,(width/2f)-15,color_paint)
    }

    fun setColor(c:Int) {
        color_paint.color = c
        invalidate()
    }
    private fun createCheckerBoard(pixelSize: Int): Paint {
        // The tile holds 2x2 checks, grey at top-left and bottom-right and white at the other two
        // corners.
        val size = pixelSize*2
        val bitmap = Bitmap.createBitmap(
            size,
            size,
            Bitmap.Config.ARGB_8888
        )
        val spaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.LTGRAY
        }
        val wpaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.WHITE
        }
        val canvas = Canvas(bitmap)
        var rect = Rect(0,0,pixelSize,pixelSize)
        canvas.drawRect(rect,spaint)
        // The same rect moves diagonally to paint the bottom-right grey check.
        rect.offset(pixelSize, pixelSize)
        canvas.drawRect(rect, spaint)
        rect = Rect(0, pixelSize, pixelSize, size)
        canvas.drawRect(rect, wpaint)
        rect.offset(pixelSize, -pixelSize)
        canvas.drawRect(rect, wpaint)
        val alphaPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // REPEAT on both axes tiles the tile endlessly, so any shape filled with this paint shows
        // the checkerboard.
        alphaPaint.shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)

        return alphaPaint
    }
}
