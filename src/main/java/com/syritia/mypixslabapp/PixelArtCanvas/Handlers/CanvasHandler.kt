/*
 * Draws the layers behind and around the pixel art onto a caller's Canvas: a checkerboard for
 * transparency, a solid background or a thin outline, faint onion skins of the neighbouring
 * frames, eight tiled copies of the current frame, and grid lines. Each bitmap draw maps the whole
 * art, given by project_size in art pixels, onto a destination of canvas_size screen units. The
 * checkerboard is built once during construction from project_size. Each method draws only when
 * its flag is set. Apart from drawing, the only state a call changes is the colour that
 * BackgroundPaint keeps between calls.
 */
package com.syritia.mypixslabapp.PixelArtCanvas.Handlers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF

import com.syritia.mypixslabapp.PixelArtCanvas.Core.Content

/**
 * project_size is the art's width and height in pixels and canvas_size is the area those pixels
 * fill on screen; PixelSize is used only to space the grid lines.
 */
class CanvasHandler(var project_size : Point, var canvas_size: PointF, var PixelSize:Float)
{

    val BackgroundPaint:Paint
    val BackgroundBordersPaint:Paint
    val GridPaint:Paint
    val TransparentPaint:Paint
    val OnionPaint: Paint

    /**
     * Holds one checker cell per art pixel, so the source Rect of project_size covers the whole
     * bitmap when it is stretched over canvas_size.
     */
    val CheckerBoard :Bitmap

    init {
        BackgroundPaint = Paint()
        BackgroundPaint.style = Paint.Style.FILL
        BackgroundPaint.color = Color.WHITE

        BackgroundBordersPaint = Paint()
        BackgroundBordersPaint.style = Paint.Style.STROKE
        BackgroundBordersPaint.color = Color.BLACK
        BackgroundBordersPaint.strokeWidth = 1F


        // With filtering, dithering and antialiasing all off, each checker pixel scales up to a
        // hard-edged square instead of a blur.
        TransparentPaint = Paint().apply {
            isAntiAlias = false
            isDither = false
            isFilterBitmap = false
        }
        GridPaint = Paint().apply { strokeWidth = 1F
            color = Color.BLACK
        }
        OnionPaint = Paint().apply {
            isAntiAlias = false
            isDither = false
            isFilterBitmap = false
            // Alpha 50 of 255 draws the previous or next frame at about a fifth opacity, so it
            // shows faintly under the current frame.
            alpha = 50
        }



        CheckerBoard = CreateCheckerBoard()
    }



    fun setTransparentBackground(apply_grid:Boolean,canvas: Canvas)
    {
        // The flag named apply_grid decides whether the checkerboard is drawn here.
        if (apply_grid == true)
        {
            canvas.drawBitmap(CheckerBoard, Rect(0,0,project_size.x, project_size.y),
                    RectF(0f,0f,canvas_size.x,canvas_size.y), TransparentPaint)
        }
    }

    fun setCanvasBackground(apply_grid:Boolean,background_color:Int,canvas: Canvas)
    {
        // BackgroundPaint keeps its colour between calls, so it is only reassigned when a
        // different colour is asked for; the update happens even when apply_grid is false.
        if (BackgroundPaint.color != background_color)
        {
            BackgroundPaint.color = background_color
        }
        if (apply_grid == true)
        {
            canvas.drawRect(RectF(0f,0f,canvas_size.x,canvas_size.y), BackgroundPaint)
        }
        else
        {
            // Without the flag, the canvas area gets only a 1-pixel black stroke around its edge
            // and no fill.
            canvas.drawRect(RectF(0f,0f,canvas_size.x,canvas_size.y), BackgroundBordersPaint)
        }
    }

    fun setCanvasAnimationOnion(apply_onion:Boolean,canvas: Canvas,canvas_content: Content,apply_next_onion:Boolean)
    {
        if (apply_onion == true)
        {
            // Frame 0 has no earlier frame. For example, with 5 frames and SelectedFrame 3, frame
            // 2 is drawn and then frame 4, so the next frame lies on top; with SelectedFrame 4
            // only frame 3 is drawn.
            if ((canvas_content.getSelectedClip().SelectedFrame) > 0) {
                canvas.drawBitmap(
                    canvas_content.getSelectedClip().getFrame(canvas_content.getSelectedClip().SelectedFrame - 1).getFrameBitmap(),
                    Rect(0, 0, project_size.x, project_size.y),
                    RectF(0f, 0f, canvas_size.x, canvas_size.y),
                    OnionPaint
                )
            }
        }
        // The last frame has no later frame, so no next-frame onion skin is drawn for it.
        if (apply_next_onion && canvas_content.getSelectedClip().SelectedFrame < canvas_content.getSelectedClip().getFramesCount() - 1) {
            canvas.drawBitmap(
                canvas_content.getSelectedClip().getFrame(canvas_content.getSelectedClip().SelectedFrame + 1).getFrameBitmap(),
                Rect(0, 0, project_size.x, project_size.y),
                RectF(0f, 0f, canvas_size.x, canvas_size.y),
                OnionPaint
            )
        }

    }

