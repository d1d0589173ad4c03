/*
 * Holds one animation frame as an ordered list of layers, bottom first, plus a cached composite
 * bitmap of the same size. The layer operations edit the list and SelectedLayer, but none of them
 * redraws. Callers must call ReDrawFrame to refresh the composite that getFrameBitmap,
 * getPixelColor and getFrameData read. setUpFrame and getNewCopy rebuild a frame from a
 * ContentObjectSerializable._frame snapshot or from another frame.
 */
package com.syritia.mypixslabapp.PixelArtCanvas.Core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff

class Frame {
    /**
     * Property initializers, including FrameContent declared further down, run before this body,
     * so the list exists when the first layer is added. A new frame always starts with one layer,
     * selected at index 0.
     */
    constructor(wid:Int,hig:Int)
    {
        this.FrameWidth = wid
        this.FrameHeight = hig
        FrameContent.add(Layer(FrameWidth,FrameHeight))
        FrameBitmap =  Bitmap.createBitmap(wid,hig, Bitmap.Config.ARGB_8888)
    }

    fun getLayer(position:Int):Layer
    {
        return FrameContent[position]
    }
    fun getSelectedLayer(): Layer
    {
        return getLayer(SelectedLayer)
    }
    fun getLayersSize():Int
    {
        return FrameContent.size
    }
     fun getAllLayers(): ArrayList<Layer>
    {
        return FrameContent
    }
    fun addNewLayer()
    {
        FrameContent.add(Layer(FrameWidth,FrameHeight))
        ChangeLayer(FrameContent.size-1)
    }
    fun ChangeLayer(position: Int)
    {
        SelectedLayer = position
    }
    fun DeleteLayer(position: Int)
    {
        FrameContent.removeAt(position)
        // Selection moves to the layer below the removed one; deleting position 2 of 4 selects 1.
        // Removing index 0 keeps 0, which now points at the former index 1.
        ChangeLayer(if (position > 0) position-1 else position)
    }
    fun DuplicateLayer(position:Int) {
        // The copy is inserted at position, pushing the original to position+1. SelectedLayer is
        // left unchanged, so it now points at the copy.
        FrameContent.add(position, FrameContent[position].getNewCopy())
    }

    /**
     * position must be at least 1. Both layers are drawn with no Paint, ignoring Opacity and
     * IsHide. The result replaces the upper layer's pixels, and its undo stack then holds only the
     * merged state. Removing the lower layer shifts the merged one to position-1, which becomes
     * selected; merging 3 into 2 leaves the result at 2.
     */
    fun MergeDown(position: Int) {
        var tempbitmap = Bitmap.createBitmap(FrameWidth,FrameHeight, Bitmap.Config.ARGB_8888)
        var canvas = Canvas(tempbitmap)
        canvas.drawBitmap(FrameContent[position-1].getBitmap(),0.0F,0.0F,null)
        canvas.drawBitmap(FrameContent[position].getBitmap(),0.0F,0.0F,null)

        FrameContent[position].getHistory().Undo.clear()
        FrameContent[position].getHistory().Redo.clear()

        var pixels: IntArray= IntArray(FrameWidth*FrameHeight)
        tempbitmap.getPixels(pixels,0 ,FrameWidth,0,0, FrameWidth,FrameHeight)
        FrameContent[position].getHistory().Undo.push(FrameContent[position].getHistory().encodeData(pixels))

        FrameContent[position].getBitmap().setPixels(pixels,0,FrameWidth,0,0, FrameWidth,FrameHeight)

        FrameContent.removeAt(position-1)
        ChangeLayer(position-1)
        tempbitmap.recycle()
    }

    /**
     * Recycles every layer bitmap but keeps the layers in the list and leaves FrameBitmap alone,
     * so drawing the layers afterwards is not possible.
     */
    fun FreeAllLayers() {
        for (x in 0..FrameContent.size-1)
        {
           FrameContent[x].getBitmap().recycle()
        }

    }

    private var FrameWidth: Int = 0
    private var FrameHeight: Int = 0
    private var FrameBitmap: Bitmap
    var SelectedLayer: Int=0
    var FrameDuration:Double = 0.1

    fun getFrameBitmap(do_redraw: Boolean): Bitmap {
        return FrameBitmap
    }
    fun getFrameBitmap(): Bitmap {
        if (FrameBitmap ==null || FrameBitmap.isRecycled)
        {
            return ReDrawFrame()
        }
        return FrameBitmap
    }

    /**
     * Copies the composite as last drawn, so call ReDrawFrame first if the layers changed since.
     */
    fun getFrameData() :IntArray
    {
        var pixels :IntArray= IntArray(FrameWidth*FrameHeight)
        FrameBitmap.getPixels(pixels,0,FrameWidth,0,0 ,FrameWidth,FrameHeight)
        return pixels
    }
    /**
     * Coordinates outside the frame return 0, which is fully transparent; (-1, 0) and (FrameWidth,
     * 0) both give 0.
     */
    fun getPixelColor(_x:Int,_y:Int):Int
    {
        if (_x >=0 && _y >=0 && _x < FrameWidth && _y < FrameHeight)
        {
            return getFrameBitmap().getPixel(_x,_y)
        }
        return 0
    }

    fun ReDrawFrame():Bitmap
    {
        var canvas:Canvas = Canvas(FrameBitmap)
        // CLEAR wipes the previous composite, since drawing alone would blend the layers over old
        // pixels. Visible layers are then painted from index 0 upwards with their Opacity (0 to
        // 255) as alpha, and the same FrameBitmap instance is returned.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        for (i in 0 .. FrameContent.size-1)
        {
            if (!FrameContent[i].IsHide)
            {
                var paint:Paint = Paint()
                paint.alpha = FrameContent[i].Opacity
                canvas.drawBitmap(FrameContent[i].getBitmap(),0.0F,0.0F,paint)
            }
        }
        return FrameBitmap
    }
    private val FrameContent: ArrayList<Layer> = ArrayList()

    /**
     * _data must come from a frame of the same width and height, because frame_data fills
     * FrameBitmap directly with FrameWidth as the row stride. The layers are replaced by fresh
     * ones, each restored through setUpLayer.
     */
    fun setUpFrame(_data: ContentObjectSerializable._frame)
    {
        this.FrameContent.clear()
        this.FrameDuration = _data.frame_rate
        this.SelectedLayer = _data.selected_layer
        this.FrameBitmap.setPixels(_data.frame_data,0,this.FrameWidth,0,0,this.FrameWidth,this.FrameHeight)
        for (i:Int in 0 .. _data.layers.size-1)
        {
            this.FrameContent.add(Layer(this.FrameWidth,this.FrameHeight))
            this.FrameContent[i].setUpLayer(_data.layers[i])
        }
    }

    fun getNewCopy(): Frame {
        var newCopy = Frame(FrameWidth, FrameHeight)
        // The constructor already added a blank layer, so it is cleared before the copies go in.
        // SelectedLayer is not carried over and stays 0, and the composite is redrawn so the copy
        // is ready to display.
        newCopy.getAllLayers().clear()
        for (x in 0 .. FrameContent.size-1) {
            newCopy.getAllLayers().add(FrameContent[x].getNewCopy())
        }
        newCopy.FrameDuration = FrameDuration
        newCopy.ReDrawFrame()
        return newCopy
    }

}
