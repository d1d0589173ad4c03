package com.syritia.mypixslabapp.Models

import com.syritia.mypixslabapp.PixelArtCanvas.Core.ContentObjectSerializable

// holds the list of projects and the style used to display them
class ProjectsModel {
    var DisplayStyles: Int = 0
    /**
     * Starts empty rather than null.
     */
    var projects : ArrayList<ContentObjectSerializable> = ArrayList<ContentObjectSerializable>()
}