    fun setCanvasTiles(apply_tiles:Boolean,canvas: Canvas,canvas_content: Content)
    {
        // The eight copies surround the rectangle from (0,0) to canvas_size, shifted by one canvas
        // width or height, and that middle cell is left empty: for a 320x320 canvas the first copy
        // covers (-320,-320) to (0,0). They are drawn row by row, from top-left to bottom-right,
        // skipping the centre.
        if (apply_tiles)
        {
            canvas.drawBitmap(canvas_content.getSelectedClip().getSelectedFrame().getFrameBitmap(), Rect(0,0,project_size.x,project_size.y),
                RectF(-canvas_size.x,-canvas_size.y,0f,0f), canvas_content.PixelArtPaint)

            canvas.drawBitmap(canvas_content.getSelectedClip().getSelectedFrame().getFrameBitmap(), Rect(0,0,project_size.x,project_size.y),
                RectF(0f,-canvas_size.y,canvas_size.x,0f), canvas_content.PixelArtPaint)

            canvas.drawBitmap(canvas_content.getSelectedClip().getSelectedFrame().getFrameBitmap(), Rect(0,0,project_size.x,project_size.y),
                RectF(canvas_size.x,-canvas_size.y,canvas_size.x*2f,0f), canvas_content.PixelArtPaint)

            canvas.drawBitmap(canvas_content.getSelectedClip().getSelectedFrame().getFrameBitmap(), Rect(0,0,project_size.x,project_size.y),
                RectF(-canvas_size.x,0f,0f,canvas_size.y), canvas_content.PixelArtPaint)

            canvas.drawBitmap(canvas_content.getSelectedClip().getSelectedFrame().getFrameBitmap(), Rect(0,0,project_size.x,project_size.y),
                RectF(canvas_size.x,0f,canvas_size.x*2f,canvas_size.y), canvas_content.PixelArtPaint)

            canvas.drawBitmap(canvas_content.getSelectedClip().getSelectedFrame().getFrameBitmap(), Rect(0,0,project_size.x,project_size.y),
                RectF(-canvas_size.x,canvas_size.y,0f,canvas_size.y*2f), canvas_content.PixelArtPaint)

            canvas.drawBitmap(canvas_content.getSelectedClip().getSelectedFrame().getFrameBitmap(), Rect(0,0,project_size.x,project_size.y),
                RectF(0f,canvas_size.y,canvas_size.x,canvas_size.y*2f), canvas_content.PixelArtPaint)

            canvas.drawBitmap(canvas_content.getSelectedClip().getSelectedFrame().getFrameBitmap(), Rect(0,0,project_size.x,project_size.y),
                RectF(canvas_size.x,canvas_size.y,canvas_size.x*2f,canvas_size.y*2f), canvas_content.PixelArtPaint)
        }
    }

    fun setCanvasGrid(apply_grid:Boolean,canvas: Canvas)
    {
        if (apply_grid == true)
        {
            //Vertical lines on X
            for (m in 0 until project_size.x) {
                // A line is drawn at every pixel boundary from 0 up to one cell short of the right
                // edge. With 16 pixels and PixelSize 20 the lines fall at x = 0, 20, … 300, and
                // none is drawn at 320.
                canvas.drawLine( m * PixelSize, 0f, m * PixelSize, canvas_size.y, GridPaint)
            }

            //Horizontal lines on Y
            for (n in 0 until project_size.y) {
                canvas.drawLine(0f, n * PixelSize, canvas_size.x, n * PixelSize, GridPaint)
            }
        }
    }

    fun CreateCheckerBoard():Bitmap
    {
        // The bitmap is project_size in size, so each art pixel gets exactly one checker pixel.
        val cb = Bitmap.createBitmap(project_size.x,project_size.y,Bitmap.Config.ARGB_8888)

        // Both paints keep the default stroke width of 0, a hairline, so each drawPoint sets a
        // single bitmap pixel.
        val chPaint1 =  Paint().apply {
            style = Paint.Style.STROKE
            color = Color.LTGRAY
            isAntiAlias = false
            isDither = false
            isFilterBitmap = false
        }

        val chPaint2 =  Paint().apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            isAntiAlias = false
            isDither = false
            isFilterBitmap = false
        }








        val can = Canvas(cb)

        var a = 0

        // Fill the bitmap with alternating gray/white pixels, one 2x2 block at a time
       while (a<project_size.x)
        {
            var b = 0
            while (b<project_size.y)
            {
                // A pixel is gray when x + y is even and white otherwise. When a dimension is odd,
                // the a+1 or b+1 points in the last step fall outside the bitmap and the canvas
                // drops them.
                can.drawPoint(a.toFloat(),b.toFloat(),chPaint1)
                can.drawPoint((a+1).toFloat(),b.toFloat(),chPaint2)
                can.drawPoint((a+1).toFloat(),(b+1).toFloat(),chPaint1)
                can.drawPoint(a.toFloat(),(b+1).toFloat(),chPaint2)
                b += 2
            }
            a += 2
        }
        return cb
    }
}
