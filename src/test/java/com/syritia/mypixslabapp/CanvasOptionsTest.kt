/*
 * Tests the drawing screen's canvas options popup, the export sheet and the home screen's export
 * under Robolectric with native graphics. Covered are canvas settings, mirrored strokes, tiles,
 * palette extraction, project details and the image files written by export. Each test builds its
 * screen through AppFlows and acts on real views with performClick. Results are read back from
 * ActivitySettings, CanvasContent, screen colours via onScreen, or files decoded from the public
 * Pictures folder. The helpers option, answer and exportFrom find the popup list and dialogs by
 * fixed fragment tags and list positions, so these must match the app's own. JUnit runs closeApp
 * after each test, whether it passed or failed.
 */
package com.syritia.mypixslabapp

import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.syritia.mypixslabapp.Adapters.ProjectsAdapter
import com.syritia.mypixslabapp.AppFlows.onScreen
import com.syritia.mypixslabapp.AppFlows.onScreenPoint
import com.syritia.mypixslabapp.AppFlows.stroke
import com.syritia.mypixslabapp.Dialogs.CanvasSettingsDialog
import com.syritia.mypixslabapp.Dialogs.ExportPixelArtDialog
import com.syritia.mypixslabapp.Models.DrawingActivityModel
import net.mm2d.color.chooser.ColorChooserDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The fixed 360 by 640 dp screen keeps the layout the same on every run, and the on-screen colour
 * checks below depend on that layout.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class CanvasOptionsTest {
    @After
    fun closeApp() = AppHost.closeAll()

    @Test
    fun canvasSettingsChangeWhatTheCanvasDrawsAndAreSaved() {
        val drawing = AppFlows.newDrawing()
        // Position 0 of the canvas options list opens the canvas settings dialog, which is then
        // found by its fragment tag.
        option(drawing, 0)
        val dialog = drawing.supportFragmentManager.findFragmentByTag("fragment_settings_canvas_dialog") as CanvasSettingsDialog
        val view = dialog.requireView()
        // performClick toggles the box, and the asserts below expect grid and next-onion to end up
        // on.
        view.findViewById<CheckBox>(R.id.addgrid).performClick()
        view.findViewById<Button>(R.id.solid_color_chooser).performClick(); AppHost.idle()
        val chooser = drawing.supportFragmentManager.findFragmentByTag("COLOR_CANVAS") as ColorChooserDialog.ChooserDialog
        // The bars are zipped in alpha, red, green, blue order, so this picks opaque 0x1080F0, the
        // same colour built as solid below; zip stops at the shorter list if there are fewer bars.
        for ((bar, value) in chooser.bars.zip(listOf(0xFF, 0x10, 0x80, 0xF0))) bar.progress = value
        (chooser.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); AppHost.idle()
        // Confirming a colour in the chooser must also move the dialog's background choice to the
        // solid radio button.
        assertTrue(view.findViewById<RadioButton>(R.id.soldc).isChecked)
        view.findViewById<CheckBox>(R.id.nexton).performClick()
        // Nothing is checked before save, so these asserts cover the values the dialog applies on
        // saving, not the live checkbox states.
        view.findViewById<Button>(R.id.save).performClick(); AppHost.idle()

        val solid = Color.rgb(0x10, 0x80, 0xF0)
        val settings = drawing.ActivitySettings
        // Choosing a solid background must also clear the transparent flag; both are checked so
        // that a stale transparent flag fails the test.
        assertTrue(settings.IsGridActive && settings.IsBackgroundSolid && !settings.IsBackgroundTransparent)
        assertTrue(settings.IsNextOnionFrameActive)
        assertEquals(solid, settings.SolidBackground)
        // The middle of art pixel (3, 3) shows the background; its left edge carries a grid line.
        AppHost.waitFor { onScreen(drawing, 3.5f, 3.5f) == solid }
        // The grid probe at x = 3 passes if any of the values -1, 0 and 1, given as onScreen's
        // third argument, shows blue under 0x80; the 0xF0-blue background alone can never pass it.
        AppHost.waitFor { (-1..1).any { Color.blue(onScreen(drawing, 3f, 3.5f, it)) < 0x80 } }

        // Going back and reopening "cat" from the home list gives a fresh activity, so these
        // asserts prove the settings were stored with the project.
        AppHost.back()
        val again = AppFlows.ready(openProject("cat"))
        assertTrue(again.ActivitySettings.IsGridActive && again.ActivitySettings.IsBackgroundSolid)
        assertEquals(solid, again.ActivitySettings.SolidBackground)
        assertTrue(again.ActivitySettings.IsNextOnionFrameActive)
    }

    @Test
    fun gridLinesFollowThePixelsOfATallCanvas() {
        val main = AppFlows.home()
        // This canvas has unequal sides, which the grid check below relies on.
        AppFlows.create(main, "tall", "4", "32")
        val drawing = AppFlows.ready(AppHost.follow(main) as DrawingActivity)
        // The flag is set directly, without the dialog, and the check waits until the screen shows
        // the grid.
        drawing.ActivitySettings.IsGridActive = true
        AppHost.waitFor { (-1..1).any { Color.red(onScreen(drawing, 2f, 5.5f, it)) < 0x80 } }
        // Red is low at the pixel edge x = 2 but above 0x80 at the centre x = 2.5, so the line
        // must sit on the edge and not cross the pixel.
        assertTrue(Color.red(onScreen(drawing, 2.5f, 5.5f)) > 0x80)
    }

    @Test
    fun mirrorDrawsEachStrokeMirroredInEachMode() {
        val drawing = AppFlows.newDrawing()
        option(drawing, 1)
        val panel = drawing.findViewById<View>(R.id.mirror_mode_container)
        assertEquals(View.VISIBLE, panel.visibility)
        // The mirror starts in the mode that reflects rows: on the 16-pixel canvas, row 3 maps to
        // 15 - 3 = 12.
        stroke(drawing, 2 to 3)
        assertEquals(setOf(2 to 3, 2 to 12), painted(drawing))

        drawing.findViewById<ImageButton>(R.id.hor_mirror).performClick()
        stroke(drawing, 1 to 1)
        // hor_mirror reflects columns instead: column 1 maps to 15 - 1 = 14, and the earlier
        // pixels stay.
        assertEquals(setOf(2 to 3, 2 to 12, 1 to 1, 14 to 1), painted(drawing))

        drawing.findViewById<ImageButton>(R.id.both_mirror).performClick()
        stroke(drawing, 5 to 6)
        // both_mirror paints all four reflections of (5, 6): (10, 6), (5, 9) and (10, 9);
        // containsAll is used, so extra pixels would still pass.
        assertTrue(painted(drawing).containsAll(listOf(5 to 6, 10 to 6, 5 to 9, 10 to 9)))

        drawing.findViewById<ImageButton>(R.id.close_mirror).performClick()
        assertEquals(View.GONE, panel.visibility)
        // After close_mirror, a stroke adds exactly its own pixel and nothing else.
        val before = painted(drawing)
        stroke(drawing, 7 to 0)
        assertEquals(before + (7 to 0), painted(drawing))
    }

    @Test
    fun tilesToggleTheCopiesAroundTheCanvas() {
        val drawing = AppFlows.newDrawing()
        // The pixel goes in the bottom-right corner so that its tiled copy lands right next to the
        // canvas edge.
        stroke(drawing, 15 to 15)
        option(drawing, 2)
        assertTrue(drawing.ActivitySettings.IsTilesActive)
        // The copy left of the canvas, or above it, shows art pixel (15, 15) at (-1, 15) or (15, -1).
        val copy = if (onScreenPoint(drawing, -0.5f, 15.5f).first >= 0) -0.5f to 15.5f else 15.5f to -0.5f
        // Black at the copy shows that tiles are drawn; the second option(2) toggles them off, and
        // the copy must then lose its black.
        AppHost.waitFor { onScreen(drawing, copy.first, copy.second) == Color.BLACK }
        option(drawing, 2)
        assertFalse(drawing.ActivitySettings.IsTilesActive)
        AppHost.waitFor { onScreen(drawing, copy.first, copy.second) != Color.BLACK }
    }

    @Test
    fun getPaletteAsksThenTakesTheFramesColours() {
        val drawing = AppFlows.newDrawing()
        stroke(drawing, 1 to 1)
        drawing.DrawingCanvas.ChangePenColor(Color.RED)
        stroke(drawing, 2 to 2)
        // A copy is taken because CanvasContent.Palette is the live list the app changes in place.
        val before = ArrayList(drawing.CanvasContent.Palette)

        option(drawing, 3)
        // Cancelling the GETPALETTE question must leave the palette exactly as before.
        answer(drawing, "GETPALETTE", DialogInterface.BUTTON_NEGATIVE)
        assertEquals(before, drawing.CanvasContent.Palette)

        option(drawing, 3)
        answer(drawing, "GETPALETTE", DialogInterface.BUTTON_POSITIVE)
        // Accepting replaces the palette with the frame's colours: 0, the fully transparent empty
        // pixels, plus black and red.
        assertEquals(setOf(0, Color.BLACK, Color.RED), drawing.CanvasContent.Palette.toSet())
        // The palette list shows one trailing add item after the colours, hence the minus one.
        assertEquals(3, drawing.findViewById<RecyclerView>(R.id.PaletteView).adapter!!.itemCount - 1)
    }

    @Test
    fun projectDetailsShowNameSizeFramesAndColours() {
        val drawing = AppFlows.newDrawing("dog", 8)
        stroke(drawing, 1 to 1)
        option(drawing, 4)
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(message, message.contains("Project Name : dog"))
        assertTrue(message, message.contains("Project Size : 8x8"))
        assertTrue(message, message.contains("Project Frames : 1"))
        // Two colours are the empty pixels and the black stroke, while the palette still holds its
        // eight starting swatches.
        assertTrue(message, message.contains("Project Colors : 2"))
        assertTrue(message, message.contains("Project Palette : 8"))
    }

    @Test
    fun exportWritesAScaledPngOrAJpegOnTheBackground() {
        val drawing = AppFlows.newDrawing()
        // The stroke paints art pixels (1, 1) to (3, 1) on the 16-pixel canvas.
        stroke(drawing, 1 to 1, 3 to 1)
        drawing.findViewById<ImageButton>(R.id.Export).performClick(); AppHost.idle()
        // PNG at x4 turns the 16-pixel art into a 64 by 64 file named after the project, "cat".
        exportFrom(drawing, R.id.png, R.id.x4)
        val png = decode(File(pictures(), "cat.png"))
        assertEquals(64 to 64, png.width to png.height)
        for (x in 0 until 64) for (y in 0 until 64) {
            // Each art pixel becomes a 4 by 4 block, so image pixel (13, 6) maps to art (3, 1) and
            // is black; every other pixel must be exactly 0, fully transparent.
            val art = if (y / 4 == 1 && x / 4 in 1..3) Color.BLACK else 0
            assertEquals(art, png.getPixel(x, y))
        }

        drawing.findViewById<ImageButton>(R.id.Export).performClick(); AppHost.idle()
        // JPEG has no alpha and is lossy, so the empty area is checked as near white and the
        // stroke as near black, using thresholds instead of exact values.
        exportFrom(drawing, R.id.jpeg, R.id.x1)
        val jpeg = decode(File(pictures(), "cat.jpg"))
        assertEquals(16, jpeg.width)
        assertTrue(Color.red(jpeg.getPixel(10, 10)) > 240 && Color.blue(jpeg.getPixel(10, 10)) > 240)
        assertTrue(Color.red(jpeg.getPixel(2, 1)) < 20)
    }

    @Test
    fun exportFromTheHomeScreen() {
        val drawing = AppFlows.newDrawing()
        stroke(drawing, 1 to 1)
        val home = AppHost.back() as MainActivity
        AppHost.idle()
        val row = home.findViewById<RecyclerView>(R.id.projects).findViewHolderForAdapterPosition(0) as ProjectsAdapter.ViewHolder
        // The project row's popup menu holds its own export entry, which opens the same export
        // sheet from the home screen.
        AppHost.pick(row.popupMenu, R.id.export)
        exportFrom(home, R.id.png, R.id.x2)
        val png = decode(File(pictures(), "cat.png"))
        assertEquals(32, png.width)
        // At x2, image pixel (3, 3) is art (1, 1), the stroke, and (5, 3) is art (2, 1), which was
        // left empty.
        assertEquals(Color.BLACK, png.getPixel(3, 3))
        assertEquals(0, png.getPixel(5, 3))
    }

    /**
     * The whole file is read into memory and decoded from bytes; a file that does not exist throws
     * before decoding.
     */
    fun decode(file: File) = file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    /**
     * Export writes into the app's folder under the public Pictures directory, so reruns find
     * files by the same names.
     */
    fun pictures() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), DrawingActivityModel.AppFolderName)

    fun exportFrom(activity: androidx.fragment.app.FragmentActivity, format: Int, scale: Int) {
        // The export sheet uses the tag "fragment_shapes_settings_dialog", the same tag as the
        // shapes sheet.
        val sheet = activity.supportFragmentManager.findFragmentByTag("fragment_shapes_settings_dialog") as ExportPixelArtDialog
        val dialog = sheet.dialog!!
        dialog.findViewById<RadioButton>(format).performClick()
        dialog.findViewById<RadioButton>(scale).performClick()
        dialog.findViewById<Button>(R.id.export).performClick()
        AppHost.idle()
    }

    fun openProject(name: String): DrawingActivity {
        // The newest controller must be the home screen; the cast throws otherwise.
        val home = AppHost.controllers.last().get() as MainActivity
        AppHost.idle()
        val list = home.findViewById<RecyclerView>(R.id.projects)
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) as ProjectsAdapter.ViewHolder }
            .first { it.project_title.text.toString() == name }.itemView.performClick()
        return AppHost.follow(home) as DrawingActivity
    }

    /** Opens the canvas options popup and taps its option at [position]. */
    fun option(drawing: DrawingActivity, position: Int) {
        drawing.findViewById<ImageButton>(R.id.CanvasOptions).performClick(); AppHost.idle()
        // The options popup shows in its own window, so its list is searched across windows rather
        // than in the activity's layout.
        val options = AppHost.findInWindows<RecyclerView>(R.id.Options)
        // The list has no view holder until it has been laid out, and the !! then throws.
        options.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppHost.idle()
    }

    fun answer(drawing: DrawingActivity, tag: String, button: Int) {
        // The fragment under the tag must hold an AlertDialog, so that its button can be fetched
        // by the DialogInterface constant.
        val dialog = drawing.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        (dialog.dialog as AlertDialog).getButton(button).performClick()
        AppHost.idle()
    }
}
