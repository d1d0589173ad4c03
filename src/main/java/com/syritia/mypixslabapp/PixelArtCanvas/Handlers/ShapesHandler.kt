/*
 * Draws shapes on a pixel-art grid in two modes. While IsPointing is set, DrawShape paints a
 * translucent preview onto main_canvas, scaling each cell by pixel_size. When DoDraw is set, it
 * commits the shape onto drawing_canvas in raw cell units. The caller sets SelectedShape, the
 * start and end cells and the two flags, then calls DrawShape. After a commit, DrawShape calls
 * listener.onDrawDone and clears DoDraw. Lines, circles and ellipses are plotted cell by cell with
 * integer error-term rasterizers, while squares and rectangles go through Canvas.drawRect with a
 * stroked preview.
 */
package com.syritia.mypixslabapp.PixelArtCanvas.Handlers

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.pow
import kotlin.math.sqrt

class ShapesHandler(val listener: ShapesListener) {
    /**
     * Compared against the companion constants in DrawShape; a value that matches none of the five
     * draws nothing.
     */
    var SelectedShape: Int = LINE
    /**
     * Shared preview paint that is translucent black. DrawShape switches its style between FILL
     * for cell-plotted shapes and STROKE for rectangle outlines.
     */
    val PreviewPaint = Paint()

    var IsPointing = false
    /**
     * One-shot commit flag: DrawShape draws once to drawing_canvas and then resets it to false.
     */
    var DoDraw = false

    /**
     * Start cell in grid coordinates. The preview multiplies it by pixel_size, and the commit uses
     * it unscaled.
     */
    var StartX = 0
    var StartY = 0

    /**
     * End cell. For SQUARE and CIRCLE only its distance from the start is used, not its direction.
     */
    var EndX = 0
    var EndY = 0

    init {
        PreviewPaint.style = Paint.Style.FILL
        PreviewPaint.color = Color.BLACK
        // Alpha 80 of 255 keeps the preview see-through, so the existing pixels stay visible
        // beneath it.
        PreviewPaint.alpha = 80
    }

