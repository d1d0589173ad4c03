/*
 * Reports two-finger panning. It keeps the last positions of pointers 0 and 1, and on each later
 * event it sends the listener the change in x and y, averaged over both fingers. An axis moves
 * only when both fingers go the same way along it, so pinching yields zero there. The second
 * finger down sets the baseline.
 */
package com.syritia.mypixslabapp.PixelArtCanvas.Touch.Detectors

import android.view.MotionEvent

class TwoFingersTranslationDetector(private val listener: (dx: Float, dy: Float) -> Unit) {
    private val mLastX = FloatArray(2)
    private val mLastY = FloatArray(2)
    fun onTouchEvent(event: MotionEvent) {
        val pointerCount = event.pointerCount
        // Pointers 0 and 1 are read below, so at least two must be present.
        if (pointerCount == 1) return
        val action = event.actionMasked
        val p1X = event.getX(0)
        val p2X = event.getX(1)
        val p1Y = event.getY(0)
        val p2Y = event.getY(1)
        if (action == MotionEvent.ACTION_POINTER_DOWN && pointerCount == 2) {
            mLastX[0] = p1X
            mLastX[1] = p2X
            mLastY[0] = p1Y
            mLastY[1] = p2Y
        } else if (action == MotionEvent.ACTION_POINTER_UP && event.actionIndex < 2 && pointerCount > 2) {
            // A tracked finger lifts while others stay: the fingers left take indices 0 and 1, so
            // they become the baseline and no movement is reported.
            val stay = 1 - event.actionIndex
            mLastX[0] = event.getX(stay)
            mLastX[1] = event.getX(2)
            mLastY[0] = event.getY(stay)
            mLastY[1] = event.getY(2)
        } else if (action == MotionEvent.ACTION_MOVE
            || action == MotionEvent.ACTION_POINTER_UP
            || action == MotionEvent.ACTION_POINTER_DOWN
        ) {
            val  dX1: Float = p1X - mLastX[0]
            val  dX2: Float = p2X - mLastX[1]
            // dX1 4 and dX2 6 give dx 5, while dX1 4 and dX2 -3 give 0.
            val  dx: Float = if (dX1 > 0 && dX2 > 0 || dX1 < 0 && dX2 < 0
            )
                (dX1 + dX2) / 2
            else
                0f

            // Positions are stored even when the axis reports 0, so the next delta measures from
            // here.
            mLastX[0] = p1X
            mLastX[1] = p2X
            val  dY1: Float = p1Y - mLastY[0]
            val  dY2: Float = p2Y - mLastY[1]
            val  dy: Float = if (dY1 > 0 && dY2 > 0 || dY1 < 0 && dY2 < 0
            )
                (dY1 + dY2) / 2
            else
            0f

            mLastY[0] = p1Y
            mLastY[1] = p2Y
            listener(dx,dy)
        }
    }

}
