/*
 * Pairs a palette name with its color integers, both reassignable.
 */
package com.syritia.mypixslabapp.Models

class PaletteModel(name:String, colors : IntArray){
    var name = name
    var colors = colors
}
