/*
 * Draws a playback marker. While playing, the width is split into one slot per frame and the
 * current frame's slot is filled blue. PlayAnimationTrack sets this state and requests a redraw.
 */
package com.syritia.mypixslabapp.Views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class AnimationTrackView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    val TrackPaint = Paint().apply {
        color = Color.parseColor("#1E88E5")
        style = Paint.Style.FILL
    }

    var FramesSize = 1
    var FramesIndex = 0
    var IsPlaying = false

    override fun onDraw(canvas: Canvas) {
        if(IsPlaying) { //Playing Animation
            // With width 300, 5 frames and index 2, the fill runs from x 120 to 180.
            canvas.drawRect(
               (0f+((width*1f/FramesSize)*FramesIndex)),0f,
               (width*1f/FramesSize)+((width*1f/FramesSize)*FramesIndex),
                1f*height,
                TrackPaint
            )
        }
        super.onDraw(canvas)
    }

    fun PlayAnimationTrack(playing: Boolean,index: Int,size: Int) {
        IsPlaying = playing
        FramesIndex = index
        FramesSize = size

        invalidate()
    }


}
