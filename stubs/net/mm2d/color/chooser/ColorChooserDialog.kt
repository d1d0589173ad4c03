// Stand-in for net.mm2d's color-chooser library, which no package registry here serves. It keeps
// the two calls this app makes: show() opens a small dialog where the user sets a colour by its
// alpha, red, green and blue values, and registerListener() gets the chosen colour (or the cancel)
// back through the activity's fragment results.
package net.mm2d.color.chooser

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * show packs the request key, starting colour and alpha flag into the ChooserDialog's arguments,
 * and the dialog posts a result under that same key, so registerListener must be given the same
 * key to hear it. The result holds either the edited colour or a canceled flag. Without alpha, the
 * colour is made opaque and its alpha bar is built but never shown.
 */
object ColorChooserDialog {
    private const val KEY_REQUEST = "request_key"
    private const val KEY_COLOR = "color"
    private const val KEY_WITH_ALPHA = "with_alpha"
    private const val KEY_CANCELED = "canceled"

    /** initialTab is accepted for the library's signature; this dialog has one tab. */
    fun show(activity: FragmentActivity, requestKey: String, initialColor: Int, withAlpha: Boolean, initialTab: Int) {
        val dialog = ChooserDialog()
        dialog.arguments = bundleOf(
            KEY_REQUEST to requestKey, KEY_COLOR to initialColor, KEY_WITH_ALPHA to withAlpha
        )
        dialog.show(activity.supportFragmentManager, requestKey)
    }

    fun registerListener(activity: FragmentActivity, requestKey: String, onSelect: (Int) -> Unit, onCancel: (() -> Unit)?) {
        activity.supportFragmentManager.setFragmentResultListener(requestKey, activity) { _, result ->
            if (result.getBoolean(KEY_CANCELED)) onCancel?.invoke() else onSelect(result.getInt(KEY_COLOR))
        }
    }

    class ChooserDialog : DialogFragment() {
        var color = Color.BLACK
        val bars = ArrayList<SeekBar>()

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = requireArguments()
            color = args.getInt(KEY_COLOR)
            if (!args.getBoolean(KEY_WITH_ALPHA)) color = color or 0xFF000000.toInt()
            val preview = View(requireContext())
            preview.setBackgroundColor(color)
            val layout = LinearLayout(requireContext())
            layout.orientation = LinearLayout.VERTICAL
            layout.setPadding(48, 24, 48, 0)
            layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, 96)
            // One bar per channel, highest byte first: alpha, red, green, blue.
            for ((index, name) in listOf("Alpha", "Red", "Green", "Blue").withIndex()) {
                val shift = 24 - index * 8
                val bar = SeekBar(requireContext())
                bar.max = 255
                bar.progress = (color ushr shift) and 0xFF
                bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        color = (color and (0xFF shl shift).inv()) or (progress shl shift)
                        preview.setBackgroundColor(color)
                    }
                    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                })
                bars.add(bar)
                if (index == 0 && !args.getBoolean(KEY_WITH_ALPHA)) continue
                val label = TextView(requireContext())
                label.text = name
                layout.addView(label)
                layout.addView(bar)
            }
            return AlertDialog.Builder(requireContext())
                .setTitle("Choose a colour")
                .setView(layout)
                .setPositiveButton("OK") { _, _ -> sendResult(bundleOf(KEY_COLOR to color)) }
                .setNegativeButton("Cancel") { _, _ -> sendResult(bundleOf(KEY_CANCELED to true)) }
                .create()
        }

        override fun onCancel(dialog: DialogInterface) {
            super.onCancel(dialog)
            sendResult(bundleOf(KEY_CANCELED to true))
        }

        private fun sendResult(result: Bundle) {
            parentFragmentManager.setFragmentResult(requireArguments().getString(KEY_REQUEST)!!, result)
        }
    }
}