    /**
     * The preview is drawn before the commit, so a single call can do both. onDrawDone fires
     * before DoDraw is cleared.
     */
    fun DrawShape(
        pixel_size: Float,
        main_canvas: Canvas,
        drawing_canvas: Canvas,
        drawing_paint: Paint
    ) {
        if (SelectedShape == LINE)
        {
            // The style is changed only when it differs, and LINE, CIRCLE and ELLIPSE plot filled
            // cells.
            if (PreviewPaint.style == Paint.Style.STROKE)
                PreviewPaint.style = Paint.Style.FILL;

            if(IsPointing)
                DrawPreviewLine(
                    pixel_size,
                    StartX, StartY, EndX, EndY,
                    main_canvas
                )

            if (DoDraw)
            {
                DrawLine(StartX, StartY, EndX, EndY, drawing_canvas,  drawing_paint)
                listener.onDrawDone()
                DoDraw = false
            }
        }
        else if(SelectedShape == SQUARE)
        {
            // A stroke width of one cell makes the preview outline one cell thick.
            if (PreviewPaint.style == Paint.Style.FILL)
            {
                PreviewPaint.style = Paint.Style.STROKE
                PreviewPaint.strokeWidth = pixel_size
            }

            // Square side equals the distance from the start point to the end point
            if(IsPointing)
                // The stroke is centred on the rectangle edge, so the pixel_size / 2 offset lands
                // it over whole cells. The side is the truncated distance and always extends
                // toward +x and +y. Example: start (2,3) and end (5,7) give side 5, so the square
                // spans (2,3) to (7,8). With pixel_size 10, that is left 25, top 35, right 75 and
                // bottom 85.
                main_canvas.drawRect(
                    pixel_size / 2 + (StartX * pixel_size),
                    pixel_size / 2 + (StartY * pixel_size),
                    pixel_size / 2 + ((StartX + sqrt((EndX - (StartX * 1.0)).pow(2.0) + (EndY - (StartY * 1.0)).pow(2.0)).toInt()) * pixel_size),
                    pixel_size / 2 + ((StartY + sqrt((EndX - (StartX * 1.0)).pow(2.0) + (EndY - (StartY * 1.0)).pow(2.0)).toInt()) * pixel_size),
                    PreviewPaint
                )

            if (DoDraw)
            {
                // The width is saved and set to 1 so the outline is one bitmap pixel. Fill or
                // stroke comes from drawing_paint's existing style.
                val tmpPSize = drawing_paint.strokeWidth
                drawing_paint.strokeWidth = 1f

                drawing_canvas.drawRect(
                    StartX * 1f,
                    StartY * 1f,
                    (StartX + sqrt((EndX - (StartX * 1.0)).pow(2.0) + (EndY - (StartY * 1.0)).pow(2.0)).toInt()) * 1f,
                    (StartY + sqrt((EndX - (StartX * 1.0)).pow(2.0) + (EndY - (StartY * 1.0)).pow(2.0)).toInt()) * 1f,
                    drawing_paint
                )

                listener.onDrawDone()
                DoDraw = false
                // The width is restored only after onDrawDone, so the listener still sees
                // strokeWidth 1.
                drawing_paint.strokeWidth = tmpPSize
            }
        }
        else if(SelectedShape == RECT)
        {
            if (PreviewPaint.style == Paint.Style.FILL)
            {
                PreviewPaint.style = Paint.Style.STROKE
                PreviewPaint.strokeWidth = pixel_size
            }

            if(IsPointing)
            {
                // The rectangle spans the start and end corners directly, so the end cell sets
                // both width and height.
                main_canvas.drawRect(
                    pixel_size / 2 + (StartX * pixel_size),
                    pixel_size / 2 + (StartY * pixel_size),
                    pixel_size / 2 + (EndX * pixel_size),
                    pixel_size / 2 + (EndY * pixel_size),
                    PreviewPaint
                )
            }

            if (DoDraw)
            {
                val tmpPSize = drawing_paint.strokeWidth
                drawing_paint.strokeWidth = 1f

                drawing_canvas.drawRect(
                    StartX * 1f,
                    StartY * 1f,
                    EndX * 1f,
                    EndY * 1f,
                    drawing_paint
                )

                listener.onDrawDone()
                DoDraw = false
                drawing_paint.strokeWidth = tmpPSize
            }
        }
        else if(SelectedShape == CIRCLE)
        {
            if (PreviewPaint.style == Paint.Style.STROKE)
                PreviewPaint.style = Paint.Style.FILL;

            if(IsPointing)
                // The radius is the truncated Euclidean distance. Example: start (10,10) and end
                // (13,14) give sqrt(9+16) = 5.
                DrawPreviewCircle(
                    pixel_size,
                    StartX,
                    StartY,
                    sqrt((EndX - (StartX * 1.0)).pow(2.0) + (EndY - (StartY * 1.0)).pow(2.0)).toInt(),
                    main_canvas
                )

            if (DoDraw)
            {
                DrawCircle(
                    StartX,
                    StartY,
                    sqrt((EndX - (StartX * 1.0)).pow(2.0) + (EndY - (StartY * 1.0)).pow(2.0)).toInt(),
                    drawing_canvas,
                    drawing_paint
                )
                listener.onDrawDone()
                DoDraw = false
            }

        }
        else if(SelectedShape == ELLIPSE)
        {
            if (PreviewPaint.style == Paint.Style.STROKE)
                PreviewPaint.style = Paint.Style.FILL;

            if(IsPointing)
                // The start and end points are opposite corners of the ellipse's bounding box.
                DrawPreviewEllipse(
                    pixel_size,
                    StartX, StartY, EndX, EndY,
                    main_canvas
                )

            if (DoDraw)
            {
                DrawEllipse(
                    StartX, StartY, EndX, EndY,
                    drawing_canvas,
                    drawing_paint
                )
                listener.onDrawDone()
                DoDraw = false
            }
        }
    }

