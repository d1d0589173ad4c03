package com.syritia.mypixslabapp.Dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.syritia.mypixslabapp.Libs.MeterNumberPicker.MeterView
import com.syritia.mypixslabapp.PixelArtCanvas.Core.Content
import com.syritia.mypixslabapp.R
import com.syritia.mypixslabapp.Views.FrameView

/**
 * Dialog that edits the duration of the selected frame of the selected clip, or duplicates or
 * deletes that frame.
 */
class FrameSettingsDialog : DialogFragment {

    lateinit var content: Content
    var prevO: Boolean = false
    var nextO: Boolean = false

    // The fragment manager re-makes a fragment through the no-argument constructor.
    constructor() : super()

    constructor(
        content : Content,
        prevO: Boolean,
        nextO: Boolean
    ) : super() {
        this.content = content
        this.prevO = prevO
        this.nextO = nextO
    }



    var listener: FrameSettingsListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-made by the fragment manager after a rotation or a restart, it no longer holds what
        // it edits, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background leaves only the layout's own shape visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_frame_settings, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val frameTimer = view.findViewById<MeterView>(R.id.frame_time)
        val saveButton = view.findViewById<Button>(R.id.save)
        val cancelButton = view.findViewById<Button>(R.id.close)
        val deleteFrameButton = view.findViewById<Button>(R.id.delete)
        val duplicateFrameButton = view.findViewById<Button>(R.id.duplicate)
        val frameDurationDisplay = view.findViewById<TextView>(R.id.text_second)

        // FrameDuration holds seconds while the meter holds milliseconds; 0.25 becomes 250.
        // toInt drops any fraction of a millisecond, e.g. 0.0125 gives 12.
        frameTimer.setValue((content.getSelectedClip().getSelectedFrame().FrameDuration * 1000).toInt())
        frameDurationDisplay.text = "${content.getSelectedClip().getSelectedFrame().FrameDuration }s"
        frameTimer.setMeterViewListener(object : MeterView.MeterViewListener{
            override fun onNumberChosen() {
                val value: Float = frameTimer.getValue().toFloat()
                // Float division keeps the fraction, e.g. 1250 shows as 1.25s.
                frameDurationDisplay.text = "${value / 1000}s"
            }
        })


        duplicateFrameButton.setOnClickListener {
            // Content changes before the listener is notified, so the listener already sees the
            // new frame list.
            content.getSelectedClip().DuplicateFrame(content.getSelectedClip().SelectedFrame)
            listener?.onSettingsDone(null, prevO, nextO)
            dismiss()
        }

        deleteFrameButton.setOnClickListener {
            // Keep at least one frame in the clip
            if (  content.getSelectedClip().getFramesCount() > 1) {
                content.getSelectedClip().DeleteFrame(content.getSelectedClip().SelectedFrame)
                listener?.onSettingsDone(null, prevO, nextO)
                dismiss()
            }

        }


        saveButton.setOnClickListener {
            // The meter value is in milliseconds
            val frameDuration: Int = frameTimer.getValue()
            // The listener stores it on the selected frame, then refreshes the strip and canvas.
            listener?.onSettingPlayback(frameDuration)
            listener?.onSettingsDone(null, prevO, nextO)

            dismiss()
        }

        cancelButton.setOnClickListener {
            // Simply dismiss the dialog
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Make the dialog width fill the parent
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    // Function to set the listener
    fun setFrameSettingsListener(lst: FrameSettingsListener) {
        listener = lst
    }



    companion object {
        fun newInstance(title: String?, currentContent: Content, prevO: Boolean, nextO: Boolean)
        : FrameSettingsDialog {
            val dialog = FrameSettingsDialog(currentContent, prevO, nextO)
            val args = Bundle()
            // Only the title goes into the arguments. Content and the two flags are passed through
            // the constructor.
            args.putString("title", title)
            dialog.arguments = args
            return dialog
        }
    }


    interface FrameSettingsListener {
        fun onSettingsDone(FrameTile: FrameView?, is_previous_onionskin_active: Boolean, is_next_onionskin_active: Boolean)
        fun onSettingPlayback(duration: Int)
    }
}
