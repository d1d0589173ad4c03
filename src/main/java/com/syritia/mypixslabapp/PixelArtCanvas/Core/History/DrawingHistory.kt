/*
 * Keeps a layer's drawing history as two stacks of run-length encoded pixel snapshots that decode
 * to width*height pixels. PushUndo adds a snapshot and empties Redo. DoUndo and DoRedo only move
 * the top entry between the stacks, so the caller decodes and shows it.
 */
package com.syritia.mypixslabapp.PixelArtCanvas.Core.History

import java.util.Stack

class DrawingHistory(var width: Int, var height: Int) {

    var Undo: Stack<IntArray> = Stack()
    var Redo: Stack<IntArray> = Stack()
    /**
     * Undo holds at most this many snapshots; pushing one more drops the oldest, which sits at
     * index 0 of the stack.
     */
    var MAX_SIZE = 30

    fun PushUndo(pixels: IntArray) {
        Undo.push(encodeData(pixels))

        if(Redo.isNotEmpty()) {
            Redo.clear()
        }

        if(Undo.size > MAX_SIZE) {
            Undo.removeFirst()
        }
    }

    fun PushRedo(pixels: IntArray) {
        // Inserted at index 0, so this snapshot lands at the bottom of Redo and is popped last.
        Redo.add(0, encodeData(pixels))
    }

    fun DoUndo() {
        Redo.push(Undo.pop())
    }

    fun DoRedo() {
        Undo.push(Redo.pop())
    }

    fun getLastUndo(): IntArray {

        return if(Undo.size == 0) {
            // With no history the picture is all zeros, which is fully transparent in ARGB.
            IntArray(width * height)
        } else {
            decodeData(Undo.peek())
        }

    }

    fun IsUndoEmpty(): Boolean {
        // True while one snapshot or none exists, since the top snapshot is the current picture
        // and has nothing before it.
        return Undo.size - 1 < 1
    }

    fun IsRedoEmpty(): Boolean {
        // Every redo entry is a step that can be taken, unlike the undo stack's current state.
        return Redo.size < 1
    }

    // Run-length encoding: stores (color, count) pairs
    fun encodeData(pixels: IntArray): IntArray {

        // Example: [5, 5, 7] becomes [5, 2, 7, 1]; an empty input gives an empty array.
        val Encoded: MutableList<Int> = mutableListOf()
        var pixelID = 0

        while(pixelID <  pixels.size) {
            var colorCount = 1
            while((pixelID <  pixels.size - 1) && (pixels[pixelID] == pixels[pixelID + 1])) {
                colorCount += 1
                pixelID++
            }
            Encoded.add(pixels[pixelID])
            Encoded.add(colorCount)
            pixelID++
        }

        return Encoded.toIntArray()
    }

    fun decodeData(pixels: IntArray): IntArray {

        // Runs are written from index 0, and positions past the sum of the counts stay 0. The
        // counts must sum to at most width*height.
        val Decoded = IntArray(width * height)
        var pixelID = 0

        for(i in 1 until pixels.size step 2) {

            for(z in 0 until pixels[i]) {
                Decoded[pixelID] = pixels[i - 1]
                pixelID++
            }

        }

        return Decoded
    }

}
