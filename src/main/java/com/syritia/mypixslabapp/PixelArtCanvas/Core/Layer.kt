/*
 * Wraps one drawing layer: a lazily built ARGB bitmap plus its DrawingHistory, visibility and
 * opacity. The bitmap is rebuilt from the newest undo snapshot whenever it is missing or recycled.
 * Undo and redo write the chosen snapshot straight into the bitmap, so getBitmap must run before
 * doUndo or doRedo. Copied and restored layers fill their stacks by appending existing entries.
 */
package com.syritia.mypixslabapp.PixelArtCanvas.Core

import android.graphics.Bitmap
import android.graphics.Color
import com.syritia.mypixslabapp.PixelArtCanvas.Core.History.DrawingHistory
import java.util.Stack

class Layer(width: Int, height: Int) {

    private var LayerBitmap: Bitmap? = null
    private var LayerWidth = width
    private var LayerHeight = height
    private var History: DrawingHistory = DrawingHistory(width, height)

    fun getBitmap(): Bitmap {

        // Also rebuilt after recycling, so a recycled bitmap comes back on the next call.
        if(LayerBitmap == null || LayerBitmap!!.isRecycled) {
            val temp = Bitmap.createBitmap(LayerWidth, LayerHeight, Bitmap.Config.ARGB_8888)
            LayerBitmap = temp
            temp.setPixels(this.getLastUndoData(), 0, LayerBitmap!!.width, 0, 0, LayerBitmap!!.width, LayerBitmap!!.height)
        }

        return LayerBitmap!!
    }

    fun AddUndo(pixels: IntArray) {

        History.PushUndo(pixels)

    }

    fun doUndo() {

        val commandsCount = History.Undo.size

        // The top of Undo is the picture now shown, so after it moves to Redo the new top is
        // displayed.
        if(commandsCount > 1) {

            History.DoUndo()
            LayerBitmap!!.setPixels(History.decodeData(History.Undo.peek()), 0, LayerBitmap!!.width, 0, 0, LayerBitmap!!.width, LayerBitmap!!.height)

        } else if(History.Undo.size != 0) {

            History.DoUndo()
            // The only snapshot was undone, so the layer goes back to all zeros, which is
            // transparent.
            LayerBitmap!!.setPixels(IntArray(LayerWidth * LayerHeight), 0, LayerBitmap!!.width, 0, 0, LayerBitmap!!.width, LayerBitmap!!.height)

        }

    }

    fun doRedo() {

        val commandsCount = History.Redo.size

        if(commandsCount >= 1) {

            // Shows the Redo top before moving it, so it becomes the current state on Undo.
            LayerBitmap!!.setPixels(History.decodeData(History.Redo.peek()), 0, LayerBitmap!!.width, 0, 0, LayerBitmap!!.width, LayerBitmap!!.height)
            History.DoRedo()

        }

    }

    fun getUndoData(): Stack<IntArray> {
        return History.Undo
    }

    fun getLastUndoData(): IntArray {
        return History.getLastUndo()
    }

    fun getUndoSize(): Int {
        return History.Undo.size
    }

    fun getRedoSize(): Int {
        return History.Redo.size
    }

    fun getHistory(): DrawingHistory {
        return History
    }

    fun setHistory(_undo: Stack<IntArray>, _redo: Stack<IntArray>) {
        // Appends to whatever the stacks already hold instead of replacing it.
        History.Undo.addAll(_undo)
        History.Redo.addAll(_redo)
    }

    fun getPixelColor(x: Int, y: Int): Int {

        if(x >= 0 && y >= 0 && x < LayerWidth && y < LayerHeight) {
            return getBitmap().getPixel(x, y)
        }

        // Coordinates outside the layer read as transparent instead of throwing.
        return Color.TRANSPARENT;

    }

    fun setUpLayer(_data: ContentObjectSerializable._layer) {
        getHistory().Undo.addAll(_data.undo)
        getHistory().Redo.addAll(_data.redo)
        IsHide = _data.is_hide
        Opacity = _data.opacity
    }

    fun getNewCopy(): Layer {

        val newlayer = Layer(LayerWidth, LayerHeight)
        // addAll copies references, so both layers share the same encoded arrays.
        newlayer.History.Undo.addAll(getHistory().Undo)
        newlayer.History.Redo.addAll(getHistory().Redo)
        newlayer.IsHide = IsHide
        newlayer.Opacity = Opacity

        val bitmap = newlayer.getBitmap()
        val pixels = if(newlayer.History.Undo.empty()) {
            IntArray(LayerWidth * LayerHeight)
        } else {
            newlayer.History.decodeData(newlayer.History.Undo.peek())
        }
        // Writes the same pixels that getBitmap already drew from getLastUndo.
        bitmap.setPixels(pixels, 0, newlayer.LayerBitmap!!.width, 0, 0, newlayer.LayerBitmap!!.width, newlayer.LayerBitmap!!.height)

        return newlayer
    }

    var Opacity = 255
    var IsHide = false
}
