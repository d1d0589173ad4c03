/*
 * Captures an editing session as a tree of java.io.Serializable snapshots. The outer object holds
 * editor settings plus one _content, which holds the palette and a _clip per clip; each _clip
 * holds a _frame per frame, and each _frame holds a _layer per layer. Building the tree walks
 * Content, Clip, Frame and Layer top-down by index, and Frame.setUpFrame reads a _frame back. Each
 * level stores its selected child index, which the get_selected_* methods resolve. A _frame can
 * also rebuild a frame image from its layers' latest undo entries without a live Frame.
 */
package com.syritia.mypixslabapp.PixelArtCanvas.Core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.syritia.mypixslabapp.Models.DrawingActivityModel
import java.io.Serializable
import java.util.Stack

class ContentObjectSerializable : Serializable {
    var content: _content
    var is_background_transparent: Boolean
    var is_background_solid: Boolean
    var solid_background: Int
    var is_grid_active: Boolean
    var is_previuos_onin_frame_active:Boolean
    var is_next_onin_frame_active:Boolean
    var is_mirror_active: Boolean
    var is_tiles_active: Boolean
    var selected_tool: Int

    /**
     * When settings is null, every option falls back to a fixed default: transparent background,
     * previous onion frame on, the other toggles off, solid_background -1 and the pencil tool.
     */
    constructor(content: Content, settings: DrawingActivityModel? = null) : super() {
        this.content = _content(
            content
        )
        this.is_background_transparent = settings?.IsBackgroundTransparent ?: true
        this.is_background_solid = settings?.IsBackgroundSolid ?: false
        this.solid_background = settings?.SolidBackground ?:-1
        this.is_grid_active = settings?.IsGridActive ?:false
        this.is_previuos_onin_frame_active = settings?.IsPreviousOnionFrameActive ?:true
        this.is_next_onin_frame_active = settings?.IsNextOnionFrameActive ?:false
        this.is_mirror_active = settings?.IsMirrorActive ?:false
        this.is_tiles_active = settings?.IsTilesActive ?:false
        this.selected_tool = settings?.SelectedTool ?: DrawingActivityModel.pencilId
    }

    class _content :Serializable  {
        var title: String
        var path: String
        var width: Int = 0
        var height: Int = 0
        var palette: ArrayList<Int> = ArrayList()
        var selected_color: Int = 0
        var selected_color_in_palette: Int = 0
        var selected_clip: Int = 0
        var clips: ArrayList<_clip> = ArrayList()
        constructor(content: Content) {
            this.title = content.getProjectName()
            this.path = content.ProjectPath
            this.width = content.CanvasWidth
            this.height = content.CanvasHeight
            this.palette = content.Palette
            this.selected_color = content.SelectedColor
            this.selected_color_in_palette = content.SelectedColorInPalette
            this.selected_clip = content.SelectedClip
            // 0..count-1 is an empty range when count is 0, so content with no clips yields an
            // empty clips list rather than an error; the frame and layer loops below behave the
            // same way.
            for (x:Int in 0..content.getClipsCount()-1)
            {
                clips.add(_clip(content.getClip(x)))
            }
        }

        /**
         * selected_clip is copied, not checked, so this throws IndexOutOfBoundsException when it
         * lies outside clips; the frame and layer getters below work the same way.
         */
        fun get_selected_clip():_clip
        {
            return clips[selected_clip]
        }
        companion object
        {
            // A fixed serialVersionUID lets saved streams load after recompiling; changing it
            // makes older saves fail with InvalidClassException.
            private const val serialVersionUID: Long = 1
        }
    }

    class _clip :Serializable {
        var selected_frame: Int = 0
        var frames: ArrayList<_frame> = ArrayList()
        constructor(clip: Clip) {
            this.selected_frame = clip.SelectedFrame
            for (x:Int in 0..clip.getFramesCount()-1)
            {
                frames.add(_frame(clip.getFrame(x)))
            }
        }
        fun get_selected_frame():_frame
        {
            return frames[selected_frame]
        }
        companion object
        {
            private const val serialVersionUID: Long = 1
        }
    }

