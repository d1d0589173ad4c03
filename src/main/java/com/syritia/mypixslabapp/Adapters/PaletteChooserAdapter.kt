/*
 * Builds spinner rows that show a palette's name beside its swatch strip, reading palette
 * definitions from the DefaultPalettes.json asset. getView and getDropDownView share one row
 * builder, which parses the asset into ListOfPalette before filling the row at the requested
 * position. The row count comes from the string list given to ArrayAdapter, while row contents and
 * getPalette come from ListOfPalette, so the two must line up by index.
 */
package com.syritia.mypixslabapp.Adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.syritia.mypixslabapp.Models.PaletteModel
import com.syritia.mypixslabapp.R
import com.syritia.mypixslabapp.Views.PaletteDisplayView
import org.json.JSONArray
import java.io.InputStream

class PaletteChooserAdapter(context: Context, resourceId: Int, objects:ArrayList<String>) : ArrayAdapter<String>(context, resourceId, objects) {
    var ListOfPalette=ArrayList<PaletteModel>()

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return getCustomView(position, convertView, parent)
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent)
    }
    fun getCustomView(position: Int, convertView: View?, parent: ViewGroup?):View{
        var v=LayoutInflater.from(parent!!.context).inflate(R.layout.item_palette_chooser,parent,false)
        setupDefaultPalettes()
        val nametv=v.findViewById<TextView>(R.id.pal_name)
        val palview=v.findViewById<PaletteDisplayView>(R.id.pal_view)
        nametv.text=ListOfPalette[position].name
        palview.set_Colors(ListOfPalette[position].colors)
        return v
    }
    /**
     * Expects a JSON array of objects, each with a string name and a colors array, and appends one
     * PaletteModel per entry; a missing key or malformed JSON throws JSONException.
     */
    fun setupDefaultPalettes(){
        val inputStream: InputStream =  context.assets.open("DefaultPalettes.json")
        val content = inputStream.bufferedReader().use { it.readText() }
        val palettesJsonArray=JSONArray(content)
        repeat(palettesJsonArray.length()){
            val palJsonObject=palettesJsonArray.getJSONObject(it)
            ListOfPalette.add(PaletteModel(palJsonObject.getString("name"),JsonArrToIntArr(palJsonObject.getJSONArray("colors"))))
        }

    }
    /**
     * Converts color strings with Color.parseColor, so "#FF0000" gives 0xFFFF0000. An empty array
     * yields an empty IntArray, and an unparseable string throws IllegalArgumentException.
     */
    fun JsonArrToIntArr(Arr :JSONArray):IntArray{
        val ints:IntArray=IntArray(Arr.length())
        for (i in 0..Arr.length()-1){
            ints[i]=Color.parseColor(Arr.getString(i))
        }
        return ints
    }
    /**
     * Holds data only after a row has been built, because ListOfPalette is filled inside
     * getCustomView.
     */
    fun getPalette(indx:Int):IntArray{
        return ListOfPalette[indx].colors
    }

}
