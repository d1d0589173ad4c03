/*
 * Runs the pixel-art editor screen. It reads the project file named by the "project_path" intent
 * extra into a Content model plus DrawingActivityModel settings, and hands both to the CanvasView
 * once that view reports it is ready. It also wires the tool buttons, palette grid, frames strip,
 * layers popup and dialogs to that shared state. Most handlers follow one order: stop playback if
 * running, change the selected clip, frame or layer, redraw, notify the matching adapter, then
 * refresh the undo and redo counters and the hidden-layer notice from the selected layer. Every
 * pause writes the project back to app storage.
 */
package com.syritia.mypixslabapp

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.syritia.mypixslabapp.Adapters.CanvasOptionsAdapter
import com.syritia.mypixslabapp.Adapters.FramesAdapter
import com.syritia.mypixslabapp.Adapters.LayersAdapter
import com.syritia.mypixslabapp.Adapters.PalettesAdapter
import com.syritia.mypixslabapp.Dialogs.CanvasSettingsDialog
import com.syritia.mypixslabapp.Dialogs.EraserSettingsDialog
import com.syritia.mypixslabapp.Dialogs.ExportPixelArtDialog
import com.syritia.mypixslabapp.Dialogs.FrameSettingsDialog
import com.syritia.mypixslabapp.Dialogs.PencilSettingsDialog
import com.syritia.mypixslabapp.Dialogs.ShapesSettingsDialog
import com.syritia.mypixslabapp.Models.AppSettingsModel
import com.syritia.mypixslabapp.Models.DrawingActivityModel
import com.syritia.mypixslabapp.PixelArtCanvas.CanvasView
import com.syritia.mypixslabapp.PixelArtCanvas.Core.Content
import com.syritia.mypixslabapp.PixelArtCanvas.Core.ContentObjectSerializable
import com.syritia.mypixslabapp.PixelArtCanvas.Handlers.MirrorsHandler
import com.syritia.mypixslabapp.Utils.DragAndDropRecyclerview.FrameItemTouchHelperCallback
import com.syritia.mypixslabapp.Utils.DragAndDropRecyclerview.LayerItemTouchHelperCallback
import com.syritia.mypixslabapp.Utils.DragAndDropRecyclerview.OnFrameStartDragListener
import com.syritia.mypixslabapp.Utils.DragAndDropRecyclerview.OnLayerStartDragListener
import com.syritia.mypixslabapp.Views.AnimationTrackView
import com.syritia.mypixslabapp.Views.EyeDropperView
import com.syritia.mypixslabapp.Views.FrameView
import eltos.simpledialogfragment.SimpleDialog
import eltos.simpledialogfragment.SimpleProgressDialog
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import net.mm2d.color.chooser.ColorChooserDialog

/**
 * Also receives SimpleDialog button results through onResult, where only the palette-replacement
 * confirmation is acted on.
 */
class DrawingActivity : AppCompatActivity() , SimpleDialog.OnDialogResultListener {

    /**
     * Drawing surface; it is configured only inside its onCanvasCreated callback, so content,
     * settings and pen colour reach it after the view signals it is ready.
     */
    lateinit var DrawingCanvas: CanvasView
    /**
     * Assigned only when the layers popup opens, so it always refers to the list inside the most
     * recently shown popup.
     */
    lateinit var LayerRecyclerView: RecyclerView

    //Pixel Art
    lateinit var CanvasContent: Content
    //Tools Options
    lateinit var ActivitySettings: DrawingActivityModel
    //Pixel Art

    //Undo Redo
    lateinit var undo: LinearLayout
    /**
     * Tapping undo or redo stops playback, asks the canvas to step the history, redraws the
     * selected frame and refreshes both counters.
     */
    lateinit var redo : LinearLayout
    /**
     * Both show the stack sizes of the selected layer only, so any action that changes which layer
     * is selected, or its history, must rewrite them.
     */
    lateinit var undoSize: TextView
    lateinit var redoSize: TextView
    //Undo Redo

    //Frames ItemTouchHelper Drag Drop
    lateinit var FramesItemTouchHelper: ItemTouchHelper
    //Frames ItemTouchHelper Drag Drop

    //LAYERS
    lateinit var LayersItemTouchHelper: ItemTouchHelper
    /**
     * Rebuilt over CanvasContent every time the layers popup opens; handlers inside that popup use
     * the instance that is current when they run.
     */
    lateinit var LayerAdapter: LayersAdapter
    /**
     * Visible exactly while the selected layer has IsHide set; each handler that changes the
     * selected layer or its visibility re-checks the flag.
     */
    lateinit var UserNotification: TextView

    //LAYERS

    //Pencil
    lateinit var PencilButton: ImageButton
    /**
     * Created anew on each tap of the pencil button made while the pencil is already the active
     * tool, seeded with the canvas's current pencil size.
     */
    lateinit var PencilSettings: PencilSettingsDialog
    //Pencil
    //Eraser
    lateinit var EraserButton: ImageButton
    /**
     * Created anew on each tap of the eraser button made while the eraser is already active,
     * seeded with the canvas's current eraser size.
     */
    lateinit var EraserSettings: EraserSettingsDialog

    //Shape
    lateinit var ShapeSettings: ShapesSettingsDialog
    /**
     * A first tap selects the shapes tool; a tap while it is already selected opens
     * ShapesSettingsDialog over the canvas's ShapeHandler.
     */
    lateinit var ShapesButton: ImageButton
    //FillFold
    lateinit var FillFoldButton: ImageButton
    //Eyedrop
    lateinit var EyeDropButton: ImageButton
    //Selection
    lateinit var SelectionButton: ImageButton

    //Mirror Panel
    lateinit var MirroringPanel: LinearLayout
    //Ed Mirror Panel
    //Active Tools
    var ToolsButtons: ArrayList<FrameLayout> = ArrayList<FrameLayout>()
    //Active Tools
    //Color Picker
    val REQUEST_KEY = "COLOR_PICKER"
    val CHANGE_CANVAS_BACKGROUND = "COLOR_CANVAS"

    //Colors Tiles
    var ChosenColorItem = -1
    /**
     * Request key for recolouring one palette entry; its result writes into position
     * ChosenColorItem, which stays -1 whenever no such edit is pending.
     */
    val CHANGE_ITEM_COLOR = "COLOR_CHANGER"
    /**
     * Shared by the palette listener, the eye dropper and both colour-chooser results, each of
     * which notifies it after changing Palette or SelectedColorInPalette.
     */
    lateinit var PaletteAdapter: PalettesAdapter
    /**
     * Tag that routes the replace-palette confirmation back to onResult, where the positive button
     * triggers getPalette.
     */
    val GetPaletteTag: String = "GETPALETTE"