    class _frame : Serializable {
        var selected_layer: Int = 0
        var frame_data: IntArray= IntArray(0)
        var frame_rate: Double = 0.0
        var layers: ArrayList<_layer> = ArrayList()

        constructor(frame: Frame) {
            this.selected_layer = frame.SelectedLayer
            // frame_data is the frame's cached composite as last drawn, not a fresh redraw, and
            // setUpFrame writes it straight back into the frame bitmap.
            this.frame_data = frame.getFrameData()
            this.frame_rate = frame.FrameDuration
            for (x : Int in 0..frame.getLayersSize()-1)
            {
                layers.add(_layer(frame.getLayer(x)))
            }
        }

        fun get_selected_layer():_layer
        {
            return layers[selected_layer]
        }

        /**
         * Layers are drawn in list order, index 0 first, so later layers sit on top. w and h must
         * match the size the undo data was encoded for. The caller owns the returned bitmap.
         */
        fun get_frame_bitmap(w:Int,h:Int):Bitmap
        {
            var bitmap_: Bitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888)
            var canvas: Canvas = Canvas(bitmap_)
            for (i:Int in 0..layers.size-1)
            {

                if (!layers[i].is_hide)
                {
                    val onion_bitmap =Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888)
                    val paint: Paint =Paint()
                    paint.alpha = layers[i].opacity
                    // A layer with no undo history contributes a blank transparent bitmap. The
                    // last element of a Stack is its top, so this decodes the most recent state.
                    if (!layers[i].undo.isEmpty())
                    {
                        onion_bitmap.setPixels(decodeData(layers[i].undo[layers[i].undo.size-1],w,h),0
                            ,w,0,0
                            ,w,h)
                    }
                    canvas.drawBitmap(onion_bitmap,0.0F,0.0F, paint)


                    // Each temporary bitmap is recycled right after drawing, so only one extra
                    // layer-sized buffer is alive at a time.
                    onion_bitmap.recycle()
                }
            }
            return bitmap_
        }

        // Expands run-length pairs (color, count) into a flat pixel array.
        fun decodeData(pixels: IntArray,canvas_w: Int,canvas_h: Int): IntArray {
            var my_pixels: IntArray = IntArray(canvas_w*canvas_h)
            var last_color =0
            var counter =0
            var index =0
            // Odd indices hold counts, and the element before each holds the color. For example,
            // [red, 3, blue, 1] on a 2x2 canvas gives red, red, red, blue. A trailing unpaired
            // element is skipped, pixels past the last run stay 0, and counts summing past
            // canvas_w*canvas_h throw ArrayIndexOutOfBoundsException.
            for (i in 1..pixels.size-1 step 2) {
                counter = pixels[i]
                last_color = pixels[i-1]

                for (x in 0..counter-1) {
                    my_pixels[index] = last_color
                    index++
                }
            }
            return my_pixels;
        }
        companion object
        {
            private const val serialVersionUID: Long = 1
        }
    }

    class _layer :Serializable {
        /**
         * undo and redo hold the layer history's entries; get_frame_bitmap reads only the top of
         * undo, decoded as run-length pairs.
         */
        var undo: Stack<IntArray> = Stack<IntArray>()
        var redo: Stack<IntArray> = Stack<IntArray>()
        var is_hide: Boolean = false
        var opacity: Int = 0

        constructor(layer: Layer) {
            this.is_hide = layer.IsHide
            this.opacity = layer.Opacity
            this.undo = layer.getHistory().Undo
            this.redo = layer.getHistory().Redo
        }
        companion object
        {
            private const val serialVersionUID: Long = 1
        }
    }

    companion object
    {
        private const val serialVersionUID: Long = 1
    }
}
