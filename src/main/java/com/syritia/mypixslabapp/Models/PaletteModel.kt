package com.syritia.mypixslabapp.Models

class PaletteModel(name:String, colors : IntArray){
    var Name = name
    /**
     * Holds the array it was given, not a copy, so edits through either are shared.
     */
    var Colors = colors
}