    /**
     * Setup order matters: the model is loaded before any adapter or listener that reads
     * CanvasContent is built, and the activity returns early if loading failed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drawing)
        // Created before loading so the persisted flags copied below overwrite its defaults; the
        // same instance is later shared with the canvas, adapters and dialogs.
        ActivitySettings = DrawingActivityModel()

        undo = findViewById(R.id.undo)
        redo = findViewById(R.id.redo)
        undoSize = findViewById(R.id.undo_size)
        redoSize = findViewById(R.id.redo_size)

        // The project file path; the counters are found before loading because the load step
        // writes the initial undo and redo sizes into them.
        val project_path: String? = intent.getStringExtra("project_path")
        DrawingCanvas = findViewById(R.id.drawing_canvas)

        try {
            // Load Project
            val fis = FileInputStream(project_path)
            // The object stream reads through this buffer; the finally block below closes it even
            // when deserialization throws.
            val buf_inputStream: BufferedInputStream = BufferedInputStream(fis)
            try {
                val inputStream = ObjectInputStream(buf_inputStream)
                // The file must hold a ContentObjectSerializable; any other class fails this cast,
                // and a missing class surfaces as ClassNotFoundException, caught below.
                var content = inputStream.readObject() as ContentObjectSerializable
                // A new Content is built from the stored width, height and title, and the stored
                // data is then copied in by setUpContentData rather than used as is.
                CanvasContent = Content(
                    content.content.width,
                    content.content.height,
                    content.content.title
                )
                CanvasContent.setUpContentData(content.content)
                // Reaching this line means FileInputStream opened the path, so the non-null
                // assertion holds here.
                CanvasContent.ProjectPath = project_path!!

                // The persisted background, grid and onion-skin flags go into the shared settings
                // so that canvas setup, dialogs and the next save all see them.
                ActivitySettings.IsBackgroundTransparent = content.is_background_transparent
                ActivitySettings.IsBackgroundSolid = content.is_background_solid
                ActivitySettings.SolidBackground = content.solid_background
                ActivitySettings.IsGridActive = content.is_grid_active
                ActivitySettings.IsPreviousOnionFrameActive = content.is_previuos_onin_frame_active
                ActivitySettings.IsNextOnionFrameActive = content.is_next_onin_frame_active

                // Initial counters come from the layer that is selected when the project opens.
                undoSize.text = CanvasContent.getSelectedClip()
                    .getSelectedFrame().getSelectedLayer().getUndoSize().toString()
                redoSize.text = CanvasContent.getSelectedClip()
                    .getSelectedFrame().getSelectedLayer().getRedoSize().toString()
            } finally {
                // Closing the buffered stream also closes the FileInputStream beneath it.
                buf_inputStream.close()
            }

        } catch (e: ClassNotFoundException) {
            // Both failures only print the stack trace; the isInitialized check below then ends
            // the screen because CanvasContent was never assigned.
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // A project that could not be read leaves nothing to draw, so the screen closes.
        if (!::CanvasContent.isInitialized) {
            finish()
            return
        }

        val canvasOptions: ImageButton = findViewById(R.id.CanvasOptions)
        val layers: ImageButton = findViewById(R.id.Layers)
        val animationActivator: ImageButton = findViewById(R.id.Animation)
        val exportTool: ImageButton = findViewById(R.id.Export)

        val colorPicker: ImageButton = findViewById(R.id.ColorPicker)
        val framesList: RecyclerView = findViewById(R.id.FramesList)
        // The frames strip scrolls horizontally, one tile per frame of the selected clip.
        framesList.setHasFixedSize(true)
        framesList.setLayoutManager(
            LinearLayoutManager(
                getApplicationContext(), RecyclerView.HORIZONTAL, false
            )
        )
        // The frames adapter works on CanvasContent directly; ItemTouchHelper with
        // FrameItemTouchHelperCallback adds drag-to-reorder on the strip.
        val framesAdapter = FramesAdapter(this, CanvasContent)
        val framesCallBack: ItemTouchHelper.Callback = FrameItemTouchHelperCallback(framesAdapter)
        FramesItemTouchHelper = ItemTouchHelper(framesCallBack)
        FramesItemTouchHelper.attachToRecyclerView(framesList)
        framesList.setAdapter(framesAdapter)
        // The adapter reports when a drag should begin and this forwards the holder to
        // FramesItemTouchHelper; a null holder is ignored.
        framesAdapter.setDragListener(object : OnFrameStartDragListener {
            override fun onFrameStartDrag(viewHolder: RecyclerView.ViewHolder?) {
                if (viewHolder != null) {
                    FramesItemTouchHelper.startDrag(viewHolder)
                }
            }
        })
        // Palette tiles are laid out by a GridLayoutManager with two rows that scroll
        // horizontally.
        val paletteView: RecyclerView = findViewById(R.id.PaletteView)
        //Palette RecyclerView
        val gridLayoutManager =
            GridLayoutManager(getApplicationContext(), 2, RecyclerView.HORIZONTAL, false)

        //Active Tools
        PencilButton = findViewById(R.id.Pen)
        EraserButton = findViewById(R.id.Eraser)
        FillFoldButton = findViewById(R.id.FillFold)
        EyeDropButton = findViewById(R.id.EyeDrop)
        ShapesButton = findViewById(R.id.Shapes)
        SelectionButton = findViewById(R.id.Selection)

        // List order must match the tool ids in DrawingActivityModel, because UpdateTools
        // highlights the container whose index equals SelectedTool.
        ToolsButtons.add(findViewById(R.id.PenContainer))
        ToolsButtons.add(findViewById(R.id.EraserContainer))
        ToolsButtons.add(findViewById(R.id.FillFoldContainer))
        ToolsButtons.add(findViewById(R.id.EyeDropContainer))
        ToolsButtons.add(findViewById(R.id.ShapesContainer))
        ToolsButtons.add(findViewById(R.id.SelectionContainer))
        //Active Tools

        UserNotification = findViewById(R.id.txt_notification)

        // Assigned before setUpMirrorPanel, whose close handler hides this panel.
        MirroringPanel = findViewById(R.id.mirror_mode_container)

        // Called after DrawingCanvas and MirroringPanel are assigned, since the mirror buttons'
        // handlers use both.
        setUpMirrorPanel()

        //Animation
        val animationContainer: RelativeLayout = findViewById(R.id.AnimationContainer)
        val startPlayAnimation: ImageButton = findViewById(R.id.play_animation)
        val animationTrack: AnimationTrackView = findViewById(R.id.AnimationTrack)
        val settingsFrames: ImageButton = findViewById(R.id.settings_animation)

        //Eye Drop POinter !
        val eyeDropPointer: EyeDropperView = findViewById(R.id.eye_drop)

        // The palette adapter reads and edits CanvasContent.Palette; its listener is attached
        // further down.
        paletteView.setLayoutManager(gridLayoutManager)
        PaletteAdapter = PalettesAdapter(this, CanvasContent)
        paletteView.setAdapter(PaletteAdapter)

        //Load Date Processing
        val processing_progress = SimpleProgressDialog.build()
            .title("Load Date").msg("Please Wait ...")

        // Stays on screen until onCanvasCreated dismisses it, so the user cannot act before the
        // canvas has received content and settings.
        processing_progress.show(this, "STARTING_DIALOG")

        // Callbacks the canvas makes back into the activity: readiness, end of a stroke, animation
        // progress and eye-dropper movement.
        DrawingCanvas.setDrawingViewListener(object : CanvasView.DrawingViewListener {
            override fun onCanvasCreated() {

                // Content and settings reach the canvas only now, after the view has reported
                // creation, followed by the stored pen colour.
                DrawingCanvas.setupCanvas(CanvasContent, ActivitySettings)

                DrawingCanvas.ChangePenColor(CanvasContent.SelectedColor)

                // The colour button shows the pen colour as its background and tints its icon
                // black on light colours and white on dark ones so the icon stays visible; the
                // same pattern repeats wherever the pen colour changes.
                colorPicker.setBackgroundColor(DrawingCanvas.getPenColor())
                if (ColorUtils.isLightColor(DrawingCanvas.getPenColor())) {
                    colorPicker.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
                } else {
                    colorPicker.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                }

                processing_progress.dismiss()
            }

            override fun onDrawDone() {
                // After each stroke the selected frame is redrawn and only its tile in the strip
                // is refreshed, found by the clip's SelectedFrame index.
                CanvasContent.getSelectedClip().getSelectedFrame().ReDrawFrame()
                framesAdapter.notifyItemChanged(CanvasContent.getSelectedClip().SelectedFrame)

                undoSize.setText(
                    CanvasContent.getSelectedClip()
                        .getSelectedFrame().getSelectedLayer().getUndoSize().toString()
                )
                redoSize.setText(
                    CanvasContent.getSelectedClip()
                        .getSelectedFrame().getSelectedLayer().getRedoSize().toString()
                )
            }

            @SuppressLint("UseCompatLoadingForDrawables")
            override fun onAnimation(is_playing: Boolean, size: Int, index: Int) {
                // runOnUiThread lets this callback arrive on any thread while still touching views
                // only on the UI thread.
                runOnUiThread {
                    if (!is_playing)
                        // Once playback stops the button reverts to the play icon; the track is
                        // updated in both cases with the current index and frame count.
                        startPlayAnimation.setImageResource(R.drawable.ic_round_play_arrow)

                    animationTrack.PlayAnimationTrack(is_playing, index, size)
                }
            }

            // While pointing, the loupe follows the finger and shows the colour under it; on
            // release the colour is taken as the pen colour and the loupe is hidden.
            override fun EyeDropperPointer(x: Float, y: Float, is_pointing: Boolean, color: Int) {
                if (is_pointing) {
                    if (eyeDropPointer.getVisibility() == View.GONE) {
                        eyeDropPointer.setVisibility(View.VISIBLE)
                    }
                    eyeDropPointer.setColor(color)
                    // The loupe is centred on x and lifted above the touch by its own height plus
                    // 10 pixels; for x = 200, y = 300 and a 40 by 60 view it sits at translation
                    // 180, 230.
                    eyeDropPointer.translationX = x - eyeDropPointer.width / 2f
                    eyeDropPointer.translationY = y - eyeDropPointer.height - 10

                } else {
                    // A colour value of 0 is not applied, so releasing over a fully transparent
                    // pixel leaves the pen colour as it was.
                    if (color != 0) {
                        DrawingCanvas.ChangePenColor(color)
                        colorPicker.setBackgroundColor(DrawingCanvas.getPenColor())
                        if (ColorUtils.isLightColor(DrawingCanvas.getPenColor())) {
                            colorPicker.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
                        } else {
                            colorPicker.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                        }
                        // Setting -1 marks no palette tile as selected, because the new pen colour
                        // did not come from a tile; the full refresh redraws the previous
                        // selection.
                        CanvasContent.SelectedColorInPalette = -1
                        PaletteAdapter.notifyDataSetChanged()
                    }
                    if (eyeDropPointer.getVisibility() == View.VISIBLE) {
                        eyeDropPointer.setVisibility(View.GONE)
                    }
                }
            }
        })

        // Palette tile events: selecting a tile sets the pen colour, adding stores the pen colour,
        // and editing or deleting a tile keeps SelectedColorInPalette pointing at the same colour
        // where possible.
        PaletteAdapter.setColorListener(object : PalettesAdapter.ColorListListener {
            override fun onColorChanged(color: Int) {
                DrawingCanvas.ChangePenColor(color)
                colorPicker.setBackgroundColor(DrawingCanvas.getPenColor())
                if (ColorUtils.isLightColor(DrawingCanvas.getPenColor())) {
                    colorPicker.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
                } else {
                    colorPicker.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                }
            }

            // The current pen colour is appended and only the new last position, size minus one,
            // is announced to the adapter.
            override fun onColorAdded() {
                CanvasContent.Palette.add(DrawingCanvas.getPenColor())
                PaletteAdapter.notifyItemInserted(CanvasContent.Palette.size.minus(1))
            }

            // The position is stored before the chooser opens because its result arrives later in
            // the CHANGE_ITEM_COLOR listener, which needs to know which entry to replace.
            override fun onItemColorChanged(position: Int) {
                ChosenColorItem = position
                ColorChooserDialog.show(
                    this@DrawingActivity,
                    CHANGE_ITEM_COLOR,
                    CanvasContent.Palette.get(position),
                    true,
                    1
                )
            }

            override fun onItemDeleted(position: Int) {
                // Nothing happens on an empty palette.
                if (CanvasContent.Palette.size < 1) return
                // When the selected tile is deleted the pen moves to its lower neighbour, or to
                // the next one when the first tile is deleted; with palette [A, B, C], deleting
                // selected index 1 picks A, and deleting selected index 0 picks B.
                if (position == CanvasContent.SelectedColorInPalette) {
                    DrawingCanvas.ChangePenColor(
                        CanvasContent.Palette
                            .get(
                                if (CanvasContent.SelectedColorInPalette > 0) {
                                    CanvasContent.SelectedColorInPalette - 1
                                } else {
                                    if (CanvasContent.Palette.size > 1) {
                                        CanvasContent.SelectedColorInPalette + 1
                                    } else {
                                        0
                                    }
                                }
                            )
                    )

                    colorPicker.setBackgroundColor(DrawingCanvas.getPenColor())

                    if (ColorUtils.isLightColor(DrawingCanvas.getPenColor())) {
                        colorPicker.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
                    } else {
                        colorPicker.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                    }

                }
                // After removal the selection index shifts down when the removed tile was at or
                // before it and the index is above 0; selected 2 in [A, B, C] with tile 0 deleted
                // becomes 1 in [B, C], still C.
                CanvasContent.Palette.removeAt(position)
                if (position <= CanvasContent.SelectedColorInPalette) {
                    if (CanvasContent.SelectedColorInPalette > 0) {
                        CanvasContent.SelectedColorInPalette = CanvasContent.SelectedColorInPalette - 1
                    }
                }
                // A full refresh is used because removal can change both the list and which tile
                // shows as selected.
                PaletteAdapter.notifyDataSetChanged()
            }

        })

        // Opens the chooser on the current pen colour; the result arrives in the REQUEST_KEY
        // listener registered at the end of onCreate.
        colorPicker.setOnClickListener{
            ColorChooserDialog.show(
                this@DrawingActivity,
                REQUEST_KEY,
                DrawingCanvas.getPenColor(),
                true,
                1
            )
        }
        // Both popup buttons first stop playback so the options and layer actions apply to a still
        // canvas.
        canvasOptions.setOnClickListener{
            if (DrawingCanvas.CanvasMode == CanvasView.ANIMATION_MODE) {
                DrawingCanvas.setAnimation(false)
            }
            ShowOptionPopupWindow(canvasOptions)
        }

        layers.setOnClickListener{
            if (DrawingCanvas.CanvasMode == CanvasView.ANIMATION_MODE) {
                DrawingCanvas.setAnimation(false)
            }
            ShowLayersPopupWindow(layers)
        }
        // Toggles the animation panel; turning it off also stops playback so nothing keeps
        // animating behind the hidden panel.
        animationActivator.setOnClickListener{
            ActivitySettings.IsAnimationActive = !ActivitySettings.IsAnimationActive
            if (ActivitySettings.IsAnimationActive) {
                animationActivator.setBackgroundResource(R.drawable.background_selection)
                animationContainer.setVisibility(View.VISIBLE)
            } else {
                DrawingCanvas.setAnimation(false)
                animationActivator.setBackground(null)
                animationContainer.setVisibility(View.GONE)
            }

        }

        // Playback is stopped, then the export dialog gets the shared content and settings objects
        // themselves.
        exportTool.setOnClickListener{
            if (DrawingCanvas.CanvasMode == CanvasView.ANIMATION_MODE) {
                DrawingCanvas.setAnimation(false)
            }
            val dialog =
                ExportPixelArtDialog(CanvasContent, ActivitySettings)
            dialog.show(supportFragmentManager, "fragment_shapes_settings_dialog")
        }

        // Frame-strip events; both add and select stop playback first, then refresh the strip,
        // canvas, counters and hidden-layer notice for the newly selected frame.
        framesAdapter.setFramesListener(object : FramesAdapter.FramesListener {
            @SuppressLint("SetTextI18n")
            override fun AddNewFrame(prev_position: Int, position: Int) {
                if (DrawingCanvas.CanvasMode == CanvasView.ANIMATION_MODE) {
                    DrawingCanvas.setAnimation(false)
                }
                // The clip adds the frame; the canvas is then told the selected frame changed, and
                // the counters and notice are read from the frame's selected layer.
                CanvasContent.getSelectedClip().AddNewFrame()
                framesAdapter.notifyDataSetChanged()
                DrawingCanvas.ChangeSelectedFrame()

                undoSize.setText(
                    CanvasContent.getSelectedClip()
                        .getSelectedFrame().getSelectedLayer().getUndoSize().toString()
                )
                redoSize.setText(
                    CanvasContent.getSelectedClip()
                        .getSelectedFrame().getSelectedLayer().getRedoSize().toString()
                )
                if (CanvasContent.getSelectedClip().getSelectedFrame().getSelectedLayer()
                        .IsHide
                ) {
                    UserNotification.setVisibility(View.VISIBLE)
                } else {
                    UserNotification.setVisibility(View.GONE)
                }
            }

            @SuppressLint("SetTextI18n")
            override fun OnFrameSelected(prev_position: Int, position: Int) {
                if (DrawingCanvas.CanvasMode == CanvasView.ANIMATION_MODE) {
                    DrawingCanvas.setAnimation(false)
                }
                // The clip switches frame, then the canvas reloads its selected layer, and the
                // counters and notice follow that layer.
                CanvasContent.getSelectedClip().ChangeFrame(position)
                // RecyclerView rejects change notifications while it is computing layout, so the
                // refresh is skipped when this selection callback arrives during a layout pass.
                if (!framesList.isComputingLayout()) {
                    framesAdapter.notifyDataSetChanged()
                }
                DrawingCanvas.ChangeSelectedLayer()

                undoSize.setText(
                    CanvasContent.getSelectedClip()
                        .getSelectedFrame().getSelectedLayer().getUndoSize().toString()
                )
                redoSize.setText(
                    CanvasContent.getSelectedClip()
                        .getSelectedFrame().getSelectedLayer().getRedoSize().toString()
                )

                if (CanvasContent.getSelectedClip().getSelectedFrame().getSelectedLayer()
                        .IsHide
                ) {
                    UserNotification.setVisibility(View.VISIBLE)
                } else {
                    UserNotification.setVisibility(View.GONE)
                }
            }
        })

        undo.setOnClickListener{
            if (DrawingCanvas.CanvasMode == CanvasView.ANIMATION_MODE) {
                DrawingCanvas.setAnimation(false)
            }
            // The canvas steps the selected layer's history; redrawing the frame afterwards keeps
            // the frame image in step with the layer that changed.
            DrawingCanvas.DoUndo()

            CanvasContent.getSelectedClip().getSelectedFrame().ReDrawFrame()

            undoSize.setText(
                CanvasContent.getSelectedClip()
                    .getSelectedFrame().getSelectedLayer().getUndoSize().toString()
            )
            redoSize.setText(
                CanvasContent.getSelectedClip()
                    .getSelectedFrame().getSelectedLayer().getRedoSize().toString()
            )
        }

        redo.setOnClickListener{
            if (DrawingCanvas.CanvasMode == CanvasView.ANIMATION_MODE) {
                DrawingCanvas.setAnimation(false)
            }
            DrawingCanvas.DoRedo()

            CanvasContent.getSelectedClip().getSelectedFrame().ReDrawFrame()

            undoSize.setText(
                CanvasContent.getSelectedClip()
                    .getSelectedFrame().getSelectedLayer().getUndoSize().toString()
            )
            redoSize.setText(
                CanvasContent.getSelectedClip()
                    .getSelectedFrame().getSelectedLayer().getRedoSize().toString()
            )
        }

        // setAnimation is called with no argument, and the icon is then chosen from the resulting
        // mode: pause while ANIMATION_MODE is on, play otherwise.
        startPlayAnimation.setOnClickListener{
            DrawingCanvas.setAnimation()
            startPlayAnimation.setImageResource(if (DrawingCanvas.CanvasMode != CanvasView.ANIMATION_MODE)
                    R.drawable.ic_round_play_arrow
                else R.drawable.ic_round_pause)
        }
        settingsFrames.setOnClickListener{
            if (DrawingCanvas.CanvasMode == CanvasView.ANIMATION_MODE) {
                DrawingCanvas.setAnimation(false)
            }

            // newInstance may return null, in which case the listener and show calls below are
            // skipped.
            val frameSettingsDialog: FrameSettingsDialog? =
                FrameSettingsDialog.newInstance(
                    "FrameSettings",
                    CanvasContent,
                    ActivitySettings.IsPreviousOnionFrameActive,
                    ActivitySettings.IsNextOnionFrameActive
                )
            frameSettingsDialog?.setFrameSettingsListener(object :
                FrameSettingsDialog.FrameSettingsListener {
                override fun onSettingsDone(
                    FrameTile: FrameView?,
                    is_previous_onionskin_active: Boolean,
                    is_next_onionskin_active: Boolean
                ) {
                    // The onion-skin choices are stored in the shared settings, so they are also
                    // written on the next save, and the canvas and strip are refreshed to show
                    // them.
                    ActivitySettings.IsPreviousOnionFrameActive = is_previous_onionskin_active
                    ActivitySettings.IsNextOnionFrameActive = is_next_onionskin_active
                    DrawingCanvas.ChangeSelectedFrame()
                    framesAdapter.notifyDataSetChanged()
                }

                override fun onSettingPlayback(duration: Int) {
                    // The playback duration chosen in the dialog is stored on the selected clip.
                    CanvasContent.getSelectedClip().setDuration(duration)
                }
            })

            frameSettingsDialog?.show(
                supportFragmentManager,
                "fragment_frame_settings_dialog"
            )

        }

        // The first tap selects the pencil and refreshes the highlight; a tap while it is already
        // selected opens its size dialog, whose changes go straight to the canvas.
        PencilButton.setOnClickListener{
            if (ActivitySettings.SelectedTool != DrawingActivityModel.pencilId) {
                ActivitySettings.SelectedTool = DrawingActivityModel.pencilId
                DrawingCanvas.ChangeTool(ActivitySettings.SelectedTool)
                UpdateTools()
            } else {
                PencilSettings =
                    PencilSettingsDialog(DrawingCanvas.getPencilSize())
                PencilSettings.setOnDialogPressed(object : PencilSettingsDialog.OnDialogPressed {
                    override fun onPencilSizeChanged(size: Int) {
                        DrawingCanvas.setPencilSize(size)
                    }
                })
                PencilSettings.show(
                    supportFragmentManager, "fragment_pencil_settings_dialog"
                )
            }
        }


        // Same two-step behaviour as the pencil: select first, then open the eraser size dialog on
        // the next tap.
        EraserButton.setOnClickListener{
            if (ActivitySettings.SelectedTool != DrawingActivityModel.eraserId) {
                ActivitySettings.SelectedTool = DrawingActivityModel.eraserId
                DrawingCanvas.ChangeTool(ActivitySettings.SelectedTool)
                UpdateTools()
            } else {
                EraserSettings =
                    EraserSettingsDialog(DrawingCanvas.getEraserSize())
                EraserSettings.setOnDialogPressed(object : EraserSettingsDialog.OnDialogPressed {
                    override fun onEraserSizeChanged(size: Int) {
                        DrawingCanvas.setEraserSize(size)
                    }
                })
                EraserSettings.show(
                    supportFragmentManager, "fragment_eraser_settings_dialog"
                )
            }
        }

        // Fill and eye-drop have no settings dialog, so every tap just selects the tool and
        // refreshes the highlight.
        FillFoldButton.setOnClickListener{
            ActivitySettings.SelectedTool = DrawingActivityModel.fillFoldId
            DrawingCanvas.ChangeTool(ActivitySettings.SelectedTool)
            UpdateTools()
        }

        EyeDropButton.setOnClickListener{
            ActivitySettings.SelectedTool = DrawingActivityModel.eyeDropId
            DrawingCanvas.ChangeTool(ActivitySettings.SelectedTool)
            UpdateTools()
        }

        ShapesButton.setOnClickListener{
            if (ActivitySettings.SelectedTool != DrawingActivityModel.shapesId) {
                ActivitySettings.SelectedTool = DrawingActivityModel.shapesId
                DrawingCanvas.ChangeTool(ActivitySettings.SelectedTool)
                UpdateTools()
            } else {
                // The shapes dialog edits the canvas's ShapeHandler directly; the dialog is kept
                // in ShapeSettings.
                ShapeSettings = ShapesSettingsDialog(this,
                    DrawingCanvas.ShapeHandler).also {
                    it.show(supportFragmentManager, "fragment_shapes_settings_dialog")
                }
            }
        }

        // Selection, like fill and eye-drop, only selects the tool.
        SelectionButton.setOnClickListener{
            ActivitySettings.SelectedTool = DrawingActivityModel.selectionId
            DrawingCanvas.ChangeTool(ActivitySettings.SelectedTool)
            UpdateTools()
        }

        //OnColorSelected
        ColorChooserDialog.registerListener(this,
            REQUEST_KEY,
            { color ->
                DrawingCanvas.ChangePenColor(color)
                // Result of the chooser opened from the colour button: the chosen colour becomes
                // the pen colour and the button is recoloured and re-tinted.
                colorPicker.setBackgroundColor(DrawingCanvas.getPenColor())
                if (ColorUtils.isLightColor(DrawingCanvas.getPenColor())) {
                    colorPicker.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
                } else {
                    colorPicker.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                }
                // A freely chosen colour does not belong to any tile, so no palette tile stays
                // marked as selected.
                CanvasContent.SelectedColorInPalette = -1
                PaletteAdapter.notifyDataSetChanged()
            }, {

            })
        //OnColorSelected

        //Change Item Color
        ColorChooserDialog.registerListener(this,
            CHANGE_ITEM_COLOR,
            { color ->

                if (ChosenColorItem != -1) {
                    // The chosen colour replaces the stored entry; when that entry is the selected
                    // one, the pen colour and colour button follow it.
                    CanvasContent.Palette.set(ChosenColorItem, color)
                    PaletteAdapter.notifyItemChanged(ChosenColorItem)
                    if (CanvasContent.SelectedColorInPalette == ChosenColorItem) {
                        DrawingCanvas.ChangePenColor(CanvasContent.Palette.get(ChosenColorItem))
                        colorPicker.setBackgroundColor(DrawingCanvas.getPenColor())
                        if (ColorUtils.isLightColor(DrawingCanvas.getPenColor())) {
                            colorPicker.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
                        } else {
                            colorPicker.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                        }
                    }
                    // Reset so a later result cannot write into a stale position.
                    ChosenColorItem = -1
                }
            }, {

            })
        //Change Item Color


    }

    /**
     * Highlights only the tool container whose index equals SelectedTool and clears the rest; with
     * SelectedTool 2, index 2 gets the selection background and indexes 0, 1, 3, 4 and 5 get none.
     */
    fun UpdateTools() {
        for (i in 0 until ToolsButtons.size) {
            if (i == ActivitySettings.SelectedTool) {
                ToolsButtons.get(ActivitySettings.SelectedTool).setBackgroundResource(R.drawable.background_selection)
            } else {
                ToolsButtons.get(i).setBackground(null)
            }
        }
    }

