/*
 * Turns touch events on a zoomed and panned canvas view into pixel coordinates and tool callbacks.
 * setEvent first copies the view matrix into Values. It then converts the touch point to a canvas
 * pixel: subtract the translation, scale by canvas size over on-screen size, divide by the matrix
 * scale and floor. The point then goes to every tool method, and each one returns early unless the
 * canvas is in drawing mode, the tool id matches, one pointer is down and no cancel is pending. A
 * second finger hands the gesture to the zoom and pan detectors and sets DrawingCancel, which
 * blocks all tools until ACTION_UP clears it. Pencil and eraser fill the pixels between successive
 * touch points with a Bresenham walk, so fast strokes stay continuous.
 */
package com.syritia.mypixslabapp.PixelArtCanvas.Handlers

import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.view.MotionEvent

import com.syritia.mypixslabapp.Models.DrawingActivityModel
import com.syritia.mypixslabapp.PixelArtCanvas.CanvasView
import com.syritia.mypixslabapp.PixelArtCanvas.Touch.Detectors.ScaleGestureDetector
import com.syritia.mypixslabapp.PixelArtCanvas.Touch.Detectors.TwoFingersTranslationDetector

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * canvas_size is in pixels and canvas_on_screen_size in unscaled screen units; only their ratio is
 * used when converting a touch point to a pixel.
 */
