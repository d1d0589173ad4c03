/*
 * Mirrors drawing across the centre lines of the canvas. DrawMirrorLines draws the guide lines on
 * the screen canvas, and DrawMirroringPen stamps reflected copies of a pixel onto a drawing
 * canvas. Both do nothing while IsActive is false. Mode picks the axes. The guides use the
 * content's on-screen size, while the pen reflects about XPosition and YPosition, which are taken
 * from getCanvasSize() when the handler is built.
 */
package com.syritia.mypixslabapp.PixelArtCanvas.Handlers

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.syritia.mypixslabapp.Models.DrawingActivityModel
import com.syritia.mypixslabapp.PixelArtCanvas.Core.Content

class MirrorsHandler(_content: Content)
{

    val DividerPaint:Paint
    val InactiveDividerPaint:Paint
    var IsActive :Boolean = false

    /**
     * These centres are computed only once, at construction, so they are not updated by any later
     * change to the canvas size.
     */
    var XPosition = _content.getCanvasSize().x / 2f
    var YPosition = _content.getCanvasSize().y / 2f

    companion object {
        val HORIZONTAL = 0
        val VERTICAL = 1
        val BOTH = 2
    }

    /**
     * Mode is one of the companion values; any other number makes both methods draw nothing.
     */
    var Mode = VERTICAL

    init {
        DividerPaint = Paint().apply{
            style = Paint.Style.STROKE
            color = Color.RED
            strokeWidth = 5F
        }

        InactiveDividerPaint = Paint().apply{
            style = Paint.Style.STROKE
            color = Color.DKGRAY
            strokeWidth = 5F
        }
    }

    fun DrawMirrorLines (main_canvas:Canvas,canvas_content: Content, drawing_mode: Int)
    {
        if (IsActive == true)
        {
            if (Mode == HORIZONTAL)
            {
                // In HORIZONTAL mode the guide is the vertical line at half the screen width. It
                // is red when drawing_mode is the pencil or eraser id and dark gray for any other
                // tool.
                main_canvas.drawLine(canvas_content.CanvasSizeOnScreen.x / 2f,0f,
                        canvas_content.CanvasSizeOnScreen.x / 2f,canvas_content.CanvasSizeOnScreen.y,
                        if (drawing_mode == DrawingActivityModel.pencilId || drawing_mode == DrawingActivityModel.eraserId ) DividerPaint
                        else InactiveDividerPaint)
            }
            else if (Mode == VERTICAL)
            {
                main_canvas.drawLine(0f,canvas_content.CanvasSizeOnScreen.y / 2f,
                        canvas_content.CanvasSizeOnScreen.x,canvas_content.CanvasSizeOnScreen.y / 2f,
                        if (drawing_mode == DrawingActivityModel.pencilId  || drawing_mode == DrawingActivityModel.eraserId) DividerPaint
                        else InactiveDividerPaint)
            }
            else if (Mode == BOTH)
            {
                main_canvas.drawLine(canvas_content.CanvasSizeOnScreen.x / 2f,0f,
                        canvas_content.CanvasSizeOnScreen.x / 2f,canvas_content.CanvasSizeOnScreen.y,
                        if (drawing_mode == DrawingActivityModel.pencilId  || drawing_mode == DrawingActivityModel.eraserId) DividerPaint
                        else InactiveDividerPaint)

                main_canvas.drawLine(0f,canvas_content.CanvasSizeOnScreen.y / 2f,
                        canvas_content.CanvasSizeOnScreen.x,canvas_content.CanvasSizeOnScreen.y / 2f,
                        if (drawing_mode == DrawingActivityModel.pencilId  || drawing_mode == DrawingActivityModel.eraserId) DividerPaint
                        else InactiveDividerPaint)
            }
        }
    }


    fun DrawMirroringPen(canvas: Canvas,x:Int, y:Int, _paint:Paint)
    {
        if (IsActive) {
            if (Mode == HORIZONTAL) {
                // The reflection is 2*XPosition - x - 1, which maps 0-based pixel columns onto
                // each other. With a width of 16 (XPosition 8), column 0 maps to 15 and column 7
                // maps to 8. Only the copy is drawn, never (x, y) itself.
                canvas.drawPoint(XPosition + (XPosition - x) - 1f, y.toFloat(), _paint)

            }
            else if (Mode == VERTICAL) {
                canvas.drawPoint(x.toFloat(), YPosition + (YPosition - y) - 1f, _paint)

            }
            else if (Mode == BOTH) {
                // BOTH stamps three copies, mirrored left-right, top-bottom and both at once, so a
                // point makes four pixels together with the original.
                canvas.drawPoint(XPosition + (XPosition - x) - 1f, y.toFloat(), _paint)
                canvas.drawPoint(x.toFloat(), YPosition + (YPosition - y) - 1f, _paint)
                canvas.drawPoint(
                    XPosition + (XPosition - x) - 1f,
                    YPosition + (YPosition - y) - 1f,
                    _paint
                )
            }
        }
    }

}
