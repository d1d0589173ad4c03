package com.syritia.mypixslabapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syritia.mypixslabapp.AppFlows.stroke
import com.syritia.mypixslabapp.Dialogs.OutLinedToolDialog
import com.syritia.mypixslabapp.Dialogs.SwapPaletteDialog
import com.syritia.mypixslabapp.Views.OutlinePreview
import org.acra.ACRA
import org.acra.dialog.CrashReportDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CrashReportsAndToolDialogsTest {
    @After
    fun closeApp() = AppHost.closeAll()

    @Test
    fun aReportedCrashReachesAcrasDialog() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplication)
        assertTrue(ACRA.isInitialised)

        ACRA.errorReporter.handleException(IllegalStateException("boom"), false)
        AppHost.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CrashReportDialog::class.java.name, intent.component!!.className)

        AppHost.launch(intent)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(
            "Sorry, the application crashed.\nPlease send a report to the developers to fix the problem as soon as possible.",
            findText(dialog.window!!.decorView)
        )
    }

    @Test
    fun outlineDialogRedrawsTheOutlineWhenTheBarIsReleased() {
        val drawing = AppFlows.newDrawing()
        stroke(drawing, 5 to 5)
        OutLinedToolDialog.newInstance("Outline", drawing.CanvasContent).show(drawing.supportFragmentManager, "outline")
        AppHost.idle()
        val view = (drawing.supportFragmentManager.findFragmentByTag("outline") as OutLinedToolDialog).requireView()
        val preview = view.findViewById<OutlinePreview>(R.id.OutlinePreview)
        preview.draw(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))
        assertEquals(0, preview.PreviewBitmap.getPixel(4, 5))

        val bar = view.findViewById<SeekBar>(R.id.outlineseek)
        bar.progress = 1
        assertEquals("2", view.findViewById<TextView>(R.id.txtnum).text.toString())
        assertEquals(0, preview.PreviewBitmap.getPixel(4, 5))
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        for (point in listOf(4 to 5, 3 to 5, 6 to 5, 5 to 3, 5 to 7)) assertEquals(Color.GREEN, preview.PreviewBitmap.getPixel(point.first, point.second))
        assertEquals(Color.BLACK, preview.PreviewBitmap.getPixel(5, 5))
        assertEquals(0, preview.PreviewBitmap.getPixel(2, 5))
    }

    @Test
    fun swapPaletteDialogListsTheLayersDistinctColours() {
        val drawing = AppFlows.newDrawing()
        stroke(drawing, 1 to 1, 4 to 1)
        drawing.DrawingCanvas.ChangePenColor(Color.RED)
        stroke(drawing, 1 to 3, 4 to 3)
        SwapPaletteDialog.newInstance("Swap", drawing.CanvasContent).show(drawing.supportFragmentManager, "swap")
        AppHost.idle()
        val view = (drawing.supportFragmentManager.findFragmentByTag("swap") as SwapPaletteDialog).requireView()
        assertEquals("2", view.findViewById<TextView>(R.id.num_pal).text.toString())
        assertEquals(2, view.findViewById<RecyclerView>(R.id.current_pallete).adapter!!.itemCount)
        assertEquals(2, view.findViewById<RecyclerView>(R.id.swap_palette).adapter!!.itemCount)
    }

    fun findText(view: android.view.View): String? {
        if (view is TextView && view.text.startsWith("Sorry")) return view.text.toString()
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i))?.let { return it }
        return null
    }
}