    /**
     * Wires the mirror panel: each mode button sets the canvas mirror mode and becomes the only
     * highlighted one, and close turns mirroring off.
     */
    fun setUpMirrorPanel() {
        val ver_mirror: ImageButton = findViewById(R.id.ver_mirror)
        val hor_mirror: ImageButton = findViewById(R.id.hor_mirror)
        val both_mirror: ImageButton = findViewById(R.id.both_mirror)
        val close_mirror: ImageButton = findViewById(R.id.close_mirror)

        ver_mirror.setOnClickListener(View.OnClickListener {

            // Highlighting is kept by hand: each handler sets its own button and clears the other
            // two, so a new mode button must clear the others in the same way.
            DrawingCanvas.setMirrorMode(MirrorsHandler.VERTICAL)
            ver_mirror.setBackgroundResource(R.drawable.background_selection)
            hor_mirror.setBackground(null)
            both_mirror.setBackground(null)

        })

        hor_mirror.setOnClickListener(View.OnClickListener {

            DrawingCanvas.setMirrorMode(MirrorsHandler.HORIZONTAL)
            ver_mirror.setBackground(null)
            hor_mirror.setBackgroundResource(R.drawable.background_selection)
            both_mirror.setBackground(null)

        })

        both_mirror.setOnClickListener(View.OnClickListener {

            DrawingCanvas.setMirrorMode(MirrorsHandler.BOTH)
            ver_mirror.setBackground(null)
            hor_mirror.setBackground(null)
            both_mirror.setBackgroundResource(R.drawable.background_selection)

        })

        // Closing clears the setting before passing it to the canvas, so the model and the canvas
        // agree, and hides the panel.
        close_mirror.setOnClickListener(View.OnClickListener {
            ActivitySettings.IsMirrorActive = false
            DrawingCanvas.setMirror(ActivitySettings.IsMirrorActive)
            MirroringPanel.setVisibility(View.GONE)
        })
    }

