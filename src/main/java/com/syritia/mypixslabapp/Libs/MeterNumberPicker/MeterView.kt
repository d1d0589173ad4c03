package com.syritia.mypixslabapp.Libs.MeterNumberPicker

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.NumberPicker

/**
 * A meter-style number picker: one wheel per decimal digit, most significant first, so four
 * wheels reach 0 to 9999. Turning any wheel reports through MeterViewListener.
 */
class MeterView(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {

    interface MeterViewListener {
        fun onNumberChosen()
    }

    var listener: MeterViewListener? = null
    val Digits = ArrayList<NumberPicker>()

    init {
        orientation = HORIZONTAL
        repeat(DIGITS_COUNT) {
            val digit = NumberPicker(context)
            digit.minValue = 0
            digit.maxValue = 9
            digit.setOnValueChangedListener { _, _, _ -> listener?.onNumberChosen() }
            Digits.add(digit)
            addView(digit)
        }
    }

    /**
     * Values past the wheels' range keep only their lowest digits, e.g. 12345 shows as 2345.
     */
    fun setValue(value: Int) {
        var rest = value
        for (i in Digits.size - 1 downTo 0) {
            Digits[i].value = rest % 10
            rest /= 10
        }
    }

    fun getValue(): Int {
        var value = 0
        for (digit in Digits) {
            value = value * 10 + digit.value
        }
        return value
    }

    fun setMeterViewListener(lst: MeterViewListener) {
        listener = lst
    }

    companion object {
        const val DIGITS_COUNT = 4
    }
}
