/*
 * Implements a pixel-art editor surface: a SurfaceView whose own thread redraws the selected clip
 * about 60 times a second, with the view's pan/zoom matrix applied. setupCanvas binds a Content
 * and settings, sizes and centres the art, and wires TouchesHandler callbacks. Those callbacks
 * paint onto ContentCanvas (a Canvas over the selected layer's bitmap), feed drag rectangles to
 * the shape and selection handlers, and record undo snapshots when a gesture ends. The render loop
 * reads the same handler state and CanvasMatrix each frame. CanvasMode chooses between the editing
 * render (DoDraw) and timed frame playback (DoAnimation).
 */
package com.syritia.mypixslabapp.PixelArtCanvas

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import com.syritia.mypixslabapp.Models.DrawingActivityModel
import com.syritia.mypixslabapp.PixelArtCanvas.Core.Content
import com.syritia.mypixslabapp.PixelArtCanvas.Handlers.CanvasHandler
import com.syritia.mypixslabapp.PixelArtCanvas.Handlers.MirrorsHandler
import com.syritia.mypixslabapp.PixelArtCanvas.Handlers.SelectionHandler
import com.syritia.mypixslabapp.PixelArtCanvas.Handlers.ShapesHandler
import com.syritia.mypixslabapp.PixelArtCanvas.Handlers.TouchesHandler
import java.util.Arrays
import java.util.Stack

/**
 * A SurfaceView drawn from its own thread. setupCanvas must run after layout and before touches
 * arrive, because onTouch uses TouchHandler directly.
 */
