package com.syritia.mypixslabapp

import android.content.Context
import android.graphics.PointF
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import com.syritia.mypixslabapp.Dialogs.CreateProjectDialog
import org.robolectric.RuntimeEnvironment

/** The user's steps through the app, shared by the tests. */
object AppFlows {

    /** A returning user's start: straight to the home screen. */
    fun home(): MainActivity {
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
            .edit().putBoolean("hasRun", true).commit()
        return AppHost.startApp() as MainActivity
    }

    /** Fills in and confirms the create-project dialog of the home screen. */
    fun create(main: MainActivity, name: String, width: String, height: String, palette: Int = 0): CreateProjectDialog {
        main.findViewById<ImageButton>(R.id.CreateProject).performClick(); AppHost.idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("fragment_create_project_dialog") as CreateProjectDialog
        val view = dialog.requireView()
        view.findViewById<EditText>(R.id.ProjectTitle).setText(name)
        view.findViewById<EditText>(R.id.ProjectWidth).setText(width)
        view.findViewById<EditText>(R.id.ProjectHeight).setText(height)
        view.findViewById<Spinner>(R.id.ProjectPalette).setSelection(palette)
        view.findViewById<Button>(R.id.create).performClick(); AppHost.idle()
        return dialog
    }

    /** Creates a project from the home screen and waits until its canvas is set up. */
    fun newDrawing(name: String = "cat", size: Int = 16): DrawingActivity {
        val main = home()
        create(main, name, size.toString(), size.toString())
        return ready(AppHost.follow(main) as DrawingActivity)
    }

    /** Waits for the canvas's first frame, after which the loading dialog is gone. */
    fun ready(drawing: DrawingActivity): DrawingActivity {
        AppHost.waitFor { drawing.supportFragmentManager.findFragmentByTag("STARTING_DIALOG") == null }
        return drawing
    }

    /** A finger down on art pixel [from], moving through [through], lifted at the last one. */
    fun stroke(drawing: DrawingActivity, vararg through: Pair<Int, Int>) {
        touch(drawing, MotionEvent.ACTION_DOWN, through.first())
        for (point in through.drop(1)) touch(drawing, MotionEvent.ACTION_MOVE, point)
        touch(drawing, MotionEvent.ACTION_UP, through.last())
        AppHost.idle()
    }

    fun tap(drawing: DrawingActivity, point: Pair<Int, Int>) = stroke(drawing, point)

    /** Sends a touch at the screen position of the centre of art pixel [point]. */
    fun touch(drawing: DrawingActivity, action: Int, point: Pair<Int, Int>) {
        val canvas = drawing.DrawingCanvas
        val values = FloatArray(9)
        canvas.CanvasMatrix.getValues(values)
        val pixel: PointF = drawing.CanvasContent.CanvasSizeOnScreen
        val x = values[2] + (point.first + 0.5f) * pixel.x / drawing.CanvasContent.CanvasWidth * values[0]
        val y = values[5] + (point.second + 0.5f) * pixel.y / drawing.CanvasContent.CanvasHeight * values[4]
        val time = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        canvas.dispatchTouchEvent(event)
        event.recycle()
    }

    /** The colour of art pixel (x, y) in the selected layer. */
    fun pixel(drawing: DrawingActivity, x: Int, y: Int): Int =
        drawing.CanvasContent.getSelectedClip().getSelectedFrame().getSelectedLayer().getBitmap().getPixel(x, y)

    /** Where art position (x, y) lands in the canvas's surface. */
    fun onScreenPoint(drawing: DrawingActivity, x: Float, y: Float): Pair<Int, Int> {
        val values = FloatArray(9)
        drawing.DrawingCanvas.CanvasMatrix.getValues(values)
        val size = drawing.CanvasContent.CanvasSizeOnScreen
        return (values[2] + x * size.x / drawing.CanvasContent.CanvasWidth).toInt() to
            (values[5] + y * size.y / drawing.CanvasContent.CanvasHeight).toInt()
    }

    /** The colour the canvas's surface shows at art position (x, y). */
    fun onScreen(drawing: DrawingActivity, x: Float, y: Float, shift: Int = 0): Int {
        val surface = AppHost.surfaces.getValue(drawing.DrawingCanvas)
        val (sx, sy) = onScreenPoint(drawing, x, y)
        return synchronized(surface) { surface.frame.getPixel(sx + shift, sy) }
    }
}

/** The art pixels of the selected layer that are not transparent, within [area]. */
fun painted(drawing: DrawingActivity, area: IntRange = 0..999, rows: IntRange = 0..999): Set<Pair<Int, Int>> {
    val bitmap = drawing.CanvasContent.getSelectedClip().getSelectedFrame().getSelectedLayer().getBitmap()
    val result = LinkedHashSet<Pair<Int, Int>>()
    for (y in 0 until bitmap.height) for (x in 0 until bitmap.width)
        if (x in area && y in rows && bitmap.getPixel(x, y) != 0) result.add(x to y)
    return result
}
