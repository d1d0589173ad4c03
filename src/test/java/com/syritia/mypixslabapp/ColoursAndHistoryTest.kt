/*
 * Tests pen colour choice, the palette list's select, add, remove and change actions, undo and
 * redo with their counters, and saving when the drawing screen is left. Colour dialogs are found
 * by fragment tag and answered through answerChooser, which sets the chooser's four bars before
 * pressing a button. Palette rows come from the PaletteView list by adapter position: colour
 * swatches first, then one add row.
 */
package com.syritia.mypixslabapp

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.syritia.mypixslabapp.Adapters.PalettesAdapter
import com.syritia.mypixslabapp.Adapters.ProjectsAdapter
import com.syritia.mypixslabapp.AppFlows.pixel
import com.syritia.mypixslabapp.AppFlows.stroke
import net.mm2d.color.chooser.ColorChooserDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ColoursAndHistoryTest {
    @After
    fun closeApp() = AppHost.closeAll()

    @Test
    fun colourChooserSetsThePenColourAndCancelKeepsIt() {
        val drawing = AppFlows.newDrawing()
        val button = drawing.findViewById<ImageButton>(R.id.ColorPicker)
        button.performClick(); AppHost.idle()
        // The pen colour becomes the chooser's colour only through the positive button, and a
        // stroke then paints with it.
        answerChooser(drawing, "COLOR_PICKER", 0xFF, 0x20, 0x80, 0x40, DialogInterface.BUTTON_POSITIVE)
        assertEquals(Color.rgb(0x20, 0x80, 0x40), drawing.DrawingCanvas.getPenColor())
        stroke(drawing, 2 to 2)
        assertEquals(Color.rgb(0x20, 0x80, 0x40), pixel(drawing, 2, 2))

        button.performClick(); AppHost.idle()
        // The negative button discards the red picked here, so the earlier colour stays.
        answerChooser(drawing, "COLOR_PICKER", 0xFF, 0xFF, 0, 0, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(Color.rgb(0x20, 0x80, 0x40), drawing.DrawingCanvas.getPenColor())
    }

    @Test
    fun paletteSwatchesSelectAddRemoveAndChangeColour() {
        val drawing = AppFlows.newDrawing()
        val palette = drawing.CanvasContent.Palette
        val basic = listOf(Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN)
        // A new drawing starts with these eight basic colours in this order, which the positions
        // below rely on.
        assertEquals(basic, palette)

        swatch(drawing, 2).pal_view.performClick(); AppHost.idle()
        assertEquals(Color.RED, drawing.DrawingCanvas.getPenColor())
        // Tapping swatch 2, red, sets both the pen colour and the selected index.
        assertEquals(2, drawing.CanvasContent.SelectedColorInPalette)

        drawing.findViewById<ImageButton>(R.id.ColorPicker).performClick(); AppHost.idle()
        answerChooser(drawing, "COLOR_PICKER", 0xFF, 0x12, 0x34, 0x56, DialogInterface.BUTTON_POSITIVE)
        var inserted = -1
        // The observer is registered after the colour is picked but before the add, so it records
        // only the insertion made by the add row.
        drawing.PaletteAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted = positionStart }
        })
        // The add row sits at position palette.size, right after the last colour.
        val add = list(drawing).findViewHolderForAdapterPosition(palette.size) as PalettesAdapter.LastViewHolder
        add.add_view.performClick(); AppHost.idle()
        assertEquals(basic + Color.rgb(0x12, 0x34, 0x56), palette)
        // The new colour is inserted at index 8, the end of the list, and the add row moves to
        // position 9.
        assertEquals(basic.size, inserted)
        assertEquals(Color.rgb(0x12, 0x34, 0x56), swatch(drawing, basic.size).pal_view.backgroundTintList!!.defaultColor)
        assertTrue(list(drawing).findViewHolderForAdapterPosition(basic.size + 1) is PalettesAdapter.LastViewHolder)

        val black = swatch(drawing, 0)
        black.pal_view.performLongClick()
        // Removing black at index 0 shifts every colour down one, which is why the next swatch
        // fetched at 0 is white.
        AppHost.pick(black.popupMenu, R.id.remove)
        assertEquals(basic.drop(1) + Color.rgb(0x12, 0x34, 0x56), palette)

        val white = swatch(drawing, 0)
        white.pal_view.performLongClick()
        AppHost.pick(white.popupMenu, R.id.change)
        // Change uses the COLOR_CHANGER chooser and replaces the entry in place at the same index.
        answerChooser(drawing, "COLOR_CHANGER", 0xFF, 0x99, 0x99, 0x00, DialogInterface.BUTTON_POSITIVE)
        assertEquals(Color.rgb(0x99, 0x99, 0x00), palette[0])
    }

    @Test
    fun undoAndRedoRestoreThePixelsAndTheCounters() {
        val drawing = AppFlows.newDrawing()
        val undoSize = drawing.findViewById<TextView>(R.id.undo_size)
        val redoSize = drawing.findViewById<TextView>(R.id.redo_size)
        stroke(drawing, 1 to 1, 3 to 1)
        stroke(drawing, 1 to 5, 3 to 5)
        // Each stroke counts as one undo step, whatever number of pixels it paints.
        assertEquals("2", undoSize.text.toString())

        drawing.findViewById<LinearLayout>(R.id.undo).performClick()
        // Undo removes only the later stroke at row 5; row 1 stays black.
        assertEquals(0, pixel(drawing, 2, 5))
        assertEquals(Color.BLACK, pixel(drawing, 2, 1))
        // Undo moves the step onto the redo count, and redo moves it back, leaving the redo count
        // at 0.
        assertEquals("1" to "1", undoSize.text.toString() to redoSize.text.toString())

        drawing.findViewById<LinearLayout>(R.id.redo).performClick()
        assertEquals(Color.BLACK, pixel(drawing, 2, 5))
        assertEquals("2" to "0", undoSize.text.toString() to redoSize.text.toString())
    }

    @Test
    fun leavingTheScreenSavesTheProject() {
        val drawing = AppFlows.newDrawing()
        stroke(drawing, 4 to 4, 9 to 4)
        // Going back to the home screen must save the project without any explicit save.
        val home = AppHost.back() as MainActivity
        val list = home.findViewById<RecyclerView>(R.id.projects)
        val row = list.findViewHolderForAdapterPosition(0) as ProjectsAdapter.ViewHolder
        val shown = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        // The row's preview is drawn once into a throwaway bitmap before its PreviewBitmap is
        // read.
        row.project_preview.draw(Canvas(shown))
        // (6, 4) lies inside the stroke from (4, 4) to (9, 4), so the preview shows the saved
        // pixels.
        assertEquals(Color.BLACK, row.project_preview.PreviewBitmap.getPixel(6, 4))

        row.itemView.performClick()
        val again = AppFlows.ready(AppHost.follow(home) as DrawingActivity)
        for (x in 4..9) assertEquals(Color.BLACK, pixel(again, x, 4))
        // The reopened project holds the stroke and nothing on the row below it.
        assertEquals(0, pixel(again, 4, 5))
    }

    fun list(drawing: DrawingActivity) = drawing.findViewById<RecyclerView>(R.id.PaletteView)

    fun swatch(drawing: DrawingActivity, position: Int) =
        list(drawing).findViewHolderForAdapterPosition(position) as PalettesAdapter.ColorViewHolder

    /** Sets the colour chooser's four bars and presses [button]. */
    fun answerChooser(drawing: DrawingActivity, key: String, a: Int, r: Int, g: Int, b: Int, button: Int) {
        val chooser = drawing.supportFragmentManager.findFragmentByTag(key) as ColorChooserDialog.ChooserDialog
        // The bars take alpha, red, green and blue in that order; if there are fewer bars, zip
        // drops the extra values.
        for ((bar, value) in chooser.bars.zip(listOf(a, r, g, b))) bar.progress = value
        (chooser.dialog as AlertDialog).getButton(button).performClick()
        AppHost.idle()
    }
}
