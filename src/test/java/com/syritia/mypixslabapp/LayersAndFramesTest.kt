/*
 * Robolectric tests of the drawing screen's layers popup, layer options menu, frames strip with
 * its settings dialog, and animation playback. Each test starts from AppFlows.newDrawing, draws
 * with stroke, acts through views, and checks the model those views edit: the clip's frames, their
 * layers and the layers' bitmaps. Helpers call AppHost.idle before they fetch view holders. drag
 * sends a full touch gesture to a RecyclerView to reorder its rows, and openFrameSettings opens
 * the animation panel first when it is hidden.
 */
package com.syritia.mypixslabapp

import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syritia.mypixslabapp.Adapters.FramesAdapter
import com.syritia.mypixslabapp.Adapters.LayersAdapter
import com.syritia.mypixslabapp.AppFlows.onScreen
import com.syritia.mypixslabapp.AppFlows.stroke
import com.syritia.mypixslabapp.Dialogs.FrameSettingsDialog
import com.syritia.mypixslabapp.Libs.MeterNumberPicker.MeterView
import com.syritia.mypixslabapp.Views.AnimationTrackView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LayersAndFramesTest {
    @After
    fun closeApp() = AppHost.closeAll()

    @Test
    fun layersPopupAddsSelectsHidesSetsOpacityAndReorders() {
        val drawing = AppFlows.newDrawing()
        // The later checks read a stroke at (1, 1) as a black pixel on the selected layer.
        stroke(drawing, 1 to 1)
        drawing.findViewById<ImageButton>(R.id.Layers).performClick(); AppHost.idle()
        // The root view of the layer list is the popup's root, where the popup's other buttons are
        // looked up.
        val popup = drawing.LayerRecyclerView.rootView
        val frame = drawing.CanvasContent.getSelectedClip().getSelectedFrame()
        val first = frame.getLayer(0)

        popup.findViewById<Button>(R.id.new_layer).performClick(); AppHost.idle()
        popup.findViewById<Button>(R.id.new_layer).performClick(); AppHost.idle()
        assertEquals(3, frame.getLayersSize())
        // Each new layer is added on top and selected, so after two adds there are three layers
        // and index 2 is selected.
        assertEquals(2, frame.SelectedLayer)
        stroke(drawing, 2 to 2)
        assertEquals(Color.BLACK, frame.getLayer(2).getBitmap().getPixel(2, 2))

        layerRow(drawing, 0).itemView.performClick(); AppHost.idle()
        assertEquals(0, frame.SelectedLayer)
        stroke(drawing, 3 to 3)
        assertEquals(Color.BLACK, first.getBitmap().getPixel(3, 3))

        val notice = drawing.findViewById<TextView>(R.id.txt_notification)
        // Hiding layer 0 shows the notice, and its pixel (1, 1) drops out of the composed frame
        // while layer 2's (2, 2) still shows.
        layerRow(drawing, 0).HideLayer.performClick(); AppHost.idle()
        assertTrue(first.IsHide)
        assertEquals(View.VISIBLE, notice.visibility)
        assertEquals(0, frame.ReDrawFrame().getPixel(1, 1))
        assertEquals(Color.BLACK, frame.ReDrawFrame().getPixel(2, 2))
        layerRow(drawing, 0).HideLayer.performClick(); AppHost.idle()
        assertEquals(View.GONE, notice.visibility)

        // 50 on the bar gives 127, which is 255 * 50 / 100 with the fraction dropped.
        layerRow(drawing, 0).OpacityProgress.progress = 50
        assertEquals(127, first.Opacity)
        // Opacity is applied when the frame is composed: the alpha at (1, 1) is 127.
        assertEquals(127, Color.alpha(frame.ReDrawFrame().getPixel(1, 1)))

        // Dragging the first row's handle past the third row moves that layer to index 2, and the
        // selection follows it.
        drag(drawing.LayerRecyclerView, layerRow(drawing, 0).DragLayer, layerRow(drawing, 2).itemView)
        assertTrue(frame.getLayer(2) === first)
        assertEquals(2, frame.SelectedLayer)
        // Binding the moved rows sets their bars but changes no layer's opacity.
        assertEquals(listOf(255, 255, 127), frame.getAllLayers().map { it.Opacity })
        // A handle pressed and let go without a move selects its own row, not the last drop target.
        drag(drawing.LayerRecyclerView, layerRow(drawing, 0).DragLayer, layerRow(drawing, 0).itemView)
        assertEquals(0, frame.SelectedLayer)
    }

    @Test
    fun layerOptionsDuplicateMergeDownAndRemove() {
        val drawing = AppFlows.newDrawing()
        stroke(drawing, 1 to 1)
        drawing.findViewById<ImageButton>(R.id.Layers).performClick(); AppHost.idle()
        val popup = drawing.LayerRecyclerView.rootView
        val frame = drawing.CanvasContent.getSelectedClip().getSelectedFrame()
        // The options popup is fetched once and picked from several times.
        val options = AppHost.popupMenuOf(popup.findViewById<ImageButton>(R.id.Layers_Options))

        AppHost.pick(options, R.id.duplicate)
        // Duplicate adds a copy above the selected layer, and the copy keeps the (1, 1) pixel.
        assertEquals(2, frame.getLayersSize())
        assertEquals(2, drawing.LayerRecyclerView.adapter!!.itemCount)
        assertEquals(Color.BLACK, frame.getLayer(1).getBitmap().getPixel(1, 1))

        popup.findViewById<Button>(R.id.new_layer).performClick(); AppHost.idle()
        stroke(drawing, 5 to 5)
        // Merge down folds the top layer, which holds (5, 5), into the one below: two layers
        // remain, index 1 is selected and holds both pixels.
        AppHost.pick(options, R.id.mergedown)
        assertEquals(2, frame.getLayersSize())
        assertEquals(1, frame.SelectedLayer)
        assertEquals(Color.BLACK, frame.getLayer(1).getBitmap().getPixel(5, 5))
        assertEquals(Color.BLACK, frame.getLayer(1).getBitmap().getPixel(1, 1))

        AppHost.pick(options, R.id.remove)
        assertEquals(1, frame.getLayersSize())
        // Removing the merged layer takes (5, 5) out of the composed frame.
        assertEquals(0, frame.ReDrawFrame().getPixel(5, 5))
        AppHost.pick(options, R.id.remove)
        // The last layer cannot be removed; the count stays 1.
        assertEquals(1, frame.getLayersSize())
    }

    @Test
    fun framesStripAddsSelectsReordersAndItsSettingsDialogWorks() {
        val drawing = AppFlows.newDrawing()
        val clip = drawing.CanvasContent.getSelectedClip()
        stroke(drawing, 1 to 1)
        // Held by reference so it can be found again after the frames are reordered.
        val firstFrame = clip.getFrame(0)
        // The new frame is selected and empty, so (1, 1) is blank there.
        addFrame(drawing)
        assertEquals(2, clip.getFramesCount())
        assertEquals(1, clip.SelectedFrame)
        stroke(drawing, 2 to 2)
        assertEquals(0, clip.getSelectedFrame().getLayer(0).getBitmap().getPixel(1, 1))

        frameTile(drawing, 0).itemView.performClick(); AppHost.idle()
        assertEquals(0, clip.SelectedFrame)
        assertEquals(Color.BLACK, AppFlows.pixel(drawing, 1, 1))
        // The next frame's (2, 2) shows faintly on this one only while its onion skin is on.
        drawing.ActivitySettings.IsNextOnionFrameActive = true
        // waitFor polls until the shown colour at 2.5, 2.5 differs from a blank spot at 4.5, 2.5,
        // and below until they match again.
        AppHost.waitFor { onScreen(drawing, 2.5f, 2.5f) != onScreen(drawing, 4.5f, 2.5f) }
        drawing.ActivitySettings.IsNextOnionFrameActive = false
        AppHost.waitFor { onScreen(drawing, 2.5f, 2.5f) == onScreen(drawing, 4.5f, 2.5f) }

        val strip = drawing.findViewById<RecyclerView>(R.id.FramesList)
        // Frames reorder like layers: the first tile dragged past the second moves firstFrame to
        // index 1, and the selection follows it.
        drag(strip, frameTile(drawing, 0).frame_dragger, frameTile(drawing, 1).itemView)
        assertTrue(clip.getFrame(1) === firstFrame)
        assertEquals(1, clip.SelectedFrame)
        drag(strip, frameTile(drawing, 0).frame_dragger, frameTile(drawing, 0).itemView)
        assertEquals(0, clip.SelectedFrame)
        // Selects tile 1, which now holds firstFrame, so the edits below go to it.
        frameTile(drawing, 1).itemView.performClick(); AppHost.idle()

        drawing.findViewById<ImageButton>(R.id.Layers).performClick(); AppHost.idle()
        // Adds a second layer to firstFrame; the stroke after saving must land on that layer, so
        // saving the settings keeps the selected layer.
        drawing.LayerRecyclerView.rootView.findViewById<Button>(R.id.new_layer).performClick(); AppHost.idle()
        val dialog = openFrameSettings(drawing)
        // The meter value 250 becomes a duration of 0.25, shown on the tile as "0.25s".
        dialog.requireView().findViewById<MeterView>(R.id.frame_time).setValue(250)
        dialog.requireView().findViewById<Button>(R.id.save).performClick(); AppHost.idle()
        assertEquals(0.25, firstFrame.FrameDuration, 0.0)
        assertEquals("0.25s", frameTile(drawing, 1).frame_preview.DurationText)
        stroke(drawing, 6 to 6)
        assertEquals(Color.BLACK, firstFrame.getLayer(1).getBitmap().getPixel(6, 6))

        openFrameSettings(drawing).requireView().findViewById<Button>(R.id.duplicate).performClick(); AppHost.idle()
        assertEquals(3, clip.getFramesCount())
        // The strip has one more item than there are frames: the last tile, which addFrame clicks
        // to add a frame.
        assertEquals(4, strip.adapter!!.itemCount)
        assertEquals(0.25, clip.getFrame(2).FrameDuration, 0.0)
        // The duplicate is a new frame at index 2, and both copies keep the 0.25 duration.
        assertEquals(0.25, clip.getFrame(1).FrameDuration, 0.0)

        openFrameSettings(drawing).requireView().findViewById<Button>(R.id.delete).performClick(); AppHost.idle()
        openFrameSettings(drawing).requireView().findViewById<Button>(R.id.delete).performClick(); AppHost.idle()
        assertEquals(1, clip.getFramesCount())
        val last = openFrameSettings(drawing)
        // With one frame left, delete is refused and the dialog stays open.
        last.requireView().findViewById<Button>(R.id.delete).performClick(); AppHost.idle()
        assertEquals(1, clip.getFramesCount())
        assertTrue(last.isVisible)
    }

    @Test
    fun animationPlaysThroughTheFramesAndStops() {
        val drawing = AppFlows.newDrawing()
        addFrame(drawing); addFrame(drawing)
        drawing.findViewById<ImageButton>(R.id.Animation).performClick(); AppHost.idle()
        assertEquals(View.VISIBLE, drawing.findViewById<View>(R.id.AnimationContainer).visibility)

        val track = drawing.findViewById<AnimationTrackView>(R.id.AnimationTrack)
        val play = drawing.findViewById<ImageButton>(R.id.play_animation)
        play.performClick(); AppHost.idle()
        val shown = HashSet<Int>()
        // Records FramesIndex while the track plays until three distinct indices are seen, that
        // is, every frame has been shown.
        AppHost.waitFor { if (track.IsPlaying) shown.add(track.FramesIndex); shown.size == 3 }
        assertEquals(3, track.FramesSize)

        play.performClick(); AppHost.idle()
        assertFalse(track.IsPlaying)
        // Stopping returns the canvas to mode 0.
        assertEquals(0, drawing.DrawingCanvas.CanvasMode)
    }

    fun layerRow(drawing: DrawingActivity, position: Int): LayersAdapter.ViewHolder {
        AppHost.idle()
        // A position with no laid-out holder gives null and fails the cast.
        return drawing.LayerRecyclerView.findViewHolderForAdapterPosition(position) as LayersAdapter.ViewHolder
    }

    fun frameTile(drawing: DrawingActivity, position: Int): FramesAdapter.FrameViewHolder {
        AppHost.idle()
        return drawing.findViewById<RecyclerView>(R.id.FramesList).findViewHolderForAdapterPosition(position) as FramesAdapter.FrameViewHolder
    }

    fun addFrame(drawing: DrawingActivity) {
        val strip = drawing.findViewById<RecyclerView>(R.id.FramesList)
        AppHost.idle()
        // The strip's last item is the add tile; clicking it adds a frame and selects it.
        strip.findViewHolderForAdapterPosition(strip.adapter!!.itemCount - 1)!!.itemView.performClick()
        AppHost.idle()
    }

    fun openFrameSettings(drawing: DrawingActivity): FrameSettingsDialog {
        if (drawing.findViewById<View>(R.id.AnimationContainer).visibility != View.VISIBLE)
            drawing.findViewById<ImageButton>(R.id.Animation).performClick()
        // The settings button sits in the animation container, which is opened first when hidden;
        // the dialog is then found by its tag.
        drawing.findViewById<ImageButton>(R.id.settings_animation).performClick(); AppHost.idle()
        return drawing.supportFragmentManager.findFragmentByTag("fragment_frame_settings_dialog") as FrameSettingsDialog
    }

    /** Presses [handle] and drags its row past [target], as far again as half a row, then lets go. */
    fun drag(list: RecyclerView, handle: View, target: View) {
        val start = centreIn(list, handle)
        val row = centreIn(list, list.findContainingItemView(handle)!!)
        val place = centreIn(list, target)
        // The handle moves 1.5 times the distance between the two row centres: with the handle at
        // y 50, its row centred at y 50 and the target's row at y 150, the gesture ends at y 200.
        val end = floatArrayOf(start[0] + (place[0] - row[0]) * 1.5f, start[1] + (place[1] - row[1]) * 1.5f)
        val time = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, y: Float) {
            // Every event shares the same down time, so together they form one gesture.
            val event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0)
            list.dispatchTouchEvent(event)
            event.recycle()
            AppHost.idle()
        }
        send(MotionEvent.ACTION_DOWN, start[0], start[1])
        // Ten equal steps, so the list sees a gradual move rather than a jump.
        for (step in 1..10) send(MotionEvent.ACTION_MOVE,
            start[0] + (end[0] - start[0]) * step / 10, start[1] + (end[1] - start[1]) * step / 10)
        send(MotionEvent.ACTION_UP, end[0], end[1])
        // Lets the main looper run for a second after the drop so pending posts and animations
        // finish before the test checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Returns the centre of view in the list's own coordinates, measured from both views' window
     * locations, which is where dispatchTouchEvent on the list expects touch points.
     */
    fun centreIn(list: View, view: View): FloatArray {
        val a = IntArray(2); val b = IntArray(2)
        list.getLocationInWindow(a); view.getLocationInWindow(b)
        return floatArrayOf(b[0] - a[0] + view.width / 2f, b[1] - a[1] + view.height / 2f)
    }
}
