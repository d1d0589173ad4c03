/*
 * Tests the drawing tools on the canvas: pencil and its size sheet, eraser, fill, eye dropper,
 * each shape, and selection with moving and saving. Strokes and taps go through AppFlows in
 * art-pixel coordinates, and results are read with pixel or painted, the set of non-empty pixels.
 * Tool buttons select a tool on the first click and open its sheet on a click while it is active,
 * which draw relies on. Shapes and put-down selections are waited for with AppHost.waitFor, since
 * the draw thread finishes them later.
 */
package com.syritia.mypixslabapp

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.syritia.mypixslabapp.Adapters.PalettesAdapter
import com.syritia.mypixslabapp.Adapters.ProjectsAdapter
import android.widget.SeekBar
import com.syritia.mypixslabapp.AppFlows.pixel
import com.syritia.mypixslabapp.AppFlows.stroke
import com.syritia.mypixslabapp.AppFlows.tap
import com.syritia.mypixslabapp.Dialogs.PencilSettingsDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawingToolsTest {
    @After
    fun closeApp() = AppHost.closeAll()

    @Test
    fun pencilDrawsALineAndItsSheetSetsTheSize() {
        val drawing = AppFlows.newDrawing()
        // The starting pen is black and one pixel wide, so only row 1 from x = 1 to 5 is painted.
        stroke(drawing, 1 to 1, 5 to 1)
        for (x in 1..5) assertEquals(Color.BLACK, pixel(drawing, x, 1))
        assertEquals(0, pixel(drawing, 6, 1))
        assertEquals(0, pixel(drawing, 3, 2))

        val pen = drawing.findViewById<ImageButton>(R.id.Pen)
        pen.performClick(); AppHost.idle()
        val sheet = drawing.supportFragmentManager.findFragmentByTag("fragment_pencil_settings_dialog") as PencilSettingsDialog
        val bar = sheet.dialog!!.findViewById<SeekBar>(R.id.PenSize)
        // Progress 2 gives pencil size 3, which takes effect only once onStopTrackingTouch runs.
        bar.progress = 2
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertEquals(3, drawing.DrawingCanvas.getPencilSize())

        tap(drawing, 10 to 10)
        // Size 3 paints a 3 by 3 square centred on the tap: (9..11, 9..11), and (12, 10) stays
        // empty.
        for (x in 9..11) for (y in 9..11) assertEquals(Color.BLACK, pixel(drawing, x, y))
        assertEquals(0, pixel(drawing, 12, 10))
    }

    @Test
    fun eraserClearsPixels() {
        val drawing = AppFlows.newDrawing()
        stroke(drawing, 1 to 1, 8 to 1)
        drawing.findViewById<ImageButton>(R.id.Eraser).performClick()
        stroke(drawing, 3 to 1, 5 to 1)
        // Erasing from x = 3 to 5 clears those pixels and leaves 1, 2 and 6 to 8 of the black
        // line.
        assertEquals(setOf(1 to 1, 2 to 1, 6 to 1, 7 to 1, 8 to 1), painted(drawing))
    }

    @Test
    fun fillFillsAClosedAreaWithThePenColour() {
        val drawing = AppFlows.newDrawing()
        // The stroke closes a square outline from 2 to 8, and swatch 2 makes the pen red.
        stroke(drawing, 2 to 2, 8 to 2, 8 to 8, 2 to 8, 2 to 2)
        pickSwatch(drawing, 2)
        drawing.findViewById<ImageButton>(R.id.FillFold).performClick()
        tap(drawing, 5 to 5)
        // Fill paints the inside from 3 to 7 red, stops at the black border and leaves the outside
        // empty.
        for (x in 3..7) for (y in 3..7) assertEquals(Color.RED, pixel(drawing, x, y))
        assertEquals(Color.BLACK, pixel(drawing, 2, 5))
        assertEquals(0, pixel(drawing, 10, 10))
    }

    @Test
    fun eyeDropperTakesTheColourUnderTheFinger() {
        val drawing = AppFlows.newDrawing()
        pickSwatch(drawing, 2)
        tap(drawing, 4 to 4)
        // The pen is switched to blue so that the eye dropper must set red itself.
        pickSwatch(drawing, 4)
        assertEquals(Color.BLUE, drawing.DrawingCanvas.getPenColor())

        drawing.findViewById<ImageButton>(R.id.EyeDrop).performClick()
        val pointer = drawing.findViewById<View>(R.id.eye_drop)
        // The pointer view shows while the finger is down, and on release it hides and the pen
        // takes the colour under it.
        AppFlows.touch(drawing, MotionEvent.ACTION_DOWN, 4 to 4)
        assertEquals(View.VISIBLE, pointer.visibility)
        AppFlows.touch(drawing, MotionEvent.ACTION_UP, 4 to 4)
        assertEquals(View.GONE, pointer.visibility)
        assertEquals(Color.RED, drawing.DrawingCanvas.getPenColor())
    }

    @Test
    fun eachShapeDraws() {
        val drawing = AppFlows.newDrawing(size = 32)
        val shapes = drawing.findViewById<ImageButton>(R.id.Shapes)
        // This first click selects the Shapes tool, so the clicks inside draw open its sheet.
        shapes.performClick()

        val line = draw(drawing, shapes, R.id.line, 1 to 1, 7 to 4)
        // From (1, 1) to (7, 4), x changes by 6 and y by 3, so each row gets two pixels.
        assertEquals(setOf(1 to 1, 2 to 1, 3 to 2, 4 to 2, 5 to 3, 6 to 3, 7 to 4), line)
        // The square's side is the drag's length, here sqrt(3² + 3²) truncated to 4.
        assertEquals(ring(10..14, 1..5), draw(drawing, shapes, R.id.square, 10 to 1, 13 to 4))
        // The rectangle's outline uses the drag's corners, 18..24 by 1..6, unlike the square's
        // length-based side.
        assertEquals(ring(18..24, 1..6), draw(drawing, shapes, R.id.rectangle, 18 to 1, 24 to 6))

        val circle = draw(drawing, shapes, R.id.circle, 5 to 15, 8 to 15)
        // The circle is centred at the drag's start (5, 15), with radius 3, the drag's length; its
        // centre stays empty.
        assertTrue(circle.containsAll(listOf(2 to 15, 8 to 15, 5 to 12, 5 to 18)))
        assertTrue(circle.all { it.first in 2..8 && it.second in 12..18 && it != (5 to 15) })

        val ellipse = draw(drawing, shapes, R.id.ellipse, 14 to 12, 24 to 18)
        assertTrue(ellipse.containsAll(listOf(14 to 15, 24 to 15, 19 to 12, 19 to 18)))
        // The ellipse fills the box from (14, 12) to (24, 18) and touches its four side midpoints;
        // its centre (19, 15) stays empty.
        assertTrue(ellipse.all { it.first in 14..24 && it.second in 12..18 && it != (19 to 15) })
    }

    /** Picks [shape] in the shapes sheet, drags it out and returns the pixels it painted. */
    fun draw(drawing: DrawingActivity, shapes: ImageButton, shape: Int, from: Pair<Int, Int>, to: Pair<Int, Int>): Set<Pair<Int, Int>> {
        shapes.performClick(); AppHost.idle()
        val sheet = drawing.supportFragmentManager.findFragmentByTag("fragment_shapes_settings_dialog") as DialogFragment
        sheet.dialog!!.findViewById<View>(shape).performClick()
        // The sheet is dismissed before the drag so that the touches reach the canvas.
        sheet.dismiss(); AppHost.idle()
        val before = painted(drawing)
        stroke(drawing, from, to)
        AppHost.waitFor { painted(drawing).size > before.size }
        // Only new pixels are returned, so a shape pixel landing on one already painted would not
        // be counted.
        return painted(drawing) - before
    }

    fun ring(xs: IntRange, ys: IntRange) =
        xs.flatMap { x -> ys.map { y -> x to y } }.filter { it.first in listOf(xs.first, xs.last) || it.second in listOf(ys.first, ys.last) }.toSet()

    @Test
    fun selectionLiftsAndMovesPixels() {
        val drawing = AppFlows.newDrawing()
        tap(drawing, 3 to 3); tap(drawing, 4 to 5)
        drawing.findViewById<ImageButton>(R.id.Selection).performClick()
        // Dragging a box over both pixels lifts them, and lifted pixels are not counted by
        // painted.
        stroke(drawing, 2 to 2, 6 to 6)
        assertEquals(emptySet<Pair<Int, Int>>(), painted(drawing))
        // Dragging from inside the lift moves it by (+5, +5), so after putting it down (3, 3)
        // lands at (8, 8) and (4, 5) at (9, 10).
        stroke(drawing, 3 to 3, 8 to 8)
        putDown(drawing)
        assertEquals(setOf(8 to 8, 9 to 10), painted(drawing))

        // Dragged up-left, then past the art's bottom edge: the corners are ordered and kept inside.
        stroke(drawing, 10 to 11, 7 to 7)
        assertEquals(emptySet<Pair<Int, Int>>(), painted(drawing))
        stroke(drawing, 8 to 8, 3 to 3)
        putDown(drawing)
        assertEquals(setOf(3 to 3, 4 to 5), painted(drawing))
        // This box covers columns 1 to 5 and rows 4 down to 18, so it lifts (4, 5) but not (3, 3);
        // EndY 15 shows the row was clamped to the 16-pixel canvas.
        stroke(drawing, 1 to 4, 5 to 18)
        assertEquals(setOf(3 to 3), painted(drawing))
        assertEquals(15, drawing.DrawingCanvas.selectionHandler.EndY)
        putDown(drawing)
        // A drag wholly below the art lifts nothing.
        stroke(drawing, 2 to 17, 6 to 19)
        assertFalse(drawing.DrawingCanvas.selectionHandler.IsSelected)
        assertEquals(setOf(3 to 3, 4 to 5), painted(drawing))
    }

    @Test
    fun leavingWithALiftedSelectionSavesItsPixels() {
        val drawing = AppFlows.newDrawing()
        tap(drawing, 3 to 3)
        drawing.findViewById<ImageButton>(R.id.Selection).performClick()
        stroke(drawing, 2 to 2, 4 to 4)
        // The lifted pixel is moved by (+6, +6) and left lifted when the screen is closed; the
        // reopened project has it at (9, 9).
        stroke(drawing, 3 to 3, 9 to 9)
        val home = AppHost.back() as MainActivity
        (home.findViewById<RecyclerView>(R.id.projects).findViewHolderForAdapterPosition(0) as ProjectsAdapter.ViewHolder).itemView.performClick()
        assertEquals(setOf(9 to 9), painted(AppFlows.ready(AppHost.follow(home) as DrawingActivity)))
    }

    /** Taps outside the lifted pixels and waits until the draw thread has put them down. */
    fun putDown(drawing: DrawingActivity) {
        // (0, 15) lies outside every lift made in these tests.
        tap(drawing, 0 to 15)
        AppHost.waitFor { !drawing.DrawingCanvas.selectionHandler.IsSelected }
    }

    fun pickSwatch(drawing: DrawingActivity, position: Int) {
        val palette = drawing.findViewById<RecyclerView>(R.id.PaletteView)
        (palette.findViewHolderForAdapterPosition(position) as PalettesAdapter.ColorViewHolder).pal_view.performClick()
        AppHost.idle()
    }
}
