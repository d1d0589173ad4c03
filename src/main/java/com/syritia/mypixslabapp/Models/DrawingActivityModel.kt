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
        val selectioId = 5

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
    var IsPreviuosOninFrameActive = true
    var IsNextOninFrameActive = false
    var IsMirrorActive = false
    var IsTilesActive = false
}

// Callers read and write these settings by their Java bean names (getX()/setX(), and isX or x as
// properties); these extensions give each setting those names.
fun DrawingActivityModel.getSelectedTool() = SelectedTool
fun DrawingActivityModel.setSelectedTool(value: Int) { SelectedTool = value }
@get:JvmName("selectedToolProperty") val DrawingActivityModel.selectedTool get() = SelectedTool
fun DrawingActivityModel.getIsAnimationActive() = IsAnimationActive
fun DrawingActivityModel.setIsAnimationActive(value: Boolean) { IsAnimationActive = value }
fun DrawingActivityModel.getIsBackgroundTransparent() = IsBackgroundTransparent
fun DrawingActivityModel.setIsBackgroundTransparent(value: Boolean) { IsBackgroundTransparent = value }
val DrawingActivityModel.isBackgroundTransparent get() = IsBackgroundTransparent
fun DrawingActivityModel.getIsBackgroundSolid() = IsBackgroundSolid
fun DrawingActivityModel.setIsBackgroundSolid(value: Boolean) { IsBackgroundSolid = value }
val DrawingActivityModel.isBackgroundSolid get() = IsBackgroundSolid
fun DrawingActivityModel.getSolidBackground() = SolidBackground
fun DrawingActivityModel.setSolidBackground(value: Int) { SolidBackground = value }
@get:JvmName("solidBackgroundProperty") val DrawingActivityModel.solidBackground get() = SolidBackground
fun DrawingActivityModel.getIsGridActive() = IsGridActive
fun DrawingActivityModel.setIsGridActive(value: Boolean) { IsGridActive = value }
val DrawingActivityModel.isGridActive get() = IsGridActive
fun DrawingActivityModel.getIsPreviuosOninFrameActive() = IsPreviuosOninFrameActive
fun DrawingActivityModel.setIsPreviuosOninFrameActive(value: Boolean) { IsPreviuosOninFrameActive = value }
val DrawingActivityModel.isPreviuosOninFrameActive get() = IsPreviuosOninFrameActive
fun DrawingActivityModel.getIsNextOninFrameActive() = IsNextOninFrameActive
fun DrawingActivityModel.setIsNextOninFrameActive(value: Boolean) { IsNextOninFrameActive = value }
val DrawingActivityModel.isNextOninFrameActive get() = IsNextOninFrameActive
fun DrawingActivityModel.getIsMirrorActive() = IsMirrorActive
fun DrawingActivityModel.setIsMirrorActive(value: Boolean) { IsMirrorActive = value }
val DrawingActivityModel.isMirrorActive get() = IsMirrorActive
fun DrawingActivityModel.getIsTilesActive() = IsTilesActive
fun DrawingActivityModel.setIsTilesActive(value: Boolean) { IsTilesActive = value }
val DrawingActivityModel.isTilesActive get() = IsTilesActive
