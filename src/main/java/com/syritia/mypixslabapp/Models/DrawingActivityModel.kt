package com.syritia.mypixslabapp.Models

import android.graphics.Color

// keep the data of the drawing activity in this class
class DrawingActivityModel {

    //drawing tools
    companion object {
        /**
         * Tool ids are plain ints matched against SelectedTool, so each must stay distinct.
         */
        val pencilId = 0
        val eraserId = 1
        val fillFoldId = 2
        val eyeDropId = 3
        val shapesId = 4
        val selectionId = 5

        val AppFolderName :String = "PixsLab Images"
    }

    var SelectedTool = pencilId
    // drawing main functions
    var IsAnimationActive = false
    // drawing properties
    var IsProjectSaved = false
    var IsBackgroundTransparent = true
    var IsBackgroundSolid = false
    /**
     * Colour packed as an ARGB int, starting as opaque white.
     */
    var SolidBackground = Color.WHITE
    var IsGridActive = false
    var IsPreviousOnionFrameActive = true
    var IsNextOnionFrameActive = false
    var IsMirrorActive = false
    var IsTilesActive = false
}