    /**
     * Builds a focusable popup with a three-column grid of canvas options over the shared settings
     * and shows it at the anchor's screen position.
     */
    fun ShowOptionPopupWindow(view: View?) {

        val layoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = layoutInflater.inflate(R.layout.option_canvas_settings, null)

        val popupWindow = PopupWindow(
            popupView,
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true
        );
        val optionsList: RecyclerView = popupView.findViewById(R.id.Options)

        optionsList.setLayoutManager (GridLayoutManager(applicationContext, 3, RecyclerView.VERTICAL, false))

        val optionAdapter: CanvasOptionsAdapter =
            CanvasOptionsAdapter(this, ActivitySettings)
        optionAdapter.setCanvasOptionListener(object :
            CanvasOptionsAdapter.CanvasOptionListener {
            // The settings dialog receives the shared settings object.
            override fun onCanvasSettingClick() {
                val dialog =
                    CanvasSettingsDialog.newInstance(
                        "SettingsTool",
                        ActivitySettings
                    )
                dialog.show(supportFragmentManager, "fragment_settings_canvas_dialog")
            }

            // Mirror toggles both the setting and the canvas and shows or hides the mirror panel
            // to match; adapter position 1 is the tile redrawn for this option.
            override fun onMirrorClick() {
                ActivitySettings.IsMirrorActive = !ActivitySettings.IsMirrorActive
                DrawingCanvas.setMirror(ActivitySettings.IsMirrorActive)
                optionAdapter.notifyItemChanged(1)
                MirroringPanel.setVisibility(if (ActivitySettings.IsMirrorActive) View.VISIBLE else View.GONE)
            }

            // Tiles only flips the setting and redraws adapter position 2.
            override fun onTilesClick() {
                ActivitySettings.IsTilesActive = !ActivitySettings.IsTilesActive
                optionAdapter.notifyItemChanged(2)
            }

            // Asks before replacing the palette; the answer comes back through onResult under
            // GetPaletteTag.
            override fun onGetPaletteClick() {
                val dialog = SimpleDialog.build()
                    .title("Get Palette :")
                    .msg("Current Palette Will Replaced By New Palette ?")
                    .pos("Yes")
                    .neg("Cancel")


                dialog.show(this@DrawingActivity, GetPaletteTag)

            }

            // Project colours are counted from the selected frame's bitmap via
            // getFramePaletteCount, while the palette figure is the size of the stored palette
            // list.
            override fun onProjectDetailsClick() {
                val dialog = SimpleDialog.build()
                    .title("Project Details :")
                    .msgHtml(
                        "<br><b>Project Name : </b>" + CanvasContent.getProjectName()
                                + "<br><br>\n" +
                                "<b>Project Size : </b>" + CanvasContent.CanvasWidth + "x"
                                + CanvasContent.CanvasHeight + "<br><br>\n" +
                                "<b>Project Frames : </b>" + CanvasContent.getSelectedClip()
                            .getFramesCount() + "<br><br>\n" +
                                "<b>Project Colors : </b>" + getFramePaletteCount()
                                + "<br><br>\n" + "<b>Project Palette : </b>" +
                                CanvasContent.Palette.size + "\n"
                    )

                dialog.show(this@DrawingActivity)
            }
        })

        optionsList.setAdapter(optionAdapter);

        // The popup is placed with Gravity.NO_GRAVITY, so x and y are absolute screen coordinates
        // taken from the anchor's getLocationOnScreen.
        val location = IntArray(2)
        view?.getLocationOnScreen(location)
        popupWindow.showAtLocation(
            view, Gravity.NO_GRAVITY,
            location.get(0), location.get(1) - popupWindow.height
        );

    }

