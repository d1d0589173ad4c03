/*
 * Shows a bottom sheet of five shape buttons that reads and writes the selected shape of a
 * ShapesHandler. onCreateDialog fills Buttons in a fixed order, paints the current selection, and
 * wires each click to store a ShapesHandler constant and repaint. onStart then opens the sheet
 * fully using the behavior captured in onCreateDialog, so that method must run first, which the
 * fragment lifecycle ensures.
 */
package com.syritia.mypixslabapp.Dialogs

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syritia.mypixslabapp.PixelArtCanvas.Handlers.ShapesHandler
import com.syritia.mypixslabapp.R

/**
 * Expects the dialog to be opened with a ShapesHandler whose SelectedShape is a valid index into
 * Buttons; clicks write the chosen shape straight back to that handler.
 */
class ShapesSettingsDialog(): BottomSheetDialogFragment(){
    /**
     * Both fields are set only by the two-argument constructor; a fragment built through the empty
     * constructor would throw on first use of either.
     */
    lateinit var _context: Context
    lateinit var _shape_handler: ShapesHandler

    constructor(_context: Context, _shape_handler: ShapesHandler) : this() {
        this._context = _context
        this._shape_handler = _shape_handler
    }

    lateinit var BLine: ImageButton
    lateinit var BSquare: ImageButton
    lateinit var BRect: ImageButton
    lateinit var BCircle: ImageButton
    lateinit var BEllipse: ImageButton

    /**
     * The order of the adds in onCreateDialog is the mapping: a button's index here is compared
     * with SelectedShape, so it must match the ShapesHandler shape constants.
     */
    var Buttons: ArrayList<ImageButton> = ArrayList<ImageButton>(5)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so it takes effect before onCreateDialog builds the dialog
        // with that theme.
        setStyle(STYLE_NORMAL,R.style.CustomBottomSheetDialogTheme)
        // Re-made by the fragment manager after a rotation or a restart, it no longer holds what
        // it edits, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val view = View.inflate(context, R.layout.bottom_sheet_shapes_dialog, null)

        // Each lookup is followed by its add, so the list order is line, square, rectangle,
        // circle, ellipse, at indices 0 to 4.
        BLine = view.findViewById(R.id.line)
        Buttons.add(BLine)
        BSquare = view.findViewById(R.id.square)
        Buttons.add(BSquare)
        BRect = view.findViewById(R.id.rectangle)
        Buttons.add(BRect)
        BCircle = view.findViewById(R.id.circle)
        Buttons.add(BCircle)
        BEllipse = view.findViewById(R.id.ellipse)
        Buttons.add(BEllipse)

        // Painted once before any click, so the sheet opens showing the handler's current shape.
        selectButton()

        BLine.setOnClickListener{
            _shape_handler.SelectedShape = ShapesHandler.LINE
            selectButton()
        }

        BSquare.setOnClickListener{
            _shape_handler.SelectedShape = ShapesHandler.SQUARE
            selectButton()
        }

        BRect.setOnClickListener{
            _shape_handler.SelectedShape = ShapesHandler.RECT
            selectButton()
        }

        BCircle.setOnClickListener{
            _shape_handler.SelectedShape = ShapesHandler.CIRCLE
            selectButton()
        }

        BEllipse.setOnClickListener{
            _shape_handler.SelectedShape = ShapesHandler.ELLIPSE
            selectButton()
        }

        dialog.setContentView(view)
        // The sheet behavior belongs to the container the dialog wraps around the content, which
        // is why it is read from the parent of view after setContentView.
        mBehavior = BottomSheetBehavior.from(view.parent as View)

        return dialog
    }

    private var mBehavior: BottomSheetBehavior<*>? = null

    override fun onStart(){
        super.onStart()
        // The sheet is expanded on every start so all buttons show without dragging; the !! relies
        // on onCreateDialog having set mBehavior.
        this.mBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun getScreenHeight(): Int {
        // Returns the full device display height in pixels from system resources, not the height
        // of this fragment's window.
        return Resources.getSystem().displayMetrics.heightPixels
    }

    /**
     * Repaints every button from the handler's value: the match gets a PremierColor background
     * with an InvertPremierColor icon, and the rest get the reverse. With SelectedShape 2, the
     * rectangle button is filled; a value outside 0 to 4 leaves every button unselected.
     */
    fun selectButton(){
        for(i in 0..Buttons.size-1){
            if(i == _shape_handler.SelectedShape){
                Buttons[_shape_handler.SelectedShape].backgroundTintList = ContextCompat.getColorStateList(_context, R.color.PremierColor)
                Buttons[_shape_handler.SelectedShape].setColorFilter(ContextCompat.getColor(_context, R.color.InvertPremierColor), android.graphics.PorterDuff.Mode.SRC_IN)
            }else{
                Buttons[i].backgroundTintList = ContextCompat.getColorStateList(_context, R.color.InvertPremierColor)
                Buttons[i].setColorFilter(ContextCompat.getColor(_context, R.color.PremierColor), android.graphics.PorterDuff.Mode.SRC_IN)
            }
        }
    }
}
