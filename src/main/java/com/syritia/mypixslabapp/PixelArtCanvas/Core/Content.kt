/*
 * Holds one drawing's canvas size, palette and color selection, plus a list of clips picked by the
 * selected clip index. DrawFrameLayers scales each visible layer of the selected frame onto
 * CanvasSizeOnScreen, which starts at zero and must be set before anything shows. setUpContentData
 * rebuilds clips and color state from serialized data.
 */
package com.syritia.mypixslabapp.PixelArtCanvas.Core

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF

// keep a single copy of this class for every drawing and display any data/file/sketch from it
class Content (width: Int, height: Int,Title :String) {
    var CanvasWidth = width
    var CanvasHeight = height
    private var ProjectName = Title
    var Palette = ArrayList<Int>()
    var SelectedColorInPalette = -1
    var SelectedColor = Color.BLACK
    var ProjectPath = ""
    private  val CanvasContent : ArrayList<Clip>
    var SelectedClip : Int = 0
    var CanvasSizeOnScreen = PointF()
    var PixelSize : Float = 0.0f
    var PixelsArray = IntArray(height*width)
    var PixelArtPaint : Paint
    /**
     * Starting with one clip keeps SelectedClip 0 valid as soon as the object exists.
     */
    init {
        CanvasContent = ArrayList<Clip>()
        PixelArtPaint = android.graphics.Paint()
        // With anti-aliasing, dithering and bitmap filtering off, enlarged pixels stay sharp
        // squares instead of blurring.
        PixelArtPaint.setAntiAlias(false);
        PixelArtPaint.setDither(false);
        PixelArtPaint.setFilterBitmap(false);
        CanvasContent.add(Clip(CanvasWidth,CanvasHeight))
    }

    fun getProjectName(): String {
        return ProjectName
    }

    fun setProjectName(NewTitle: String) {
        ProjectName = NewTitle
    }

    fun getCanvasSize(): Point {
        return Point(CanvasWidth, CanvasHeight)
    }

    fun getClip(position:Int): Clip{
        return  CanvasContent[position]
    }

    fun getSelectedClip(): Clip {
        return getClip(SelectedClip)
    }

    fun getClipsCount(): Int {
        return CanvasContent.size
    }

    fun DrawFrameLayers(canvas : Canvas){

        // Layers draw in index order, so a higher index paints over lower ones.
        for ( i in 0.. getSelectedClip().getSelectedFrame().getLayersSize() - 1) {
            if ( i < getSelectedClip().getSelectedFrame().getLayersSize()) {
                if( getSelectedClip().getSelectedFrame().getLayer(i).IsHide == false ) {
                    // work just with one paint and update its Alpha value with each layer
                    this.PixelArtPaint.setAlpha( getSelectedClip().getSelectedFrame().getLayer(i).Opacity )
                    // Stretches the canvas-sized bitmap to the screen size, so a 32x32 canvas on a
                    // 640x640 area draws each pixel as a 20x20 square.
                    canvas.drawBitmap( getSelectedClip().getSelectedFrame().getLayer(i).getBitmap() ,
                        Rect(0,0, CanvasWidth , CanvasHeight) , RectF(0f, 0f, CanvasSizeOnScreen.x, CanvasSizeOnScreen.y) ,
                        PixelArtPaint)
                }
            }
            else
                break
        }

    }

    fun setUpContentData(data : ContentObjectSerializable._content){
        // Palette entries are appended to any already present; if data has no clips the list stays
        // empty and getSelectedClip throws.
        CanvasContent.clear()
        this.Palette.addAll( data.palette )
        this.SelectedColorInPalette = data.selected_color_in_palette
        this.SelectedColor = data.selected_color
        for ( i in 0.. data.clips.size - 1)
        {
            // Each clip is built at the current canvas dimensions before its saved frames are
            // applied.
            this.CanvasContent.add(Clip(this.CanvasWidth , this.CanvasHeight))
            CanvasContent[i].setUpClip(data.clips[i])
        }
    }
}