    /**
     * Builds the layers popup: a list of the selected frame's layers, a new-layer button and an
     * options menu for duplicate, merge down and remove; a new adapter and touch helper are made
     * on every call.
     */
    fun ShowLayersPopupWindow(view: View?) {

        val layoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = layoutInflater.inflate(R.layout.dialog_layers_container, null)

        val popupWindow = PopupWindow(
            popupView,
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true
        )

        // The anchor is asserted non-null here, which also lets the later getLocationOnScreen call
        // use it without a null check.
        val dropDownMenu = PopupMenu(this, view!!, Gravity.RIGHT)
        val inflater = dropDownMenu.getMenuInflater()
        inflater.inflate(R.menu.layer_options, dropDownMenu.getMenu())

        LayerRecyclerView = popupView.findViewById(R.id.LayersList)
        // reverseLayout is true, so the first layer is drawn at the bottom of the list and later
        // ones stack above it.
        val layerLayoutManager: LinearLayoutManager =
            LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, true)
        LayerRecyclerView.setHasFixedSize(true)
        LayerRecyclerView.setLayoutManager(layerLayoutManager)
        LayerAdapter = LayersAdapter(this, CanvasContent)
        val layersCallBack: ItemTouchHelper.Callback = LayerItemTouchHelperCallback(LayerAdapter)
        LayersItemTouchHelper = ItemTouchHelper(layersCallBack)
        LayersItemTouchHelper.attachToRecyclerView(LayerRecyclerView)
        LayerRecyclerView.setAdapter(LayerAdapter)


