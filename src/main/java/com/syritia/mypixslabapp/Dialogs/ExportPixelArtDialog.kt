/*
 * Builds the bottom sheet in onCreateDialog. It renders the selected frame once into frameBitmap
 * and gives it to the preview when the preview reports it is ready; the export reuses the same
 * bitmap. Ticking JPEG shows the background card and repaints the preview on the JPEG background
 * colour. On Export, the checked scale button picks a factor and exportImage writes the file. A
 * toast then reports either the path or the IOException's message; on failure the sheet stays
 * open.
 */
package com.syritia.mypixslabapp.Dialogs

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syritia.mypixslabapp.Models.DrawingActivityModel
import com.syritia.mypixslabapp.PixelArtCanvas.Core.Content
import com.syritia.mypixslabapp.R
import com.syritia.mypixslabapp.Views.PreviewExportPixelArtView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Exports the selected frame as a PNG, which keeps transparency, or as a JPEG drawn on the
 * project's background colour (white when the background is transparent), scaled x1 to x16. The
 * file goes to the pictures folder under DrawingActivityModel.AppFolderName, named after the
 * project.
 */
class ExportPixelArtDialog() : BottomSheetDialogFragment() {
    /**
     * Both are set only by the secondary constructor; reading them before that throws.
     */
    lateinit var content: Content
    lateinit var model: DrawingActivityModel

    constructor(content: Content, model: DrawingActivityModel) : this() {
        this.content = content
        this.model = model
    }

    /**
     * Parallel to Scales: the button at index i selects the factor at index i, so both arrays must
     * keep the same order and length.
     */
    val ScaleButtons = intArrayOf(R.id.x1, R.id.x2, R.id.x4, R.id.x8, R.id.x16)
    val Scales = intArrayOf(1, 2, 4, 8, 16)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // Re-made by the fragment manager after a rotation or a restart, it no longer holds what
        // it edits, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val view = View.inflate(context, R.layout.bottom_sheet_export_pixel_art_image, null)

        val preview = view.findViewById<PreviewExportPixelArtView>(R.id.pixel_art_preview)
        val jpegButton = view.findViewById<RadioButton>(R.id.jpeg)
        val jpegCard = view.findViewById<View>(R.id.jpeg_card)
        view.findViewById<View>(R.id.jpeg_color_view).setBackgroundColor(getJpegBackground())

        // Drawn once when the sheet is built; the preview and every export use this snapshot.
        val frameBitmap = content.getSelectedClip().getSelectedFrame().ReDrawFrame()
        // The bitmap is handed over from the preview's own callback rather than set right away.
        preview.setPreviewListener(object : PreviewExportPixelArtView.PreviewListener {
            override fun onViewCreated() {
                preview.setPixelArtPreview(frameBitmap)
            }
        })
        jpegButton.setOnCheckedChangeListener { _, isChecked ->
            jpegCard.visibility = if (isChecked) View.VISIBLE else View.GONE
            preview.setTheBackgroundColor(isChecked, getJpegBackground())
        }

        view.findViewById<Button>(R.id.export).setOnClickListener {
            // Stays 1 if no scale button is checked; if several are checked, the last one in the
            // array wins. For example, x8 checked gives 8.
            var scale = 1
            for (i in ScaleButtons.indices) {
                if (view.findViewById<RadioButton>(ScaleButtons[i]).isChecked) scale = Scales[i]
            }
            try {
                val file = exportImage(frameBitmap, scale, jpegButton.isChecked)
                Toast.makeText(requireContext(), "Saved to " + file.path, Toast.LENGTH_LONG).show()
                dismiss()
            } catch (e: IOException) {
                Toast.makeText(requireContext(), "Export failed: " + e.message, Toast.LENGTH_LONG).show()
            }
        }

        dialog.setContentView(view)
        return dialog
    }

    fun getJpegBackground(): Int {
        // JPEG has no alpha, so a transparent background is exported as white.
        return if (model.IsBackgroundSolid) model.SolidBackground else Color.WHITE
    }

    /**
     * Scales without filtering, so each art pixel becomes a scale x scale block.
     */
    fun exportImage(art: Bitmap, scale: Int, as_jpeg: Boolean): File {
        // A 16x16 frame at scale 8 gives a 128x128 image. A new bitmap starts fully transparent,
        // so for a PNG the transparent art pixels stay transparent.
        val scaled = Bitmap.createBitmap(art.width * scale, art.height * scale, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(scaled)
        if (as_jpeg) canvas.drawColor(getJpegBackground())
        // filter false keeps hard pixel edges instead of blending neighbouring pixels.
        canvas.drawBitmap(Bitmap.createScaledBitmap(art, art.width * scale, art.height * scale, false), 0f, 0f, null)

        val folder = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            DrawingActivityModel.AppFolderName
        )
        // If the folder is missing and cannot be made, the IOException reaches the Export
        // handler's toast.
        if (!folder.isDirectory && !folder.mkdirs()) throw IOException("cannot create " + folder.path)
        // An existing file with the same project name and extension is overwritten.
        val file = File(folder, content.getProjectName() + if (as_jpeg) ".jpg" else ".png")
        FileOutputStream(file).use {
            // Quality 100; PNG is lossless and ignores the quality value.
            scaled.compress(if (as_jpeg) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG, 100, it)
        }
        return file
    }
}
