/*
 * Draws a grid of boolean cells, filling true cells green and false cells red, with white divider
 * lines between them. updateRects stores the array and forces a redraw. onDraw maps each outer
 * index to a column across the width and each inner index to a row down the height. Each column's
 * row count comes from its own inner array, so columns may be split into different numbers of
 * rows.
 */
package com.syritia.mypixslabapp.Views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class SavingRectVisualsingView(context: Context, attrs:  AttributeSet) :  View(context, attrs) {

    /**
     * The first index is the column (x) and the second is the row (y).
     */
    lateinit var array: Array<BooleanArray>
    val ActiveRectPaint: Paint
    val InactiveRectPaint: Paint
    val DividerPaint: Paint

    fun updateRects(bool_array: Array<BooleanArray>) {
        array = bool_array
        invalidate()
    }

    init {
        ActiveRectPaint = Paint().apply {
            style = Paint.Style.FILL
            color= Color.GREEN
        }
        InactiveRectPaint = Paint().apply {
            style = Paint.Style.FILL
            color=Color.RED
        }
        DividerPaint = Paint().apply {
            style = Paint.Style.STROKE
            color=Color.WHITE
            strokeWidth=5f
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (::array.isInitialized) {
            // Cell sizes use integer division before the float conversion. For example, a width of
            // 305 with 3 columns gives cells 101 px wide, so columns end at 303. An empty outer
            // array skips the loop, so nothing is divided by zero.
            for (i in 0 until array.size) {
                for (j in 0 until array[i].size) {
                    if (array[i][j]) {
                        canvas.drawRect(
                            i * (width / array.size * 1.0f),
                            j * (height / array[i].size * 1.0f),
                            i * (width / array.size * 1.0f) + width / array.size * 1.0f,
                            j * (height / array[i].size * 1.0f) + height / array[i].size * 1.0f,
                            ActiveRectPaint
                        )
                    }
                    else {
                        canvas.drawRect(
                            i * (width / array.size * 1.0f),
                            j * (height / array[i].size * 1.0f),
                            i * (width / array.size * 1.0f) + width / array.size * 1.0f,
                            j * (height / array[i].size * 1.0f) + height / array[i].size * 1.0f,
                            InactiveRectPaint
                        )
                    }

                    // This line runs along the top edge of row j and is drawn once per column.
                    // Columns drawn later can paint their cells over its stretch.
                    canvas.drawLine(
                        0f,j*(height /array[i].size *1f),
                        width*1f,j*(height /array[i].size *1f) ,
                        DividerPaint
                    )
                }
                // This line runs along the left edge of column i. No line is drawn at the right or
                // bottom border.
                canvas.drawLine(
                    i*(width/array.size*1f),0f,
                    i*(width /array.size *1f),height*1f,
                    DividerPaint
                )

            }
        }
    }

}