        // Each menu action changes the selected frame's layers, then refreshes the list, the
        // canvas's selected layer, the frame image, the counters and the hidden-layer notice;
        // every item reports the click as handled.
        dropDownMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {

            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Handle item selection
                when (item.itemId) {
                    // Duplicates the selected layer; the counters and notice are then read from
                    // whatever layer the frame selects afterwards.
                    R.id.duplicate -> {
                        CanvasContent.getSelectedClip()
                            .getSelectedFrame()
                            .DuplicateLayer(
                                CanvasContent.getSelectedClip()
                                    .getSelectedFrame().SelectedLayer
                            )

                        LayerAdapter.notifyDataSetChanged()
                        DrawingCanvas.ChangeSelectedLayer()
                        CanvasContent.getSelectedClip()
                            .getSelectedFrame().ReDrawFrame()

                        undoSize.setText(
                            CanvasContent.getSelectedClip()
                                .getSelectedFrame().getSelectedLayer().getUndoSize().toString()
                        )
                        redoSize.setText(
                            CanvasContent.getSelectedClip()
                                .getSelectedFrame().getSelectedLayer().getRedoSize().toString()
                        )

                        if (CanvasContent.getSelectedClip()
                                .getSelectedFrame().getSelectedLayer().IsHide
                        ) {
                            UserNotification.setVisibility(View.VISIBLE)
                        } else {
                            UserNotification.setVisibility(View.GONE)
                        }
                    }
                    R.id.mergedown -> {

                        // Merging down requires a layer below, so nothing happens when the bottom
                        // layer, index 0, is selected.
                        if (CanvasContent.getSelectedClip()
                                .getSelectedFrame().SelectedLayer > 0
                        ) {
                            CanvasContent.getSelectedClip()
                                .getSelectedFrame()
                                .MergeDown(
                                    CanvasContent.getSelectedClip()
                                        .getSelectedFrame().SelectedLayer
                                )
                            LayerAdapter.notifyDataSetChanged()
                            DrawingCanvas.ChangeSelectedLayer()
                            CanvasContent.getSelectedClip()
                                .getSelectedFrame().ReDrawFrame()

                            undoSize.setText(
                                CanvasContent.getSelectedClip()
                                    .getSelectedFrame().getSelectedLayer().getUndoSize().toString()
                            )
                            redoSize.setText(
                                CanvasContent.getSelectedClip()
                                    .getSelectedFrame().getSelectedLayer().getRedoSize().toString()
                            )
                            if (CanvasContent.getSelectedClip()
                                    .getSelectedFrame().getSelectedLayer().IsHide
                            ) {
                                UserNotification.setVisibility(View.VISIBLE)
                            } else {
                                UserNotification.setVisibility(View.GONE)
                            }
                        }
                    }
                    R.id.remove -> {
                        // Removal requires at least two layers, so this menu never leaves the
                        // frame with none.
                        if (CanvasContent.getSelectedClip().getSelectedFrame().getLayersSize() > 1) {
                            CanvasContent.getSelectedClip()
                                .getSelectedFrame().DeleteLayer(
                                    CanvasContent.getSelectedClip()
                                        .getSelectedFrame().SelectedLayer
                                )
                            LayerAdapter.notifyDataSetChanged()
                            DrawingCanvas.ChangeSelectedLayer()
                            CanvasContent.getSelectedClip()
                                .getSelectedFrame().ReDrawFrame()
                            undoSize.setText(
                                CanvasContent.getSelectedClip()
                                    .getSelectedFrame().getSelectedLayer().getUndoSize().toString()
                            )
                            redoSize.setText(
                                CanvasContent.getSelectedClip()
                                    .getSelectedFrame().getSelectedLayer().getRedoSize().toString()
                            )
                            if (CanvasContent.getSelectedClip()
                                    .getSelectedFrame().getSelectedLayer().IsHide
                            ) {
                                UserNotification.setVisibility(View.VISIBLE)
                            } else {
                                UserNotification.setVisibility(View.GONE)
                            }
                        }
                    }
                }
                return true
            }


        })

        //Show Icons
        dropDownMenu.setForceShowIcon(true)


        // The new-layer button adds a layer to the selected frame and refreshes the list, canvas,
        // counters and notice.
        val new_layer: Button = popupView.findViewById(R.id.new_layer)
        val LayerOptions: ImageButton = popupView.findViewById(R.id.Layers_Options)

        new_layer.setOnClickListener(View.OnClickListener {

            CanvasContent.getSelectedClip()
                .getSelectedFrame().addNewLayer()
            LayerAdapter.notifyDataSetChanged()
            DrawingCanvas.ChangeSelectedLayer()

            undoSize.setText(
                CanvasContent.getSelectedClip()
                    .getSelectedFrame().getSelectedLayer().getUndoSize().toString()
            )
            redoSize.setText(
                CanvasContent.getSelectedClip()
                    .getSelectedFrame().getSelectedLayer().getRedoSize().toString()
            )

            UserNotification.setVisibility(if (CanvasContent.getSelectedClip()
                    .getSelectedFrame().getSelectedLayer().IsHide
            ) View.VISIBLE else View.GONE)

        })

        // The options button opens the menu built above, anchored to the toolbar button that
        // opened this popup.
        LayerOptions.setOnClickListener(View.OnClickListener {
            dropDownMenu.show()
        })

        // Selecting a layer switches the frame's selected layer, then refreshes the list, canvas,
        // frame image, counters and notice.
        LayerAdapter.setLayersListener(object : LayersAdapter.LayersListener {
            override fun OnLayerSelected(position: Int) {
                CanvasContent.getSelectedClip().getSelectedFrame().ChangeLayer(position)
                LayerAdapter.notifyDataSetChanged()
                DrawingCanvas.ChangeSelectedLayer()
                CanvasContent.getSelectedClip().getSelectedFrame().ReDrawFrame()

                undoSize.setText(
                    CanvasContent.getSelectedClip()
                        .getSelectedFrame().getSelectedLayer().getUndoSize().toString()
                )
                redoSize.setText(
                    CanvasContent.getSelectedClip()
                        .getSelectedFrame().getSelectedLayer().getRedoSize().toString()
                )
                if (CanvasContent.getSelectedClip()
                        .getSelectedFrame().getSelectedLayer().IsHide
                ) {
                    UserNotification.setVisibility(View.VISIBLE)
                } else {
                    UserNotification.setVisibility(View.GONE)
                }
            }

            // After a visibility toggle only the notice and the frame image need refreshing, since
            // the selected layer itself is unchanged.
            override fun onHideShowLayer() {
                if (CanvasContent.getSelectedClip()
                        .getSelectedFrame().getSelectedLayer().IsHide
                ) {
                    UserNotification.setVisibility(View.VISIBLE)
                } else {
                    UserNotification.setVisibility(View.GONE)
                }
                CanvasContent.getSelectedClip().getSelectedFrame().ReDrawFrame()
            }

        })

        // Same drag hand-off as the frames strip: the adapter asks for a drag and the holder goes
        // to LayersItemTouchHelper.
        LayerAdapter.setDragDropLayer(object : OnLayerStartDragListener {
            override fun onLayerStartDrag(viewHolder: RecyclerView.ViewHolder?) {
                if (viewHolder != null) {
                    LayersItemTouchHelper.startDrag(viewHolder)
                }
            }

        })

        // The layers popup uses the same absolute placement as the options popup.
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        popupWindow.showAtLocation(
            view, Gravity.NO_GRAVITY,
            location.get(0), location.get(1) - popupWindow.height
        );

    }

    override fun onResume() {
        // The draw thread starts on every resume, matching the stop in onPause.
        DrawingCanvas.startDrawThread()
        super.onResume()
    }

    override fun onPause() {

        // The draw thread is stopped and the selection put down before saving, so the project is
        // serialized after both have happened.
        DrawingCanvas.stopDrawThread()
        DrawingCanvas.PutDownSelection()
        //Save Project On Pause Activity
        SaveProject()
        //Save Project On Pause Activity

        super.onPause()
    }

    //Project
    fun SaveProject() {
        try {
            // Saved under the app's files directory as the project name plus the project
            // extension, not necessarily at the path it was loaded from.
            val outputFile = File(filesDir, CanvasContent.getProjectName() + "." + AppSettingsModel.projectExtension)
            val buf_outputStream: BufferedOutputStream =
                BufferedOutputStream(FileOutputStream(outputFile))
            // The whole model and the settings are serialized together as one
            // ContentObjectSerializable, the same type onCreate reads back.
            val outputStream = ObjectOutputStream(buf_outputStream)

            try {
                outputStream.writeObject(
                    ContentObjectSerializable(
                        CanvasContent, ActivitySettings
                    )
                )
            } finally {
                // Closing the object stream also closes the buffered and file streams beneath it;
                // an IOException is only printed.
                outputStream.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    //Project

    //Palette collect
    fun getPalette() {
        // Reads every pixel of the selected frame's bitmap into one array; a 16 by 16 frame gives
        // 256 ARGB ints.
        val colors: IntArray =
            IntArray(CanvasContent.getSelectedClip().getSelectedFrame().getFrameBitmap().width *
                        CanvasContent.getSelectedClip().getSelectedFrame().getFrameBitmap().height)

        val width: Int = CanvasContent.getSelectedClip().getSelectedFrame().getFrameBitmap().width
        val height: Int = CanvasContent.getSelectedClip().getSelectedFrame().getFrameBitmap().height

        CanvasContent.getSelectedClip().getSelectedFrame()
            .getFrameBitmap().getPixels(colors, 0, width, 0, 0, width, height)

        // A HashSet keeps each distinct ARGB value once, transparent pixels included, in no fixed
        // order; a frame using three colours yields three entries.
        val palette: MutableSet<Int> = HashSet<Int>()

        for (color in colors) {
            palette.add(color)
        }

        // The stored palette is replaced outright by those colours, then the adapter is fully
        // refreshed.
        CanvasContent.Palette.clear()
        CanvasContent.Palette.addAll(palette)

        PaletteAdapter.notifyDataSetChanged()

    }
    //Palette collect

    fun getFramePaletteCount(): Int {
        // Counts the distinct colours of the selected frame's bitmap by the same steps as
        // getPalette without changing the palette; used by the project-details dialog.
        val colors: IntArray =
            IntArray(CanvasContent.getSelectedClip().getSelectedFrame().getFrameBitmap().width *
                    CanvasContent.getSelectedClip().getSelectedFrame().getFrameBitmap().height)

        val width: Int = CanvasContent.getSelectedClip().getSelectedFrame().getFrameBitmap().width
        val height: Int = CanvasContent.getSelectedClip().getSelectedFrame().getFrameBitmap().height

        CanvasContent.getSelectedClip().getSelectedFrame()
            .getFrameBitmap().getPixels(colors, 0, width, 0, 0, width, height)

        val palette: MutableSet<Int> = HashSet<Int>()

        for (color in colors) {
            palette.add(color)
        }

        return palette.size
    }

    //Dialog Listener
    override fun onResult(dialogTag: String, which: Int, extras: Bundle): Boolean {
        // Only the palette confirmation is handled here: a positive answer rebuilds the palette
        // from the selected frame.
        if (dialogTag.equals(GetPaletteTag)) {
            if (which == SimpleDialog.OnDialogResultListener.BUTTON_POSITIVE) {
                getPalette()
            }
        }
        // Returns false for every tag, including the one it handled.
        return false
    }
    //Dialog Listener

}