    // Bresenham line, one preview cell per pixel
    fun DrawPreviewLine(
        pixel_size: Float,
        x0Param: Int, y0Param: Int, x1: Int, y1: Int,
        canvas: Canvas
    ) {
        // Kotlin parameters are read-only, so the walking position needs mutable copies.
        var x0 = x0Param
        var y0 = y0Param
        
        val dx: Int = Math.abs(x1 - x0)
        val dy: Int = Math.abs(y1 - y0)

        // When the coordinates are equal, the step is -1, but it is never taken because that delta
        // is zero.
        val sx = if (x0 < x1) 1 else -1
        val sy = if (y0 < y1) 1 else -1

        // err balances the x and y progress, and each iteration steps x, y, or both. Example
        // (0,0)→(3,1): dx=3, dy=1, err=2. The loop plots (0,0), then (1,0) with err 1, then (2,1)
        // with err 3, then (3,1) and stops.
        var err = dx - dy
        var e2: Int

        while (true) {
            // Each step fills the whole cell from x0*pixel_size to the next cell edge, with no
            // half-cell offset.
            canvas.drawRect(
                x0 * pixel_size,
                y0 * pixel_size,
                (x0 * pixel_size) + pixel_size,
                (y0 * pixel_size) + pixel_size,
                PreviewPaint)

            // The check comes after drawing, so the end cell is included. Equal start and end give
            // exactly one cell.
            if (x0 == x1 && y0 == y1) break

            e2 = 2 * err
            if (e2 > -dy) {
                err -= dy
                x0 += sx
            }
            if (e2 < dx) {
                err += dx
                y0 += sy
            }
        }
    }

    // Bresenham line drawn with single points
    fun DrawLine(x0Param: Int, y0Param: Int, x1: Int, y1: Int, canvas: Canvas, pen_paint: Paint) {
        var x0 = x0Param
        var y0 = y0Param

        val dx: Int = Math.abs(x1 - x0)
        val dy: Int = Math.abs(y1 - y0)

        val sx = if (x0 < x1) 1 else -1
        val sy = if (y0 < y1) 1 else -1

        var err = dx - dy
        var e2: Int

        val tmpPSize = pen_paint.strokeWidth
        // A width of 1 makes each drawPoint cover a single bitmap pixel. The caller's width is
        // restored after the loop.
        pen_paint.strokeWidth = 1f
        while (true) {
            canvas.drawPoint(x0 * 1f, y0 * 1f, pen_paint)

            if (x0 == x1 && y0 == y1) break

            e2 = 2 * err
            if (e2 > -dy) {
                err -= dy
                x0 += sx
            }
            if (e2 < dx) {
                err += dx
                y0 += sy
            }
        }
        pen_paint.strokeWidth = tmpPSize
    }

    // Midpoint circle, drawing the four quadrants at once
    fun  DrawPreviewCircle(pixel_size: Float,_x: Int, _y:Int, _r:Int, canvas: Canvas)
    {
        // x runs from -r up to 0 and y counts up from 0, with err as the midpoint error. Each pass
        // plots four points rotated 90 degrees about the centre. Example r=1: the four neighbours
        // at distance 1 are drawn, then y→1 and x→0 end the loop. With r=0 the do-while still
        // plots the centre four times.
        var x = -_r
        var y = 0
        var err = 2 - 2 * _r
        do
        {
            canvas.drawRect(
                (_x - x) * pixel_size,
                (_y + y) * pixel_size,
                ((_x - x) * pixel_size) + pixel_size,
                ((_y + y) * pixel_size) + pixel_size,
                PreviewPaint)
            canvas.drawRect(
                (_x - y) * pixel_size,
                (_y - x) * pixel_size,
                ((_x - y) * pixel_size) + pixel_size,
                ((_y - x) * pixel_size) + pixel_size,
                PreviewPaint)
            canvas.drawRect(
                (_x + x) * pixel_size,
                (_y - y) * pixel_size,
                ((_x + x) * pixel_size) + pixel_size,
                ((_y - y) * pixel_size) + pixel_size,
                PreviewPaint)
            canvas.drawRect(
                (_x + y) * pixel_size,
                (_y + x) * pixel_size,
                ((_x + y) * pixel_size) + pixel_size,
                ((_y + x) * pixel_size) + pixel_size,
                PreviewPaint)
            // Both branch tests use the error from before this step's updates, so a diagonal step
            // is possible.
            val e2 = err
            if (e2 <= y) {
                y++
                err = err + y * 2 + 1
            }
            if (e2 > x || err > y) {
                x++
                err += x * 2 + 1
            }
        } while (x < 0)
    }

