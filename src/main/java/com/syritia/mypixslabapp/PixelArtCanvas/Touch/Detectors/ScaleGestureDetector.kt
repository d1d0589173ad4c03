/*
 * Turns a stream of multi-touch events into pinch zoom factors. Each event's span comes from the
 * fingers' average distance to their centre. On each move while scaling, the listener gets the new
 * span divided by the previous one. Pointer down and up events reset the baseline, so a change in
 * finger count causes no jump. Events must arrive in order from one touch stream, because the
 * spans carry over between calls.
 */
package com.syritia.mypixslabapp.PixelArtCanvas.Touch.Detectors

import android.view.MotionEvent
import kotlin.math.abs
import kotlin.math.hypot

class ScaleGestureDetector(private val listener: (Float) -> Unit) {

    private var mInProgress = false
    private var mInitialSpan = 0.0f
    private var mCurrSpan = 0.0f
    private var mPrevSpan = 0.0f
    private var mSpanSlop = 0
    private var mMinSpan = 0

    fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        val count = event.pointerCount

        if (action == MotionEvent.ACTION_DOWN) {
            mInProgress = false
            mInitialSpan = 0.0f
        }

        val pointerUp = (action == MotionEvent.ACTION_POINTER_UP)
        // On pointer up, the lifting finger is still in the event, so its index is skipped and the
        // divisor drops by one.
        val skipIndex = if (pointerUp) event.actionIndex else -1
        val streamComplete = (action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)
        if (streamComplete) {
            // Up and cancel end the stream with no factor; the next ACTION_DOWN resets the state.
            return true
        }

        // Determine focal point
        var sumX = 0.0f
        var sumY = 0.0f
        for (i in 0 until count) {
            if (skipIndex == i) {
                continue
            }
            sumX += event.getX(i)
            sumY += event.getY(i)
        }
        val div = if (pointerUp) count - 1 else count
        val focusX = sumX / div
        val focusY = sumY / div

        var devSumX = 0f
        var devSumY = 0f
        for (i in 0 until count) {
            if (skipIndex == i) {
                continue
            }
            devSumX += abs(event.getX(i) - focusX)
            devSumY += abs(event.getY(i) - focusY)
        }

        val devX = devSumX / div
        val devY = devSumY / div
        // Doubling the mean deviation gives the width; fingers at x 100 and 300 give focus 200,
        // deviation 100 and spanX 200.
        val spanX = devX * 2
        val spanY = devY * 2
        val span = hypot(spanX.toDouble(), spanY.toDouble()).toFloat()

        val configChange = action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_DOWN
        val wasInProgress = mInProgress
        if (wasInProgress) {
            // Any change in finger count ends scaling, and the block below sets all three spans to
            // the current span, so the next move scales from here.
            if (span < mMinSpan || configChange) {
                // end scaling
                mInProgress = false
                mInitialSpan = span
            }
        }

        if (configChange) {
            mCurrSpan = span
            mPrevSpan = mCurrSpan
            mInitialSpan = mPrevSpan
        }

        // Scaling starts when the span reaches the minimum and either scaling was just running or
        // the span has moved beyond the slop from its start.
        if (!mInProgress && span >= mMinSpan && (wasInProgress || abs(span - mInitialSpan) > mSpanSlop)) {
            mCurrSpan = span
            mPrevSpan = mCurrSpan
            mInProgress = true
        }

        if (action == MotionEvent.ACTION_MOVE) {
            mCurrSpan = span
            if (mInProgress) {
                // A span of 220 after 200 gives 1.1; a previous span of zero gives 1 rather than a
                // division by zero.
                val scaleFactor = if (mPrevSpan > 0) span / mPrevSpan else 1f
                listener(scaleFactor)
            }

            mPrevSpan = mCurrSpan
        }
        return true
    }

}
