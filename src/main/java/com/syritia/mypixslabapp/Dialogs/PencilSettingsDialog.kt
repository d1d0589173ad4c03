/*
 * Offers a bottom sheet where the pencil width is picked from 1 to 9 pixels on a seek bar, opening
 * at the constructor's size. The label updates as the bar moves, and onPencilSizeChanged on the
 * listener fires with the final width when the touch ends. The sheet's behavior is captured in
 * onCreateDialog and used in onStart to expand the sheet, so the code depends on that lifecycle
 * order.
 */
package com.syritia.mypixslabapp.Dialogs

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syritia.mypixslabapp.R
import android.app.Dialog

class PencilSettingsDialog(var size: Int = 1) : BottomSheetDialogFragment() {
    private var mBehavior: BottomSheetBehavior<View>? = null
    var onClickListener: OnDialogPressed? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // Re-made by the fragment manager after a rotation or a restart, it no longer holds what
        // it edits, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val view = View.inflate(context, R.layout.bottom_sheet_pencil_dialog, null)

        val bar = view.findViewById<SeekBar>(R.id.PenSize)
        val pixSizeTxt = view.findViewById<TextView>(R.id.PenSizeTxt)

        val min = 1
        val step = 1

        bar.max = 9 - min
        pixSizeTxt.text = size.toString() + "px"
        // This is set before the listener is attached, which is why the label is filled in by hand
        // above. The bar clamps sizes outside 1 to 9, but the label still shows them as given.
        bar.progress = (size - 1)

        bar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val scaledValue = min + progress * step
                pixSizeTxt.text = scaledValue.toString() + "px"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val scaledValue = min + bar.progress * step
                onClickListener?.onPencilSizeChanged(scaledValue)
            }
        })

        dialog.setContentView(view)
        // The behavior comes from the container that hosts the sheet, not from the inflated view
        // itself.
        mBehavior = BottomSheetBehavior.from(view.parent as View)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // mBehavior is non-null here because the dialog, and with it the behavior, is created
        // before onStart runs.
        mBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
    }

    val screenHeight: Int
        get() = Resources.getSystem().displayMetrics.heightPixels

    fun setOnDialogPressed(listener: OnDialogPressed) {
        onClickListener = listener
    }

    interface OnDialogPressed {
        fun onPencilSizeChanged(size: Int)
    }

}