    /**
     * Same midpoint loop as DrawPreviewCircle, but it plots single pixels on drawing_canvas in
     * cell units with strokeWidth 1.
     */
    fun  DrawCircle(_x: Int, _y:Int, _r:Int, canvas: Canvas, paint: Paint)
    {
        var x = -_r
        var y = 0
        var err = 2 - 2 * _r

        val tmpPSize = paint.strokeWidth
        paint.strokeWidth = 1f

        do
        {
            canvas.drawPoint((_x - x) * 1f, (_y + y) * 1f, paint)
            canvas.drawPoint((_x - y) * 1f, (_y - x) * 1f, paint)
            canvas.drawPoint((_x + x) * 1f, (_y - y) * 1f, paint)
            canvas.drawPoint((_x + y) * 1f, (_y + x) * 1f, paint)
            val e2 = err
            if (e2 <= y) {
                y++
                err = err + y * 2 + 1
            }
            if (e2 > x || err > y) {
                x++
                err += x * 2 + 1
            }
        } while (x < 0)
        paint.strokeWidth = tmpPSize
    }

    // Ellipse inscribed in the rectangle spanned by the two points
    fun DrawPreviewEllipse(
        pixel_size: Float,
        x0Param: Int, y0: Int, x1Param: Int, y1: Int,
        canvas: Canvas
    ) {
        var x0 = x0Param
        var x1 = x1Param
        // a and b are the box width and height as coordinate differences. b1 is the parity of the
        // height.
        val a: Int = Math.abs(x1 - x0)
        val b: Int = Math.abs(y1 - y0)
        val b1 = b and 1

        // dx and dy are the current error increments in x and y, held as Long for the growing
        // sums.
        var dx = ((4 * (1 - a) * b * b).toLong())
        var dy = ((4 * (b1 + 1) * a * a).toLong())
        var err = dx + dy + (b1 * a * a).toLong()
        var e2: Long

        // This normalizes x0 to the left edge. Setting x1 += a restores the original x0 as the
        // right edge.
        if (x0 > x1) {
            x0 = x1
            x1 += a
        }
        val tmpy = if (y0 > y1) y1 else y0
        // The two rows start at the vertical middle, and for an odd b they are one apart. Example
        // y0=2, y1=7: b=5, b1=1, y0Big=5, y1Big=4.
        var y0Big = tmpy + ((b + 1) / 2)
        var y1Big = y0Big - b1

        do {
            // Each pass plots the four symmetric points. The columns move inward and the rows move
            // outward until the columns cross.
            canvas.drawRect(
                x1 * pixel_size,
                y0Big * pixel_size,
                x1 * pixel_size + pixel_size,
                y0Big * pixel_size + pixel_size,
                PreviewPaint)
            canvas.drawRect(
                x0 * pixel_size,
                y0Big * pixel_size,
                x0 * pixel_size + pixel_size,
                y0Big * pixel_size + pixel_size,
                PreviewPaint)
            canvas.drawRect(
                x0 * pixel_size,
                y1Big * pixel_size,
                x0 * pixel_size + pixel_size,
                y1Big * pixel_size + pixel_size,
                PreviewPaint)
            canvas.drawRect(
                x1 * pixel_size,
                y1Big * pixel_size,
                x1 * pixel_size + pixel_size,
                y1Big * pixel_size + pixel_size,
                PreviewPaint)

            // e2 doubles the error and decides a row step, a column step, or both, like the line
            // loop.
            e2 = 2 * err
            if (e2 <= dy) {
                y0Big++
                y1Big--
                dy += 8 * a * a
                err += dy
            }
            if (e2 >= dx || 2 * err > dy) {
                x0++
                x1--
                dx += 8 * b * b
                err += dx
            }
        } while (x0 <= x1)
        // Finish the tips of flat ellipses
        while (y0Big - y1Big < b) {
            // The main loop has already moved x0 past x1, so x0-1 and x1+1 are the last plotted
            // columns. They are extended until the rows span the full height b.
            canvas.drawRect(
                (x0 - 1) * pixel_size,
                y0Big * pixel_size,
                (x0 - 1) * pixel_size + pixel_size,
                y0Big * pixel_size + pixel_size,
                PreviewPaint)
            canvas.drawRect(
                (x1 + 1) * pixel_size,
                y0Big * pixel_size,
                (x1 + 1) * pixel_size + pixel_size,
                y0Big * pixel_size + pixel_size,
                PreviewPaint)
            canvas.drawRect(
                (x0 - 1) * pixel_size,
                y1Big * pixel_size,
                (x0 - 1) * pixel_size + pixel_size,
                y1Big * pixel_size + pixel_size,
                PreviewPaint)
            canvas.drawRect(
                (x1 + 1) * pixel_size,
                y1Big * pixel_size,
                (x1 + 1) * pixel_size + pixel_size,
                y1Big * pixel_size + pixel_size,
                PreviewPaint)
            y1Big--
            y0Big++
        }
    }

