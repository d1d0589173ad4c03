/*
 * Keeps the state of a rectangular selection in art-pixel coordinates. While IsSelecting is set,
 * the dashed rectangle from Start to End is drawn. SaveSelectedBitmap lifts that region into
 * SavedBitmap and clears it from the layer, and DoSelection then shows the lifted pixels floating
 * at StartX/StartY. When IsDone is set, the next DoSelection stamps them into the drawing canvas,
 * resets IsDone and calls listener.OnDone. The flags and coordinates are set by the caller, and
 * DoSelection runs on each redraw.
 */
package com.syritia.mypixslabapp.PixelArtCanvas.Handlers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

class SelectionHandler(val listener :SelectionListener)
{

    val SelectionPaint:Paint
    val ClearPaint:Paint


    var StartX = 0
    var StartY = 0

    var EndX = 0
    var EndY = 0

    /**
     * This is only assigned in SaveSelectedBitmap; drawing while IsSelected, CanMove or IsDone is
     * set before that call throws UninitializedPropertyAccessException.
     */
    lateinit var SavedBitmap : Bitmap
    var SavedStartX = 0
    var SavedStartY = 0

    var IsSelecting : Boolean = false
    var IsSelected : Boolean = false
    var CanMove : Boolean = false
    var IsDone : Boolean = false

    interface SelectionListener
    {
        fun  OnDone()
    }

    init {
        SelectionPaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.BLACK
            strokeWidth = 10F
            // The border is 10 units wide, with dashes 20 long and gaps 5 long, starting at phase
            // 0.
            pathEffect = DashPathEffect(floatArrayOf(20F,5F),0F)
        }

        ClearPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = false
            isDither = false
            isFilterBitmap = false
            // CLEAR sets every pixel it covers to fully transparent, whatever the paint colour.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
    }



    fun DoSelection(pixel_size:Float,scale_factor :Float,main_canvas:Canvas,drawing_canvas: Canvas,bitmap_paint:Paint)
    {
        if (IsSelecting)
        {
            // The half-pixel offset puts the outline through the centres of the corner cells: with
            // pixel_size 20 and Start (2,3), the first corner is at (50,70).
            main_canvas.drawRect((StartX * pixel_size) + (pixel_size/2),
                (StartY * pixel_size) + (pixel_size/2),
                (EndX * pixel_size) + (pixel_size/2),
                (EndY * pixel_size) + (pixel_size/2), SelectionPaint)
        }
        if (IsSelected) {
            if (CanMove == false) {
                main_canvas.drawRect(
                    (StartX * pixel_size) + (pixel_size / 2),
                    (StartY * pixel_size) + (pixel_size / 2),
                    (EndX * pixel_size) + (pixel_size / 2),
                    (EndY * pixel_size) + (pixel_size / 2),
                    SelectionPaint
                )
                main_canvas.drawBitmap(
                    SavedBitmap,
                    Rect(0, 0, SavedBitmap.width, SavedBitmap.height),
                    RectF(
                        StartX * pixel_size,
                        StartY * pixel_size,
                        (StartX * pixel_size) + (SavedBitmap.width * scale_factor),
                        (StartY * pixel_size) + (SavedBitmap.height * scale_factor)
                    ),
                    bitmap_paint
                )
            }
        }

        // While moving, only the lifted pixels are drawn, with no outline. They are sized by
        // scale_factor rather than by pixel_size, and this branch draws even if IsSelected is also
        // set.
        if (CanMove)
        {
            main_canvas.drawBitmap(
                SavedBitmap,
                Rect(0, 0, SavedBitmap.width, SavedBitmap.height),
                RectF(
                    StartX * pixel_size,
                    StartY * pixel_size,
                    (StartX * pixel_size) + (SavedBitmap.width * scale_factor),
                    (StartY * pixel_size) + (SavedBitmap.height * scale_factor)
                ),
                bitmap_paint
            )
        }

        if (IsDone)
        {
            // The lifted pixels are put down into the layer where they now stand, and the
            // selection ends.
            drawing_canvas.drawBitmap(SavedBitmap, StartX * 1F, StartY * 1F, null)
            IsDone = false
            listener.OnDone()
        }
    }



    fun  SaveSelectedBitmap(bitmap: Bitmap,drawing_canvas: Canvas)
    {
        // A drag may run in any direction and past the art: the corners are put in order and
        // kept inside bitmap. A drag that covers none of it lifts nothing.
        val left = maxOf(minOf(StartX, EndX), 0); EndX = minOf(maxOf(StartX, EndX), bitmap.width - 1); StartX = left
        val top = maxOf(minOf(StartY, EndY), 0); EndY = minOf(maxOf(StartY, EndY), bitmap.height - 1); StartY = top
        if (StartX > EndX || StartY > EndY) { IsSelecting = false; return }
        // The copy must come before the clear, so the lifted pixels survive even when
        // drawing_canvas draws into bitmap. The region runs from Start to End, both included.
        SavedBitmap = Bitmap.createBitmap(bitmap,StartX,StartY,EndX-StartX+1,EndY-StartY+1)
        // drawRect's right and bottom edges are exclusive, so the +1 also clears the End column
        // and row.
        drawing_canvas.drawRect(StartX*1F,StartY*1F,EndX+1F,EndY+1F,ClearPaint)
        // These record where the pixels were lifted from.
        SavedStartX = StartX
        SavedStartY = StartY
        IsSelected = true
        IsSelecting = false
    }

    fun  FindPoint(x1:Int,y1:Int,x2:Int,y2:Int,x:Int,y:Int):Boolean
    {
        // The comparisons are strict, so points on the edges do not count: with x1 = 2 and x2 = 5,
        // only x = 3 and x = 4 pass.
        if (x > x1 && x < x2 && y > y1 && y < y2){
            return true;
        }
        return false;
    }


}
