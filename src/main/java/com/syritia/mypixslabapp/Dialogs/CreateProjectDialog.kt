package com.syritia.mypixslabapp.Dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.DialogFragment
import com.syritia.mypixslabapp.Adapters.PaletteChooserAdapter
import com.syritia.mypixslabapp.R

/**
 * Asks for a project name, a size and a starting palette from the DefaultPalettes.json asset. An
 * empty name or a size that is not a positive number is refused here and never reaches the
 * listener.
 */
class CreateProjectDialog : DialogFragment() {

    interface OnCreateDialogListener {
        fun OnCreate(title: String, width: Int, height: Int, colors: IntArray)
    }

    var listener: OnCreateDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-made by the fragment manager after a rotation or a restart, it no longer has the
        // listener that creates the project, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_create_project, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titleText = view.findViewById<EditText>(R.id.ProjectTitle)
        val widthText = view.findViewById<EditText>(R.id.ProjectWidth)
        val heightText = view.findViewById<EditText>(R.id.ProjectHeight)
        val paletteSpinner = view.findViewById<Spinner>(R.id.ProjectPalette)

        // The adapter's rows follow this list of names, so it is filled from the palettes the
        // adapter has just read.
        val paletteNames = ArrayList<String>()
        val paletteAdapter = PaletteChooserAdapter(view.context, R.layout.item_palette_chooser, paletteNames)
        paletteAdapter.setupDefaultPalettes()
        for (palette in paletteAdapter.ListOfPalette) {
            paletteNames.add(palette.name)
        }
        paletteSpinner.adapter = paletteAdapter

        view.findViewById<Button>(R.id.create).setOnClickListener {
            val title = titleText.text.toString().trim()
            val width = widthText.text.toString().toIntOrNull() ?: 0
            val height = heightText.text.toString().toIntOrNull() ?: 0
            if (title.isEmpty()) {
                titleText.error = "Enter a name"
            } else if (width <= 0 || height <= 0) {
                (if (width <= 0) widthText else heightText).error = "Enter a size"
            } else {
                listener?.OnCreate(title, width, height, paletteAdapter.getPalette(paletteSpinner.selectedItemPosition))
            }
        }
        view.findViewById<Button>(R.id.close).setOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setOnCreateDialogListener(lst: OnCreateDialogListener) {
        listener = lst
    }

    companion object {
        fun newInstance(title: String?): CreateProjectDialog {
            val dialog = CreateProjectDialog()
            val args = Bundle()
            args.putString("title", title)
            dialog.arguments = args
            return dialog
        }
    }
}
