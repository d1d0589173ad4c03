/*
 * Shows a dialog that previews the selected layer of the selected frame in the selected clip of a
 * Content, with a seek bar that sets the preview's outline width from 1 to 10. The bitmap goes to
 * the preview at once if the preview is ready, or through its creation callback if it is not.
 * Width changes reach the preview only when the finger is lifted, and always in green.
 */
package com.syritia.mypixslabapp.Dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.syritia.mypixslabapp.PixelArtCanvas.Core.Content
import com.syritia.mypixslabapp.R
import com.syritia.mypixslabapp.Views.OutlinePreview

class OutLinedToolDialog() : DialogFragment() {
    lateinit var content: Content

    /**
     * content is lateinit and is set only here, so reading it on an instance that did not go
     * through this constructor throws.
     */
    constructor(content: Content) : this() {
        this.content = content
    }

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
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_outlined_bitmap, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val preview = view.findViewById<OutlinePreview>(R.id.OutlinePreview)


        // Wait for the preview to be created before handing it the bitmap
        if (preview.IsCreated== false){
            preview.setPreviewListener(object : OutlinePreview.PreviewListener{
                override fun onViewCreated() {
                    preview.setPixelArtPreview(content.getSelectedClip().getSelectedFrame().getSelectedLayer().getBitmap())
                }
            })
        }else{
            preview.setPixelArtPreview(content.getSelectedClip().getSelectedFrame().getSelectedLayer().getBitmap())
        }



        val pixSizeTxt = view.findViewById<TextView>(R.id.txtnum)
        val bar  = view.findViewById<SeekBar>(R.id.outlineseek)

        val min = 1
        val step = 1
        // Progress runs from 0 to 9, so min + progress * step gives 1 to 10; a progress of 4 gives
        // a width of 5.
        bar.max = 10 - min


        bar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // The label follows every change, including changes not made by the user, because
            // fromUser is ignored.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val scaledValue = min + progress * step
                pixSizeTxt.text = scaledValue.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val scaledValue = min + bar.progress * step
                preview.setStroke(scaledValue,Color.GREEN)
            }
        })



    }

    override fun onStart() {
        super.onStart()
        // Make the dialog width fill the parent
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }




    companion object {
        /**
         * The title goes into the arguments bundle while content stays in a field, so only the
         * title is held in the arguments.
         */
        fun newInstance(title: String?, content: Content)
                : OutLinedToolDialog {
            val dialog = OutLinedToolDialog(content)
            val args = Bundle()
            args.putString("title", title)
            dialog.arguments = args
            return dialog
        }
    }


}