class CanvasView(context: Context, attrs: AttributeSet) :
    SurfaceView(context, attrs), SurfaceHolder.Callback, View.OnTouchListener, Runnable {
    /**
     * The project model; every edit and render goes through its selected clip, frame and layer.
     */
    lateinit var CanvasContent: Content
    lateinit var CanvasHandle: CanvasHandler
    lateinit var TouchHandler: TouchesHandler
    lateinit var ShapeHandler: ShapesHandler
    lateinit var MirrorHandle: MirrorsHandler
    lateinit var selectionHandler: SelectionHandler
    /**
     * Wraps the selected layer's bitmap, so drawing on it changes layer pixels directly in
     * art-pixel coordinates; it must be rebuilt whenever the selected layer or frame changes.
     */
    lateinit var ContentCanvas: Canvas
    /**
     * Canvas locked from the surface for the current frame; only the draw thread assigns it.
     */
    lateinit var MainCanvas: Canvas
    /**
     * Screen transform for the art: centring from setupCanvas plus the pan and zoom that the touch
     * callbacks post onto it. run() applies it before every frame and onTouch hands it to the
     * touch handler.
     */
    lateinit var CanvasMatrix: Matrix
    /**
     * Scratch array for reading and writing the nine matrix entries in setupCanvas.
     */
    var MatrixValues = FloatArray(9)
    /**
     * Keeps the draw loop in run() going; clearing it lets the thread finish its current frame and
     * exit.
     */
    private var drawingActive = false
    private var drawThread: Thread? = null
    /**
     * True between surfaceCreated and surfaceDestroyed; startDrawThread refuses to start without
     * it.
     */
    private var surfaceReady = false
    private var holder: SurfaceHolder? = null
    private val DrawingPaint: Paint = Paint()
    private val ErasingPaint: Paint = Paint()
    private val samplePaint = Paint()
    private val background_paint: Paint = Paint()
    /**
     * Screen pixels per art pixel at zoom 1, fixed by setupCanvas from the view and canvas sizes.
     */
    var ScaleFactor = 0f
    lateinit var CanvasSettings: DrawingActivityModel
    var texttext = "test"


    /**
     * Counts rendered screen frames since the last animation frame change; fps keeps the previous
     * count.
     */
    var ifps = 0
    var fps = 0
    /**
     * Wall-clock time in milliseconds at which the current animation frame began showing.
     */
    var mLastTime = 0L

    /**
     * Ensures onCanvasCreated fires only once, on the first DoDraw pass that finds a listener set.
     */
    var IsCreated = false //DrawingViewListener

    var DrawingListener: DrawingViewListener? = null

    //FOR animation
    var AnimationFramesPointer = 0


    //**** MODES FOR DRAWING ****//

    var CanvasMode = DRAWING_MODE
    var SelectedTool = DrawingActivityModel.pencilId

    /**
     * Called by the draw thread each frame, with the surface canvas already carrying CanvasMatrix.
     */
    fun HandleCanvas(canvas: Canvas) {
        if (CanvasMode == DRAWING_MODE) {
            DoDraw(canvas)
        } else if (CanvasMode == ANIMATION_MODE) {
            DoAnimation(canvas)
        }

    }

    /**
     * Draws in a fixed order so later passes sit on top: backdrop, onion skins, tiles, the frame's
     * layers, then shape and selection previews, grid and mirror guides. Nothing but the grey
     * clear is drawn until setupCanvas has stored the content.
     */
    fun DoDraw(canvas: Canvas) {

        canvas.drawColor(Color.GRAY)
        if (::CanvasContent.isInitialized) {

            // Backgrounds come before layers so transparent art pixels show them through.
            CanvasHandle.setTransparentBackground(
                CanvasSettings.IsBackgroundTransparent,
                canvas
            )
            CanvasHandle.setCanvasBackground(
                CanvasSettings.IsBackgroundSolid,
                CanvasSettings.SolidBackground,
                canvas
            )
            CanvasHandle.setCanvasAnimationOnion(
                CanvasSettings.IsPreviousOnionFrameActive,
                canvas,
                CanvasContent,
                CanvasSettings.IsNextOnionFrameActive
            )
            CanvasHandle.setCanvasTiles(
                CanvasSettings.IsTilesActive,
                canvas,
                CanvasContent
            )
            //Draw Layers
            CanvasContent.DrawFrameLayers(canvas)
            /**Shapes handling**/
            ShapeHandler.DrawShape(
                CanvasContent.PixelSize,
                canvas,
                ContentCanvas,
                DrawingPaint
            ) //Draw Shapes
            /**Selection handling**/

            selectionHandler.DoSelection(
                CanvasContent.PixelSize,
                ScaleFactor,
                canvas,
                ContentCanvas,
                DrawingPaint
            )//Draw selection
            CanvasHandle.setCanvasGrid(CanvasSettings.IsGridActive, canvas)
            /**Handling Mirrors lines**/
            MirrorHandle.DrawMirrorLines(
                canvas,
                CanvasContent,
                SelectedTool
            )    //Draw Mirroring trace lines
        }
        // This runs on the draw thread, so the listener's onCanvasCreated is called from there
        // rather than the UI thread.
        if ((DrawingListener != null) and (!IsCreated)) {
            IsCreated = true
            DrawingListener!!.onCanvasCreated()
        }
    }

    /**
     * Plays the selected clip by advancing AnimationFramesPointer once the current frame's
     * FrameDuration has elapsed, then draws only that frame's flattened bitmap, with no onion,
     * tile or handler passes.
     */
    fun DoAnimation(canvas: Canvas) {
        val curTime = System.currentTimeMillis()

        ifps++
        if (curTime > (mLastTime + CanvasContent.getSelectedClip().getFrame(AnimationFramesPointer)
                .FrameDuration * 1000)) {
            mLastTime = curTime
            // Wraps the pointer: with 4 frames it goes 0, 1, 2, 3, 0.
            if (AnimationFramesPointer < (CanvasContent.getSelectedClip().getFramesCount() - 1)) {
                AnimationFramesPointer++
            } else {
                AnimationFramesPointer = 0
            }
            // Notifies on each frame change with the frame count and the new index; called from
            // the draw thread.
            if (DrawingListener != null) {
                DrawingListener!!.onAnimation(
                    true,
                    CanvasContent.getSelectedClip().getFramesCount(),
                    AnimationFramesPointer
                )
            }

            // fps therefore holds how many screen frames the previous animation frame stayed up
            // for, not a per-second rate.
            fps = ifps
            ifps = 0
        }

        /**Clear Screen**/
        canvas.drawColor(Color.GRAY)

        if (::CanvasContent.isInitialized) {

            /**Handling background**/
            CanvasHandle.setTransparentBackground(
                CanvasSettings.IsBackgroundTransparent,
                canvas
            ) //Draw transparent back
            CanvasHandle.setCanvasBackground(
                CanvasSettings.IsBackgroundSolid,
                CanvasSettings.SolidBackground,
                canvas
            )//Draw Background color
            //Draw Animation
            canvas.drawBitmap(
                CanvasContent.getSelectedClip()
                    .getFrame(AnimationFramesPointer)
                    .getFrameBitmap(false),
                Rect(0, 0, CanvasContent.CanvasWidth, CanvasContent.CanvasHeight),
                RectF(
                    0f,
                    0f,
                    CanvasContent.CanvasSizeOnScreen.x,
                    CanvasContent.CanvasSizeOnScreen.y
                ),
                CanvasContent.PixelArtPaint
            )
            CanvasHandle.setCanvasGrid(CanvasSettings.IsGridActive, canvas)
        }
    }

    /**
     * Binds content and settings, computes scale and centring from the view's current width and
     * height, then builds the handlers. Every gesture callback below runs only after this returns,
     * because they use handlers assigned further down.
     */
    fun setupCanvas(
        canvas_content: Content,
        settings: DrawingActivityModel
    ) {
        CanvasContent = canvas_content
        CanvasSettings = settings
        // Targets the selected layer at setup time; ChangeSelectedLayer and ChangeSelectedFrame
        // repoint it later.
        ContentCanvas =
            Canvas(CanvasContent.getSelectedClip().getSelectedFrame().getSelectedLayer().getBitmap())
        CanvasMatrix = Matrix()
        // The smaller of the two ratios keeps the whole art inside the view: a 1000x500 view with
        // 100x100 art gives min(10, 5) = 5.
        ScaleFactor = Math.min(
            width * 1f / CanvasContent.CanvasWidth,
            height * 1f / CanvasContent.CanvasHeight
        )
        // One art pixel on screen is ScaleFactor wide, whichever side of the view limits it: 30 in
        // the 1080x1920 / 32x64 example.
        CanvasContent.PixelSize = ScaleFactor
        CanvasContent.CanvasSizeOnScreen = PointF(
            CanvasContent.CanvasWidth * ScaleFactor,
            CanvasContent.CanvasHeight * ScaleFactor
        )
        // Only translation is set: scale stays in PixelSize, so the matrix at rest just centres
        // the art. With the 1000x500 view and 500x500 on screen, MTRANS_X is (1000 - 500) / 2 =
        // 250 and MTRANS_Y is 0.
        CanvasMatrix.getValues(MatrixValues)
        MatrixValues[Matrix.MTRANS_X] =
            (width - CanvasContent.CanvasSizeOnScreen.x) / 2f
        MatrixValues[Matrix.MTRANS_Y] =
            (height - CanvasContent.CanvasSizeOnScreen.y) / 2f
        CanvasMatrix.setValues(MatrixValues)
        // One reusable snapshot buffer for DrawingDone, sized to the canvas; getPixels needs it to
        // hold the selected layer's width times height.
        var pixArr: IntArray = IntArray(CanvasContent.CanvasWidth * CanvasContent.CanvasHeight)

        CanvasHandle = CanvasHandler(
            CanvasContent.getCanvasSize(),
            CanvasContent.CanvasSizeOnScreen,
            CanvasContent.PixelSize
        )
        TouchHandler = TouchesHandler(
            width,
            height,
            CanvasContent.getCanvasSize(),
            CanvasContent.CanvasSizeOnScreen,
            object : TouchesHandler.OnTouchesListener {
                // x and y arrive in layer-bitmap pixels, since they are drawn straight onto
                // ContentCanvas. Like the other editing callbacks, this returns early when the
                // selected layer is hidden, so hidden layers are never changed.
                override fun PenDrawing(x: Int, y: Int, is_drawing: Boolean) {
                    if (CanvasContent.getSelectedClip()
                            .getSelectedFrame()
                            .getSelectedLayer().IsHide
                    ) {
                        return
                    }
                    if (is_drawing) {
                        ContentCanvas.drawPoint(
                            x * 1f,
                            y * 1f,
                            DrawingPaint
                        )
                        // Repeats the same point at the positions MirrorHandle computes for the
                        // active mirror mode.
                        MirrorHandle.DrawMirroringPen( //For Mirroring
                            ContentCanvas,
                            x,
                            y,
                            DrawingPaint
                        )
                    }
                }

                // Same path as PenDrawing but with ErasingPaint, whose CLEAR mode makes covered
                // pixels fully transparent.
                override fun PenErasing(x: Int, y: Int, is_drawing: Boolean) {
                    if (  CanvasContent.getSelectedClip()
                            .getSelectedFrame()
                            .getSelectedLayer().IsHide
                    ) {
                        return
                    }
                    if (is_drawing) {
                        ContentCanvas.drawPoint(
                            x * 1f,
                            y * 1f,
                            ErasingPaint
                        )
                        MirrorHandle.DrawMirroringPen( //For Mirroring
                            ContentCanvas,
                            x,
                            y,
                            ErasingPaint
                        )
                    }
                }

                override fun FloodFillPointer(x: Int, y: Int) {
                    if ( CanvasContent.getSelectedClip()
                            .getSelectedFrame()
                            .getSelectedLayer().IsHide
                    ) {
                        return
                    }
                    // Colours with alpha 10 or less out of 255 fill nothing.
                    if (Color.alpha(DrawingPaint.getColor()) <= 10) return
                    // Bounds are checked against the selected layer's bitmap before getPixel,
                    // which would otherwise be read outside the bitmap.
                    if ((x >= 0 && x < CanvasContent.getSelectedClip()
                            .getSelectedFrame()
                            .getSelectedLayer().getBitmap()
                            .width &&
                                y >= 0 && y < CanvasContent.getSelectedClip()
                            .getSelectedFrame()
                            .getSelectedLayer().getBitmap()
                            .height)
                    ) {
                        val targetColor =
                            CanvasContent.getSelectedClip()
                                .getSelectedFrame()
                                .getSelectedLayer().getBitmap()
                                .getPixel(x, y)
                        // Filling with the colour already present would leave every matched pixel
                        // still matching, so FloodFill would keep pushing them; the equal case is
                        // skipped.
                        if (DrawingPaint.getColor() != targetColor) {
                            FloodFill(
                                Point(x, y),
                                targetColor
                            )
                        }

                    }
                }

                // _x and _y are bitmap coordinates used to read the colour from the selected
                // frame; the float x and y are passed on to the listener unchanged with that
                // colour.
                override fun EyeDropper(
                    _x: Int,
                    _y: Int,
                    x: Float,
                    y: Float,
                    is_drawing: Boolean
                ) {
                    if (DrawingListener != null) {
                        DrawingListener!!.EyeDropperPointer(
                            x,
                            y,
                            is_drawing,
                            CanvasContent.getSelectedClip()
                                .getSelectedFrame().getPixelColor(_x, _y)
                        )
                    }
                }

                // Copies the current drag endpoints into ShapeHandler on every event, so the draw
                // thread previews the shape. On release, DoDraw asks DrawShape to commit it on its
                // next frame.
                override fun ShapesPointing(
                    is_drawing: Boolean,
                    start_x: Int,
                    start_y: Int,
                    end_x: Int,
                    end_y: Int
                ) {
                    if ( CanvasContent.getSelectedClip()
                            .getSelectedFrame()
                            .getSelectedLayer().IsHide
                    ) {
                        return
                    }
                    ShapeHandler.IsPointing = is_drawing
                    ShapeHandler.StartX = start_x
                    ShapeHandler.StartY = start_y
                    ShapeHandler.EndX = end_x
                    ShapeHandler.EndY = end_y
                    if (!is_drawing) {
                        ShapeHandler.DoDraw = true
                    }

                }

                // Runs a small selection state machine on each drag event: draw a rectangle, lift
                // its pixels on release, move them by dragging from inside, and put them down when
                // a release follows a touch that began outside them. The if blocks are ordered so
                // that a release clears CanMove before the move block could run.
                override fun SelectionPointing(
                    is_drawing: Boolean,
                    start_x: Int,
                    start_y: Int,
                    end_x: Int,
                    end_y: Int

                ) {
                    if (CanvasContent.getSelectedClip()
                            .getSelectedFrame()
                            .getSelectedLayer().IsHide
                    ) {
                        return
                    }
                    // A touch that starts outside the lifted pixels puts them down on release.
                    if (!is_drawing && selectionHandler.IsSelected && !selectionHandler.CanMove &&
                        !selectionHandler.FindPoint(selectionHandler.StartX, selectionHandler.StartY,
                            selectionHandler.EndX, selectionHandler.EndY, start_x, start_y)) {
                        selectionHandler.IsDone = true
                    }
                    // First drag with nothing lifted: the rectangle follows the finger.
                    if ((is_drawing) and (!selectionHandler.IsSelected)) {
                        selectionHandler.IsSelecting = is_drawing
                        selectionHandler.StartX = start_x
                        selectionHandler.StartY = start_y
                        selectionHandler.EndX = end_x
                        selectionHandler.EndY = end_y
                    }
                    // Release with nothing lifted hands the layer bitmap and ContentCanvas to
                    // SaveSelectedBitmap with the rectangle just drawn.
                    if (!is_drawing and (!selectionHandler.IsSelected)) {
                        selectionHandler.SaveSelectedBitmap(
                            CanvasContent.getSelectedClip()
                                .getSelectedFrame()
                                .getSelectedLayer().getBitmap(),
                            ContentCanvas
                        )
                    }
                    // A drag that starts inside the lifted rectangle turns into a move.
                    if ((is_drawing) && (selectionHandler.FindPoint(
                            selectionHandler.StartX,
                            selectionHandler.StartY,
                            selectionHandler.EndX,
                            selectionHandler.EndY,
                            start_x,
                            start_y
                        ) && (selectionHandler.IsSelected))
                    ) {
                        selectionHandler.CanMove = true
                    }
                    // End of a move: the current start becomes the base for the next drag.
                    if ((!is_drawing) and (selectionHandler.CanMove)) {
                        selectionHandler.SavedStartX = selectionHandler.StartX
                        selectionHandler.SavedStartY = selectionHandler.StartY
                        selectionHandler.IsSelected = true
                        selectionHandler.IsSelecting = false
                        selectionHandler.CanMove = false
                    }
                    // New start is the saved start plus the drag offset, and the end is inclusive:
                    // SavedStartX 4 dragged from x 10 to 13 gives StartX 7, and a 5-pixel-wide
                    // bitmap gives EndX 7 + 5 - 1 = 11.
                    if (selectionHandler.CanMove) {
                        selectionHandler.StartX = selectionHandler.SavedStartX + end_x - start_x
                        selectionHandler.StartY = selectionHandler.SavedStartY + end_y - start_y
                        selectionHandler.EndX = selectionHandler.StartX + selectionHandler.SavedBitmap.width - 1
                        selectionHandler.EndY = selectionHandler.StartY + selectionHandler.SavedBitmap.height - 1
                    }
                }

                // Drops the unfinished gesture by copying the last undo snapshot back into the
                // selected layer, so only committed history stays on it. Does nothing in animation
                // mode.
                override fun CancelDrawing() {
                    if (CanvasMode == DRAWING_MODE) {
                        if (SelectedTool == DrawingActivityModel.shapesId) {
                            ShapeHandler.IsPointing = false

                        }
                        if (SelectedTool == DrawingActivityModel.eyeDropId) {
                            if (DrawingListener != null) {
                                // Tells the listener the eyedropper stopped pointing, with colour
                                // 0.
                                DrawingListener!!.EyeDropperPointer(x, y, false, 0)
                            }
                        }
                        // setPixels with a stride equal to the bitmap width rewrites every row
                        // from offset 0.
                        CanvasContent.getSelectedClip()
                            .getSelectedFrame()
                            .getSelectedLayer().getBitmap()
                            .setPixels(
                                CanvasContent.getSelectedClip()
                                    .getSelectedFrame()
                                    .getSelectedLayer().getLastUndoData(), 0,
                                CanvasContent.getSelectedClip()
                                    .getSelectedFrame()
                                    .getSelectedLayer().getBitmap()
                                    .width,
                                0,
                                0,
                                CanvasContent.getSelectedClip()
                                    .getSelectedFrame()
                                    .getSelectedLayer().getBitmap()
                                    .width,
                                CanvasContent.getSelectedClip()
                                    .getSelectedFrame()
                                    .getSelectedLayer().getBitmap()
                                    .height
                            )


                    }
                }

                // Ends a gesture in drawing mode: snapshots the selected layer and records it as
                // an undo step only when it differs from the last one, so a tap that changed
                // nothing adds no history. The listener is told either way.
                override fun DrawingDone() {
                    if (CanvasMode == DRAWING_MODE) {
                        CanvasContent.getSelectedClip()
                            .getSelectedFrame()
                            .getSelectedLayer().getBitmap()
                            .getPixels(
                                pixArr,
                                0,
                                CanvasContent.getSelectedClip()
                                    .getSelectedFrame()
                                    .getSelectedLayer().getBitmap()
                                    .width,
                                0,
                                0,
                                CanvasContent.getSelectedClip()
                                    .getSelectedFrame()
                                    .getSelectedLayer().getBitmap()
                                    .width,
                                CanvasContent.getSelectedClip()
                                    .getSelectedFrame()
                                    .getSelectedLayer().getBitmap()
                                    .height
                            )
                        if (!Arrays.equals(
                                pixArr,
                                CanvasContent.getSelectedClip()
                                    .getSelectedFrame()
                                    .getSelectedLayer().getLastUndoData()
                            )
                        ) {
                            CanvasContent.getSelectedClip()
                                .getSelectedFrame()
                                .getSelectedLayer()
                                .AddUndo(
                                    pixArr
                                )
                        }
                        if (DrawingListener != null) {
                            DrawingListener!!.onDrawDone()
                        }
                    }

                }

                // postTranslate adds the pan after any existing transform, so the offsets move the
                // art in screen pixels regardless of zoom.
                override fun MoveCanvas(xTrans: Float, yTrans: Float) {
                    CanvasMatrix.postTranslate(
                        xTrans,
                        yTrans
                    )
                }

                // Scaling around center_point keeps that screen point fixed under the finger while
                // zooming.
                override fun ZoomCanvas(
                    scale_factor: Float,
                    center_point: PointF
                ) {
                    CanvasMatrix.postScale(
                        scale_factor,
                        scale_factor,
                        center_point.x,
                        center_point.y
                    )
                }
            })

        //Shape Handler
        ShapeHandler = ShapesHandler(object : ShapesHandler.ShapesListener {
            override fun onDrawDone() {
                // post queues MakeDrawDone on the view's main-thread queue instead of running it
                // where onDrawDone was called.
                post(Runnable { TouchHandler.MakeDrawDone() })
            }
        })
        //Selection Handler
        selectionHandler = SelectionHandler(object : SelectionHandler.SelectionListener {
            // Clears both selection flags before queuing MakeDrawDone, so the next gesture starts
            // a fresh selection.
            override fun OnDone() {
                selectionHandler.IsSelecting = false
                selectionHandler.IsSelected = false
                post(Runnable {
                    TouchHandler.MakeDrawDone()

                })
            }
        })

        //mirror handler
        MirrorHandle = MirrorsHandler(CanvasContent)
    }//End of setup


    /**
     * Stops and joins any leftover draw thread before starting a new one, so only one thread locks
     * this surface.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        this.holder = holder

        if (drawThread != null) {
            Log.d(
                LOGTAG,
                "draw thread still active.."
            )
            drawingActive = false
            try {
                drawThread!!.join()
            } catch (e: InterruptedException) {
            }
        }
        surfaceReady = true
        startDrawThread()

        Log.d(
            LOGTAG,
            "Created"
        )
    }

    override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int
    ) {
    }

    /**
     * The draw thread is stopped before the surface is released and the holder cleared, so run()
     * is not left holding a locked canvas on a dead surface.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        stopDrawThread()
        holder.surface.release()

        this.holder = null
        surfaceReady = false

        Log.d(
            LOGTAG, "Destroyed"
        )
    }

    /**
     * Passes the current matrix, tool and mode with each event so the handler can map screen
     * points to art pixels and pick which callback to fire. Returning true claims every event.
     * TouchHandler must already be built by setupCanvas.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {

        TouchHandler.setEvent(event, CanvasMatrix, SelectedTool, CanvasMode)

        return true
    }


    /**
     * Clears the loop flag and waits up to 5 seconds for the thread. The loop repeats only if join
     * throws; a timeout still ends in the thread reference being dropped.
     */
    fun stopDrawThread() {
        if (drawThread == null) {
            Log.d(
                LOGTAG,
                "DrawThread is null"
            )
            return
        }
        drawingActive = false
        while (true) {
            try {
                Log.d(
                    LOGTAG,
                    "Request last frame"
                )
                drawThread!!.join(5000)
                break
            } catch (e: Exception) {
                Log.e(
                    LOGTAG,
                    "Could not join with draw thread"
                )
            }
        }

        drawThread = null
    }

    fun startDrawThread() {
        // Starts only when the surface exists and no thread is running, so repeated calls are
        // harmless.
        if (surfaceReady and (drawThread == null)) {
            drawThread = Thread(this, "Draw thread")
            drawingActive = true
            drawThread!!.start()
        }
    }

    /**
     * Render loop: lock the surface canvas, apply CanvasMatrix, draw the current mode, post, then
     * sleep out the rest of the frame budget. An exception anywhere ends the thread after logging.
     */
    override fun run() {
        Log.d(LOGTAG, "Draw thread started")
        var frameStart: Long
        var frameTime: Long
        var sleep = false

        // On one device matched by brand, manufacturer and model, the thread waits 500 ms before
        // its first frame.
        if (Build.BRAND.equals(
                "google",
                ignoreCase = true
            ) and Build.MANUFACTURER.equals(
                "asus",
                ignoreCase = true
            ) and Build.MODEL.equals(
                "Nexus 7",
                ignoreCase = true
            )
        ) {
            Log.w(
                LOGTAG,
                "Sleep 500ms (Device: Asus Nexus 7)"
            )
            try {
                Thread.sleep(500)
            } catch (e: InterruptedException) {
                sleep = true
            }
        }

        try {
            while (drawingActive) {
                // An interrupted sleep skips one pass, going straight back to the drawingActive
                // check.
                if (sleep) {
                    sleep = false
                    continue
                }
                // A cleared holder means the surface has been destroyed, so the thread exits.
                if (holder == null) {
                    return
                }

                frameStart = System.nanoTime()
                MainCanvas = holder!!.lockCanvas()
                if (MainCanvas != null) {
                    try {
                        // Locks on the holder object while drawing; save and restore keep the
                        // matrix from carrying into the next frame.
                        synchronized(holder!!) {
                            MainCanvas.save()
                            if (::CanvasMatrix.isInitialized) {
                                MainCanvas.setMatrix(CanvasMatrix)
                            }
                            HandleCanvas(MainCanvas)

                            MainCanvas.restore()
                        }

                    } finally {
                        // In finally, so the canvas is posted back even if drawing throws.
                        holder!!.unlockCanvasAndPost(MainCanvas)
                    }
                }
                // Nanoseconds to milliseconds. MAX_FRAME_TIME is 16, so a 5 ms frame sleeps 11 ms;
                // frames at or over 16 ms do not sleep.
                frameTime =
                    (System.nanoTime() - frameStart) / (1000 * 1000) // Time for actual drawing
                if (frameTime < MAX_FRAME_TIME) {
                    try {
                        Thread.sleep(MAX_FRAME_TIME - frameTime)
                    } catch (e: InterruptedException) {
                        sleep = true
                    }
                }
            }
        } catch (e: Exception) {

            Log.w(
                LOGTAG, "Exception while locking/unlocking"
            )
            e.printStackTrace()
        }

        Log.d(
            LOGTAG, "Draw thread finished"
        )
    }


    /********* Drawing parts functions here **************************/
    //Refresh Canvas after changing a layer or a frame
    fun ChangeSelectedLayer() {
        // Repoints ContentCanvas at the newly selected layer; without this, strokes keep going to
        // the previous layer's bitmap.
        ContentCanvas = Canvas(
            CanvasContent.getSelectedClip().getSelectedFrame().getSelectedLayer().getBitmap()
        )
    }

    //Layers Actions Functions
    fun DoUndo() {
        // Undo and redo are kept per layer, so only the selected layer in the selected frame
        // changes.
        CanvasContent.getSelectedClip().getSelectedFrame().getSelectedLayer()
            .doUndo()
    }

    fun DoRedo() {
        CanvasContent.getSelectedClip().getSelectedFrame().getSelectedLayer()
            .doRedo()
    }

    /**
     * Puts still-lifted selection pixels down where they stand, as a touch outside them does, and
     * records them in the layer's history at once, since a project is saved from that history.
     */
    fun PutDownSelection() {
        // No-op before setupCanvas or when nothing is lifted.
        if (!::selectionHandler.isInitialized || !selectionHandler.IsSelected) return
        selectionHandler.IsDone = true
        // The screen argument is a new Canvas with no bitmap behind it, so only the ContentCanvas
        // argument can change pixels here.
        selectionHandler.DoSelection(CanvasContent.PixelSize, ScaleFactor, Canvas(), ContentCanvas, DrawingPaint)
        // Runs directly on the calling thread rather than through post.
        TouchHandler.MakeDrawDone()
    }

    fun ChangeSelectedFrame() {
        // Targets the selected layer of the newly selected frame.
        ContentCanvas = Canvas(
            CanvasContent.getSelectedClip().getSelectedFrame().getSelectedLayer().getBitmap()
        )
    }

    /**
     * Toggles between the two modes. Only stopping playback notifies the listener; starting is
     * reported later by DoAnimation as frames change.
     */
    fun setAnimation() {
        if (CanvasMode != ANIMATION_MODE) {
            CanvasMode = ANIMATION_MODE
        } else {
            CanvasMode = DRAWING_MODE
            if (DrawingListener != null) {
                DrawingListener!!.onAnimation(
                    false,
                    CanvasContent.getSelectedClip().getFramesCount(),
                    AnimationFramesPointer
                )
            }
        }
    }

    /**
     * Sets the mode explicitly; like the toggle, it notifies the listener only when switching to
     * drawing.
     */
    fun setAnimation(is_animate: Boolean) {
        if (is_animate) {
            CanvasMode = ANIMATION_MODE
        } else {
            CanvasMode = DRAWING_MODE
            if (DrawingListener != null) {
                DrawingListener!!.onAnimation(
                    false,
                    CanvasContent.getSelectedClip().getFramesCount(),
                    AnimationFramesPointer
                )
            }
        }
    }

    /**
     * For every clip and frame, not just the selected ones, copies each layer's last undo snapshot
     * back into its bitmap and then rebuilds the frame image with ReDrawFrame.
     */
    fun refreshCanvas() {
        for (i in 0 until CanvasContent.getClipsCount()) {
            for (j in 0 until CanvasContent.getClip(i).getFramesCount()) {
                for (x in 0 until CanvasContent.getClip(i).getFrame(j).getLayersSize()) {
                    //To avoid changing the undo and redo stacks
                    CanvasContent.getClip(i).getFrame(j).getLayer(x).getBitmap()
                        .setPixels(
                            CanvasContent.getClip(i).getFrame(j)
                                .getLayer(x).getLastUndoData(), 0, CanvasContent.getClip(i)
                                .getFrame(j).getLayer(x).getBitmap().getWidth(), 0, 0,
                            CanvasContent.getClip(i).getFrame(j)
                                .getLayer(x).getBitmap().getWidth(), CanvasContent.getClip(i)
                                .getFrame(j).getLayer(x)
                                .getBitmap().getHeight()
                        )
                }
                CanvasContent.getClip(i).getFrame(j).ReDrawFrame()
            }
        }
    }

    /******************** Tools ******************************/
    fun ChangeTool(toolId: Int) {
        // Read by DoDraw for mirror guides, by onTouch for routing, and by CancelDrawing.
        SelectedTool = toolId
    }

    /******************** Paint part ********************************
     * Work on the colors and work with pen size
     * *******************************************************/
    fun ChangePenColor(color: Int) {
        CanvasContent.SelectedColor = color
        // The paint takes its colour back from the content, so what SelectedColor stores is
        // what gets painted.
        DrawingPaint.setColor(CanvasContent.SelectedColor)

    }

    /**
     * Acts on a frame of the selected clip by index.
     */
    fun FreeAllLayersBitmapInFrame(prev_frame: Int) {
        CanvasContent.getSelectedClip().getFrame(prev_frame).FreeAllLayers()
    }

    fun getPenColor(): Int {
        return DrawingPaint.getColor()
    }

    fun getPencilSize(): Int {
        // Stroke width is a float; the int result truncates it.
        return DrawingPaint.getStrokeWidth().toInt()
    }

    fun setPencilSize(size: Int) {
        DrawingPaint.setStrokeWidth(size * 1f)
    }

    fun getEraserSize(): Int {
        return ErasingPaint.getStrokeWidth().toInt()
    }

    fun setEraserSize(size: Int) {
        ErasingPaint.setStrokeWidth(size * 1f)
    }

    /*****************Mirroring*************************/
    fun setMirror(is_active: Boolean) {
        MirrorHandle.IsActive = is_active
    }

    fun setMirrorMode(mode: Int) {
        MirrorHandle.Mode = mode
    }

    /**
     * Iterative four-neighbour fill with an explicit stack instead of recursion. It reads the
     * layer bitmap that ContentCanvas paints on, so each filled pixel stops matching prev_color
     * and is never filled twice, as long as the paint colour differs, which FloodFillPointer
     * ensures. A 3x3 block of prev_color fills 9 pixels.
     */
    fun FloodFill(pnt: Point, prev_color: Int) {
        val width: Float

        //Set the pen size into the smallest bitmap can be
        width = DrawingPaint.getStrokeWidth()
        // A 1-pixel stroke makes each drawPoint colour exactly one art pixel; the user's pen size
        // is put back after the fill.
        DrawingPaint.setStrokeWidth(1f)

        if ((pnt.x >= 0) and (pnt.x < CanvasContent.getSelectedClip()
                .getSelectedFrame()
                .getSelectedLayer().getBitmap()
                .getWidth()) and
            (pnt.y >= 0) and (pnt.y < CanvasContent.getSelectedClip()
                .getSelectedFrame()
                .getSelectedLayer().getBitmap()
                .getHeight())
        ) {
            if (CanvasContent.getSelectedClip()
                    .getSelectedFrame()
                    .getSelectedLayer().getBitmap()
                    .getPixel(pnt.x, pnt.y) == prev_color
            ) {
                val stack = Stack<Point>()
                stack.push(pnt)
                while (stack.size > 0) {
                    val pt = stack.pop()
                    val xx = pt.x
                    val yy = pt.y
                    // Neighbours are pushed without checks, so each popped point is checked here
                    // for bounds and colour before painting.
                    if ((xx >= 0) && (xx < CanvasContent.getSelectedClip()
                            .getSelectedFrame()
                            .getSelectedLayer().getBitmap()
                            .getWidth()) &&
                        (yy >= 0) && (yy < CanvasContent.getSelectedClip()
                            .getSelectedFrame()
                            .getSelectedLayer().getBitmap()
                            .getHeight()) &&
                        (CanvasContent.getSelectedClip()
                            .getSelectedFrame()
                            .getSelectedLayer().getBitmap()
                            .getPixel(xx, yy) == prev_color)
                    ) {
                        ContentCanvas.drawPoint(
                            xx * 1f,
                            yy * 1f,
                            DrawingPaint
                        )
                        stack.push(Point(xx + 1, yy))
                        stack.push(Point(xx - 1, yy))
                        stack.push(Point(xx, yy + 1))
                        stack.push(Point(xx, yy - 1))
                    }
                }
                DrawingPaint.setStrokeWidth(width)
            }
        }
    }

    /**
     * Adds the byte size of each frame bitmap and each layer bitmap of the selected clip, plus the
     * number of undo and redo entries. The entries count as 1 each, not as bytes: a 4096-byte
     * frame, one 4096-byte layer, 3 undos and no redos give 8195.
     */
    fun calculateSizeOfEveryThing(): Long {
        var pixCount: Long = 0
        for (j in 0 until CanvasContent.getSelectedClip().getFramesCount()) {
            pixCount += CanvasContent.getSelectedClip().getFrame(j).getFrameBitmap()
                .getByteCount().toLong()
            for (x in 0 until CanvasContent.getSelectedClip().getFrame(j).getLayersSize()) {
                pixCount += CanvasContent.getSelectedClip().getFrame(j).getLayer(x)
                    .getBitmap().getByteCount().toLong()
                pixCount += CanvasContent.getSelectedClip().getFrame(j).getLayer(x)
                    .getHistory().Undo.size.toLong()
                pixCount += CanvasContent.getSelectedClip().getFrame(j).getLayer(x)
                    .getHistory().Redo.size.toLong()
            }
        }
        return pixCount
    }


    //Listeners for the view
    interface DrawingViewListener {
        fun EyeDropperPointer(x: Float, y: Float, is_pointing: Boolean, color: Int)
        fun onAnimation(is_playing: Boolean, size: Int, index: Int)
        fun onCanvasCreated()
        fun onDrawDone()
    }

    fun setDrawingViewListener(listener: DrawingViewListener) {
        DrawingListener = listener
    }

    companion object {
        //View mode
        val DRAWING_MODE = 0
        val ANIMATION_MODE = 1


        //For logging
        private const val LOGTAG = "surface"
        /**
         * Integer division makes this 16 ms, the per-frame budget run() sleeps up to.
         */
        private const val MAX_FRAME_TIME = 1000 / 60 // 60 Fps
    }

    /**
     * Registers the view as its own surface callback and touch listener.
     */
    init {
        getHolder().addCallback(this)
        this.setOnTouchListener(this)

        //Main paint
        DrawingPaint.setColor(Color.BLACK)
        // Antialiasing, dithering and filtering are off so strokes stay hard-edged single art
        // pixels.
        DrawingPaint.setAntiAlias(false)
        DrawingPaint.setDither(false)
        DrawingPaint.setFilterBitmap(false)
        DrawingPaint.setStyle(Paint.Style.STROKE)
        DrawingPaint.setStrokeWidth(1f)

        //Eraser Paint
        ErasingPaint.setAntiAlias(false)
        ErasingPaint.setDither(false)
        ErasingPaint.setFilterBitmap(false)
        // CLEAR writes zero alpha and colour, so erasing leaves transparent pixels rather than
        // painting a colour.
        ErasingPaint.setXfermode(
            PorterDuffXfermode(
                PorterDuff.Mode.CLEAR
            )
        )
        ErasingPaint.setStyle(Paint.Style.STROKE)
        ErasingPaint.setStrokeWidth(1f)

        //The background of the canvas
        background_paint.setColor(Color.WHITE)
        background_paint.setAntiAlias(false)
        background_paint.setDither(false)
        background_paint.setStyle(Paint.Style.FILL)
        samplePaint.setColor(Color.RED)
        samplePaint.setAntiAlias(true)
    }

}