    /**
     * Same ellipse stepping as DrawPreviewEllipse, plotting single pixels with strokeWidth 1 on
     * the given paint.
     */
    fun  DrawEllipse(sxParam: Int, sy:Int, exParam:Int, ey:Int, canvas: Canvas, paint: Paint)
    {
        var sx = sxParam
        var ex = exParam
        val a: Int = Math.abs(ex - sx)
        val b: Int = Math.abs(ey - sy)
        val b1 = b and 1

        var dx = ((4 * (1 - a) * b * b).toLong())
        var dy = ((4 * (b1 + 1) * a * a).toLong())
        var err = dx + dy + (b1 * a * a).toLong()
        var e2: Long

        if (sx > ex) {
            sx = ex
            ex += a
        }
        val tmpy = if (sy > ey) ey else sy
        var y0Big = tmpy + ((b + 1) / 2)
        var y1Big = y0Big - b1

        val tmpPSize = paint.strokeWidth
        paint.strokeWidth = 1f

        do {
            canvas.drawPoint(ex * 1f, y0Big * 1f, paint)
            canvas.drawPoint(sx * 1f, y0Big * 1f, paint)
            canvas.drawPoint(sx * 1f, y1Big * 1f, paint)
            canvas.drawPoint(ex * 1f, y1Big * 1f, paint)

            e2 = 2 * err
            if (e2 <= dy) {
                y0Big++
                y1Big--
                dy += 8 * a * a
                err += dy
            }
            if (e2 >= dx || 2 * err > dy) {
                sx++
                ex--
                dx += 8 * b * b
                err += dx
            }
        } while (sx <= ex)
        // Finish the tips of flat ellipses
        while (y0Big - y1Big < b) {
            canvas.drawPoint((sx - 1) * 1f, y0Big * 1f, paint)
            // The postfix y0Big++ plots at the current row, then advances for the next pass.
            // y1Big-- below does the same upward.
            canvas.drawPoint((ex + 1) * 1f, y0Big++ * 1f, paint)
            canvas.drawPoint((sx - 1) * 1f, y1Big * 1f, paint)
            canvas.drawPoint((ex + 1) * 1f, y1Big-- * 1f, paint)
        }
        paint.strokeWidth = tmpPSize
    }

    /**
     * Invoked once per committed shape, right after it is drawn into drawing_canvas.
     */
    interface ShapesListener {
        fun onDrawDone()
    }

    companion object {
        /**
         * These are mutable vars, and DrawShape compares SelectedShape against whatever values
         * they hold at call time.
         */
        var LINE = 0
        var SQUARE = 1
        var RECT = 2
        var CIRCLE = 3
        var ELLIPSE = 4
    }
}
