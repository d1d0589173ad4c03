/*
 * Copies the model's settings into checkboxes and radio buttons when the view is created. While
 * the dialog is open, it keeps the chosen background colour in SolidColor. It writes every value
 * back to the shared model only on Save. A colour comes back from ColorChooserDialog through a
 * listener registered on the activity under DrawingActivity's key, so the host activity must be a
 * DrawingActivity. The model must be given through the constructor or newInstance before the view
 * is created.
 */
package com.syritia.mypixslabapp.Dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import com.syritia.mypixslabapp.DrawingActivity
import com.syritia.mypixslabapp.Models.DrawingActivityModel
import com.syritia.mypixslabapp.R
import net.mm2d.color.chooser.ColorChooserDialog

/**
 * Edits the grid, the transparent or solid background and its colour, and the onion skin flags
 * of the DrawingActivityModel it is given. Nothing changes until Save; Close drops the edits.
 */
class CanvasSettingsDialog() : DialogFragment() {
    /**
     * Set only by the secondary constructor; reading it before then throws.
     */
    lateinit var settings: DrawingActivityModel

    constructor(settings: DrawingActivityModel) : this() {
        this.settings = settings
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-made by the fragment manager after a rotation or a restart, it no longer holds what
        // it edits, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    /**
     * Working copy of the background colour: loaded from settings in onViewCreated, changed by the
     * chooser, and written back only on Save.
     */
    var SolidColor = Color.WHITE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_canvas_settings, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val grid = view.findViewById<CheckBox>(R.id.addgrid)
        val transparent = view.findViewById<RadioButton>(R.id.transp)
        val solid = view.findViewById<RadioButton>(R.id.soldc)
        val solidColorChooser = view.findViewById<Button>(R.id.solid_color_chooser)
        val previousOnion = view.findViewById<CheckBox>(R.id.prevon)
        val nextOnion = view.findViewById<CheckBox>(R.id.nexton)

        SolidColor = settings.SolidBackground
        grid.isChecked = settings.IsGridActive
        // Both radio buttons come from one flag, so exactly one of them starts checked.
        transparent.isChecked = !settings.IsBackgroundSolid
        solid.isChecked = settings.IsBackgroundSolid
        previousOnion.isChecked = settings.IsPreviousOnionFrameActive
        nextOnion.isChecked = settings.IsNextOnionFrameActive
        solidColorChooser.setBackgroundColor(SolidColor)

        // The colour chooser answers under DrawingActivity's key for the canvas background.
        val colorKey = (requireActivity() as DrawingActivity).CHANGE_CANVAS_BACKGROUND
        ColorChooserDialog.registerListener(requireActivity(), colorKey, { color ->
            SolidColor = color
            solidColorChooser.setBackgroundColor(SolidColor)
            // Picking a colour also selects the solid option, since the colour only applies to a
            // solid background.
            solid.isChecked = true
        }, null)
        solidColorChooser.setOnClickListener {
            // The chooser opens on the working colour, so reopening it starts from the last pick
            // rather than the saved one.
            ColorChooserDialog.show(requireActivity(), colorKey, SolidColor, false, 1)
        }

        view.findViewById<Button>(R.id.save).setOnClickListener {
            settings.IsGridActive = grid.isChecked
            settings.IsBackgroundSolid = solid.isChecked
            // Both background flags come from the one radio state, so they always stay opposite.
            settings.IsBackgroundTransparent = !solid.isChecked
            settings.SolidBackground = SolidColor
            settings.IsPreviousOnionFrameActive = previousOnion.isChecked
            settings.IsNextOnionFrameActive = nextOnion.isChecked
            dismiss()
        }
        view.findViewById<Button>(R.id.close).setOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog window is showing: full width, with height following the
        // content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        /**
         * settings is the caller's own object, so Save edits that model directly.
         */
        fun newInstance(title: String?, settings: DrawingActivityModel): CanvasSettingsDialog {
            val dialog = CanvasSettingsDialog(settings)
            val args = Bundle()
            args.putString("title", title)
            dialog.arguments = args
            return dialog
        }
    }
}