class TouchesHandler (var width: Int, var height: Int, var canvas_size: Point
,var canvas_on_screen_size: PointF, val listener: OnTouchesListener) {

    /**
     * PencilDrawing, PencilErasing and EyeDropperPointer each overwrite this before their own
     * checks, so it holds the is_drawing value of whichever ran last; setPinchToZoom clears it.
     */
    var IsDrawing = false
    /**
     * True only while ACTION_DOWN is handled, so PenDrawing and PenErasing emit the touched pixel,
     * which their line walk from a point to itself would skip.
     */
    var IsFirstTouch = false
    /**
     * Once set by a multi-finger touch it stays set for the rest of the gesture, blocking every
     * tool; ACTION_UP clears it after the tools have run, so a cancelled gesture neither fills nor
     * reports DrawingDone.
     */
    var DrawingCancel = false
    /**
     * Snapshot of the 3x3 view matrix, refreshed at the start of setEvent; every pixel conversion
     * reads it.
     */
    var Values = FloatArray(9)

    /**
     * Pixel under the finger; PenDrawing and PenErasing overwrite it while stepping, so afterwards
     * it equals the last emitted pixel.
     */
    var _pencilPoint = Point()
    /**
     * End of the previous segment; the pen methods replace it with a new Point object rather than
     * mutating it.
     */
    var _pencilLastPoint = Point()
    /**
     * Screen position of ACTION_DOWN, converted with the current matrix on each shapes or
     * selection callback.
     */
    var ShapesStartPoint = PointF()

    /**
     * Midpoint of the first two pointers; the scale detector callback passes this same mutable
     * instance as the zoom pivot.
     */
    private var fingersCenter = PointF()
    private var fingersFirstClick = PointF()

    fun setEvent(event: MotionEvent, matrix: Matrix, mode: Int, canvas_mode: Int) {
        matrix.getValues(Values)

        // Only these four actions are handled; ACTION_POINTER_UP and ACTION_CANCEL fall through
        // and do nothing.
        when (event.actionMasked){
            MotionEvent.ACTION_DOWN -> {
                setPinchToZoom(event, true)
                // Example: event.x 300, MTRANS_X 100, canvas_size.x 32, on-screen width 640,
                // MSCALE_X 2 gives 200*32/640/2 = 5.0, so pixel 5; floor turns -0.25 into -1
                // rather than 0.
                _pencilPoint.set(
                    floor((event.x - Values[Matrix.MTRANS_X]) * canvas_size.x / canvas_on_screen_size.x / Values[Matrix.MSCALE_X]).toInt()
                    , floor((event.y - Values[Matrix.MTRANS_Y]) * canvas_size.y / canvas_on_screen_size.y / Values[Matrix.MSCALE_Y]).toInt()
                )
                // Same value as the current point, so the first segment has zero length.
                _pencilLastPoint.set(
                    floor((event.x - Values[Matrix.MTRANS_X]) * canvas_size.x / canvas_on_screen_size.x / Values[Matrix.MSCALE_X]).toInt()
                    , floor((event.y - Values[Matrix.MTRANS_Y]) * canvas_size.y / canvas_on_screen_size.y / Values[Matrix.MSCALE_Y]).toInt()
                )
                IsFirstTouch = true
                PencilDrawing(event, mode
                    , true, canvas_mode)

                PencilErasing(event, mode
                    , true, canvas_mode)

                EyeDropperPointer(event, mode
                    , true, canvas_mode)

                // Recorded before ShapesDrawing, so start and end coincide at touch down.
                ShapesStartPoint.set(event.x, event.y)
                ShapesDrawing(event, mode, true, canvas_mode)
                SelectionDrawing(event, mode, true, canvas_mode)
            }
            // With two or more pointers, setPinchToZoom sets DrawingCancel, so every tool call
            // below returns at once.
            MotionEvent.ACTION_POINTER_DOWN -> {
                IsFirstTouch = false
                setPinchToZoom(event, true)
                PencilDrawing(event, mode
                    , false, canvas_mode)

                PencilErasing(event, mode
                    , false, canvas_mode)

                EyeDropperPointer(event, mode
                    , false, canvas_mode)

                ShapesDrawing(event, mode, true, canvas_mode)
                SelectionDrawing(event, mode, true, canvas_mode)
            }
            MotionEvent.ACTION_MOVE -> {
                IsFirstTouch = false
                _pencilPoint.set(
                    floor((event.x - Values[Matrix.MTRANS_X]) * canvas_size.x / canvas_on_screen_size.x / Values[Matrix.MSCALE_X]).toInt()
                    , floor((event.y - Values[Matrix.MTRANS_Y]) * canvas_size.y / canvas_on_screen_size.y / Values[Matrix.MSCALE_Y]).toInt()
                )
                // Runs before the tools, so a multi-finger move is cancelled before anything
                // draws.
                setPinchToZoom(event, false)
                PencilDrawing(event, mode
                    , true, canvas_mode)

                PencilErasing(event, mode
                    , true, canvas_mode)

                EyeDropperPointer(event, mode
                    , true, canvas_mode)

                ShapesDrawing(event, mode, true, canvas_mode)
                SelectionDrawing(event, mode, true, canvas_mode)
            }
            // Flood fill runs only here, so the fill is applied at release; setPinchToZoom does
            // nothing on this action because pointerCount is 1.
            MotionEvent.ACTION_UP -> {
                PencilDrawing(event, mode
                    , false, canvas_mode)

                PencilErasing(event, mode
                    , false, canvas_mode)

                FloodFillPointer(event, mode, canvas_mode)
                EyeDropperPointer(event, mode
                    , false, canvas_mode)

                setPinchToZoom(event, false)
                ShapesDrawing(event, mode, false, canvas_mode)
                SelectionDrawing(event, mode, false, canvas_mode)
                // DrawingDone fires once per gesture that never had a second finger.
                if (!DrawingCancel){
                    listener.DrawingDone()
                }
                DrawingCancel = false
                IsFirstTouch = false
            }
        }
    }

    /**
     * IsDrawing is assigned before the guards, so it changes even when another tool is active.
     */
    fun PencilDrawing(event: MotionEvent, mode: Int, is_drawing: Boolean, canvas_mode: Int) {
        IsDrawing = is_drawing
        if (canvas_mode != CanvasView.DRAWING_MODE){
            return
        }
        if (mode != DrawingActivityModel.pencilId){
            return
        }
        if (event.pointerCount > 1){
            return
        }
        if (DrawingCancel){
            return
        }
        PenDrawing()
    }

    fun PencilErasing(event: MotionEvent, mode: Int, is_drawing: Boolean, canvas_mode: Int) {
        IsDrawing = is_drawing
        if (canvas_mode != CanvasView.DRAWING_MODE){
            return
        }
        if (mode != DrawingActivityModel.eraserId){
            return
        }
        if (event.pointerCount > 1){
            return
        }
        if (DrawingCancel){
            return
        }
        PenErasing()
    }

    fun FloodFillPointer(event: MotionEvent, mode: Int, canvas_mode: Int) {
        if (canvas_mode != CanvasView.DRAWING_MODE){
            return
        }
        if (mode != DrawingActivityModel.fillFoldId){
            return
        }
        if (event.pointerCount > 1){
            return
        }
        if (DrawingCancel){
            return
        }
        listener.FloodFillPointer(floor((event.x - Values[Matrix.MTRANS_X]) * canvas_size.x / canvas_on_screen_size.x / Values[Matrix.MSCALE_X]).toInt()
            , floor((event.y - Values[Matrix.MTRANS_Y]) * canvas_size.y / canvas_on_screen_size.y / Values[Matrix.MSCALE_Y]).toInt())
    }

    /**
     * Passes both the pixel coordinates and the raw screen position along with is_drawing.
     */
    fun EyeDropperPointer(event: MotionEvent, mode: Int, is_drawing: Boolean, canvas_mode: Int) {
        IsDrawing = is_drawing
        if (canvas_mode != CanvasView.DRAWING_MODE){
            return
        }
        if (mode != DrawingActivityModel.eyeDropId){
            return
        }
        if (event.pointerCount > 1){
            return
        }
        if (DrawingCancel){
            return
        }
        listener.EyeDropper(floor((event.x - Values[Matrix.MTRANS_X]) * canvas_size.x / canvas_on_screen_size.x / Values[Matrix.MSCALE_X]).toInt()
            , floor((event.y - Values[Matrix.MTRANS_Y]) * canvas_size.y / canvas_on_screen_size.y / Values[Matrix.MSCALE_Y]).toInt(), event.x, event.y, is_drawing)
    }

    /**
     * is_pointing is true on down and move and false on release; start and end are both converted
     * with the current matrix.
     */
    fun ShapesDrawing(event: MotionEvent, mode: Int, is_pointing: Boolean, canvas_mode: Int) {
        if (canvas_mode != CanvasView.DRAWING_MODE){
            return
        }
        if (mode != DrawingActivityModel.shapesId){
            return
        }
        if (event.pointerCount > 1){
            return
        }
        if (DrawingCancel){
            return
        }
        listener.ShapesPointing(is_pointing,
            floor((ShapesStartPoint.x - Values[Matrix.MTRANS_X]) * canvas_size.x / canvas_on_screen_size.x / Values[Matrix.MSCALE_X]).toInt()
            , floor((ShapesStartPoint.y - Values[Matrix.MTRANS_Y]) * canvas_size.y / canvas_on_screen_size.y / Values[Matrix.MSCALE_Y]).toInt()
            , floor((event.x - Values[Matrix.MTRANS_X]) * canvas_size.x / canvas_on_screen_size.x / Values[Matrix.MSCALE_X]).toInt()
            , floor((event.y - Values[Matrix.MTRANS_Y]) * canvas_size.y / canvas_on_screen_size.y / Values[Matrix.MSCALE_Y]).toInt())
    }

    fun SelectionDrawing(event: MotionEvent, mode: Int, is_pointing: Boolean, canvas_mode: Int) {
        if (canvas_mode != CanvasView.DRAWING_MODE){
            return
        }
        if (mode != DrawingActivityModel.selectionId){
            return
        }
        if (event.pointerCount > 1){
            return
        }
        if (DrawingCancel){
            return
        }
        listener.SelectionPointing(is_pointing,
            floor((ShapesStartPoint.x - Values[Matrix.MTRANS_X]) * canvas_size.x / canvas_on_screen_size.x / Values[Matrix.MSCALE_X]).toInt()
            , floor((ShapesStartPoint.y - Values[Matrix.MTRANS_Y]) * canvas_size.y / canvas_on_screen_size.y / Values[Matrix.MSCALE_Y]).toInt()
            , floor((event.x - Values[Matrix.MTRANS_X]) * canvas_size.x / canvas_on_screen_size.x / Values[Matrix.MSCALE_X]).toInt()
            , floor((event.y - Values[Matrix.MTRANS_Y]) * canvas_size.y / canvas_on_screen_size.y / Values[Matrix.MSCALE_Y]).toInt())
    }

    /**
     * first_touch comes from DOWN and POINTER_DOWN. CancelDrawing fires on every multi-pointer
     * event, each move included, so the listener gets repeated calls.
     */
    fun setPinchToZoom(event: MotionEvent, first_touch: Boolean) {
        if(event.pointerCount >= 2){
            IsDrawing = false
            DrawingCancel = true
            listener.CancelDrawing()
            getCenterPoint(event)
            if (first_touch){
                fingersFirstClick.set(fingersCenter)
            }
            scaleGestureDetector.onTouchEvent(event)
            translationDetector.onTouchEvent(event)
        }
    }

    /**
     * Uses only pointers 0 and 1; any further finger is ignored.
     */
    fun getCenterPoint(event: MotionEvent) {
        fingersCenter.x = (event.getX(0) + event.getX(1)) / 2
        fingersCenter.y = (event.getY(0) + event.getY(1)) / 2
    }

    // Bresenham line from the last pencil point to the current one
    fun PenDrawing() {
        val targetPixel = Point(_pencilPoint.x, _pencilPoint.y)
        // The truncated Euclidean length is never less than max(dx, dy), which is the number of
        // Bresenham steps, so the loop always reaches the target, and the break ends it there.
        val lineSize = distanceBetween(_pencilLastPoint, targetPixel)

        var _x = _pencilLastPoint.x
        var _y = _pencilLastPoint.y
        val tempDx = abs(targetPixel.x - _x)
        val tempDy = abs(targetPixel.y - _y)
        val tempIx = if (_x < targetPixel.x) 1 else -1
        val tempIy = if (_y < targetPixel.y) 1 else -1
        var e = tempDx - tempDy


        // Example: last (0,0) and target (3,1) gives lineSize 3 and emits (1,0), (2,1), (3,1); the
        // start pixel is not re-emitted, so only this first-touch call draws it.
        if (IsFirstTouch){
            listener.PenDrawing(_pencilPoint.x, _pencilPoint.y, IsDrawing)
        }
        for (i in 0 until lineSize) {
            if (_x == targetPixel.x && _y == targetPixel.y) break
            val e2 = 2 * e
            if (e2 > -tempDy) {
                e -= tempDy
                _x += tempIx
            }
            if (e2 < tempDx) {
                e += tempDx
                _y += tempIy
            }
            _pencilPoint.x = _x
            _pencilPoint.y = _y
            listener.PenDrawing(_pencilPoint.x, _pencilPoint.y, IsDrawing)
        }
        // The next segment starts where this one ended.
        _pencilLastPoint = targetPixel
    }

    // Bresenham line from the last pencil point to the current one
    fun PenErasing() {
        val targetPixel = Point(_pencilPoint.x, _pencilPoint.y)
        val lineSize = distanceBetween(_pencilLastPoint, targetPixel)

        var _x = _pencilLastPoint.x
        var _y = _pencilLastPoint.y
        val tempDx = abs(targetPixel.x - _x)
        val tempDy = abs(targetPixel.y - _y)
        val tempIx = if (_x < targetPixel.x) 1 else -1
        val tempIy = if (_y < targetPixel.y) 1 else -1
        var e = tempDx - tempDy


        // Same first-touch rule and step sequence as PenDrawing, sent to the eraser callback.
        if (IsFirstTouch){
            listener.PenErasing(_pencilPoint.x, _pencilPoint.y, IsDrawing)
        }
        for (i in 0 until lineSize) {
            if (_x == targetPixel.x && _y == targetPixel.y) break
            val e2 = 2 * e
            if (e2 > -tempDy) {
                e -= tempDy
                _x += tempIx
            }
            if (e2 < tempDx) {
                e += tempDx
                _y += tempIy
            }
            _pencilPoint.x = _x
            _pencilPoint.y = _y
            listener.PenErasing(_pencilPoint.x, _pencilPoint.y, IsDrawing)
        }
        _pencilLastPoint = targetPixel
    }

    /**
     * Subtracts in doubles and truncates the result toward zero.
     */
    fun distanceBetween(point1: Point, point2: Point): Int =
        sqrt((point2.x * 1.0 - point1.x * 1.0).pow(2.0) + (point2.y * 1.0 - point1.y * 1.0).pow(2.0)).toInt()

    /**
     * Lets a caller report DrawingDone outside the touch flow.
     */
    fun MakeDrawDone(){
        listener.DrawingDone()
    }

    /**
     * setPinchToZoom updates fingersCenter before feeding the detector, so the pivot matches the
     * current event.
     */
    private val scaleGestureDetector: ScaleGestureDetector  =
        ScaleGestureDetector {
                scaleFactor: Float -> listener.ZoomCanvas(scaleFactor, fingersCenter)
        }

    /**
     * A move is skipped only when the reported values exactly equal the stored first-touch center,
     * using float equality.
     */
    private val translationDetector =
        TwoFingersTranslationDetector { updateX, updateY ->
            if (!fingersFirstClick.equals(updateX, updateY)){
                listener.MoveCanvas(updateX, updateY)
            }
        }

    /**
     * Pixel coordinates arrive as Int and screen coordinates as Float.
     */
    interface OnTouchesListener {
        fun CancelDrawing()
        fun DrawingDone()
        fun ZoomCanvas(scale: Float, center_point: PointF)
        fun MoveCanvas(xTrans: Float, yTrans: Float)
        fun PenDrawing(x: Int, y: Int, is_drawing: Boolean)
        fun PenErasing(x: Int, y: Int, is_drawing: Boolean)
        fun FloodFillPointer(x: Int, y: Int)
        fun EyeDropper(_x: Int, _y: Int, x: Float, y: Float, is_drawing: Boolean)
        fun ShapesPointing(is_drawing: Boolean, start_x: Int, start_y: Int, end_x: Int, end_y: Int)
        fun SelectionPointing(is_drawing: Boolean, start_x: Int, start_y: Int, end_x: Int, end_y: Int)
    }
}
