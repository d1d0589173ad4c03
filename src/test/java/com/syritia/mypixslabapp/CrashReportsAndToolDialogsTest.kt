/*
 * Tests crash reporting through ACRA, tool dialogs and views built straight from the app's
 * classes, and dialogs being dropped when a screen rotates. The crash test sends a report by hand
 * and follows the started intent to the report dialog. The outline and swap-palette dialogs are
 * shown with newInstance under fixed tags, and their views are read after AppHost.idle. The
 * rotation test opens each dialog in turn, rotates, and checks that it is gone and that drawing
 * still works.
 */
package com.syritia.mypixslabapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syritia.mypixslabapp.AppFlows.stroke
import com.syritia.mypixslabapp.Dialogs.OutLinedToolDialog
import com.syritia.mypixslabapp.Dialogs.SwapPaletteDialog
import com.syritia.mypixslabapp.Views.AdjustColorPreview
import com.syritia.mypixslabapp.Views.OutlinePreview
import com.syritia.mypixslabapp.Views.PaletteDisplayView
import org.acra.ACRA
import org.acra.dialog.CrashReportDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
        // The test application is the app's own MyApplication, and ACRA is already set up when the
        // test starts.
        assertTrue(app is MyApplication)
        assertTrue(ACRA.isInitialised)

        // The false argument is ACRA's endApplication flag, so the test process keeps running
        // after the report.
        ACRA.errorReporter.handleException(IllegalStateException("boom"), false)
        // The report activity is started later, so peek polls for it without using up the intent,
        // and nextStartedActivity then takes it.
        AppHost.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CrashReportDialog::class.java.name, intent.component!!.className)

        AppHost.launch(intent)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // findText returns the first text under the dialog's decor view that starts with "Sorry",
        // so this checks the whole message.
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
        // The preview is drawn once before PreviewBitmap is read; with no outline yet, the left
        // neighbour (4, 5) of the black pixel is empty.
        preview.draw(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))
        assertEquals(0, preview.PreviewBitmap.getPixel(4, 5))

        val bar = view.findViewById<SeekBar>(R.id.outlineseek)
        bar.progress = 1
        // The shown count is one more than the bar's progress, so progress 1 reads "2".
        assertEquals("2", view.findViewById<TextView>(R.id.txtnum).text.toString())
        // Moving the bar alone does not redraw: the outline only appears after
        // onStopTrackingTouch.
        assertEquals(0, preview.PreviewBitmap.getPixel(4, 5))
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        // A width of 2 paints green one and two pixels out from (5, 5), keeps the source pixel
        // black, and leaves (2, 5), three pixels out, empty.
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
        // Only the two painted colours, black and red, are counted; the empty pixels are not one
        // of them.
        assertEquals("2", view.findViewById<TextView>(R.id.num_pal).text.toString())
        assertEquals(2, view.findViewById<RecyclerView>(R.id.current_pallete).adapter!!.itemCount)
        assertEquals(2, view.findViewById<RecyclerView>(R.id.swap_palette).adapter!!.itemCount)
    }

    @Test
    fun aDialogOpenWhenTheScreenTurnsClosesAndTheScreenGoesOn() {
        var main = AppFlows.home()
        main.findViewById<View>(R.id.CreateProject).performClick(); AppHost.idle()
        main = AppHost.rotate() as MainActivity
        // The create-project dialog open before rotation is gone afterwards, and creating a
        // project still works on the new screen.
        assertNull(main.supportFragmentManager.findFragmentByTag("fragment_create_project_dialog"))
        AppFlows.create(main, "cat", "16", "16")
        var drawing = AppFlows.ready(AppHost.follow(main) as DrawingActivity)
        // click captures the var drawing, so after each rotation it acts on the new activity, not
        // the destroyed one.
        fun click(vararg ids: Int) = ids.forEach { drawing.findViewById<View>(it).performClick(); AppHost.idle() }
        // Eraser, Shapes and Animation take a first click to select the tool and a second to open
        // its sheet; Pen is the starting tool and needs one click; Export reuses the shapes
        // sheet's tag.
        val opens = listOf<Pair<String, () -> Unit>>(
            "fragment_pencil_settings_dialog" to { click(R.id.Pen) },
            "fragment_eraser_settings_dialog" to { click(R.id.Eraser, R.id.Eraser) },
            "fragment_shapes_settings_dialog" to { click(R.id.Shapes, R.id.Shapes) },
            "fragment_shapes_settings_dialog" to { click(R.id.Export) },
            "fragment_frame_settings_dialog" to { click(R.id.Animation, R.id.settings_animation) },
            "fragment_settings_canvas_dialog" to {
                click(R.id.CanvasOptions)
                AppHost.findInWindows<RecyclerView>(R.id.Options).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            },
            "outline" to { OutLinedToolDialog.newInstance("Outline", drawing.CanvasContent).show(drawing.supportFragmentManager, "outline") },
            "swap" to { SwapPaletteDialog.newInstance("Swap", drawing.CanvasContent).show(drawing.supportFragmentManager, "swap") })
        // Each dialog must be added before the rotation and missing after it; drawing is
        // reassigned each time so that the next open targets the live screen.
        for ((tag, open) in opens) {
            open(); AppHost.idle()
            assertTrue(tag, drawing.supportFragmentManager.findFragmentByTag(tag)!!.isAdded)
            drawing = AppFlows.ready(AppHost.rotate() as DrawingActivity)
            assertNull(tag, drawing.supportFragmentManager.findFragmentByTag(tag))
        }
        // After all the rotations, drawing still paints with the default black pen.
        stroke(drawing, 2 to 2)
        assertEquals(Color.BLACK, AppFlows.pixel(drawing, 2, 2))
    }

    @Test
    fun colourPreviewAppliesSaturationAndAnEmptyPaletteDrawsNothing() {
        val context = RuntimeEnvironment.getApplication()
        // The views are inflated from their layouts with no activity, using the application
        // context.
        val preview = LayoutInflater.from(context).inflate(R.layout.dialog_adjust_color, null)
            .findViewById<AdjustColorPreview>(R.id.adjust_view)
        preview.setPixelArtPreview(Bitmap.createBitmap(intArrayOf(Color.RED), 1, 1, Bitmap.Config.ARGB_8888))
        // With these arguments, the red pixel comes out with equal channels, which is grey.
        preview.applyHSL(0f, 0f, 1f)
        val grey = preview.PreviewBitmap.getPixel(0, 0)
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey))

        val palette = LayoutInflater.from(context).inflate(R.layout.item_palette_chooser, null)
            .findViewById<PaletteDisplayView>(R.id.pal_view)
        // An empty colour array is allowed: the test only needs draw to finish without throwing.
        palette.set_Colors(IntArray(0))
        palette.draw(Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)))
    }

    /**
     * Depth-first search through the view tree; it returns the first TextView whose text starts
     * with "Sorry", or null if none does.
     */
    fun findText(view: android.view.View): String? {
        if (view is TextView && view.text.startsWith("Sorry")) return view.text.toString()
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i))?.let { return it }
        return null
    }
}
