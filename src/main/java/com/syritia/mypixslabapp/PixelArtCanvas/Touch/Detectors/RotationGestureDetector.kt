/*
 * Computes the signed angle in degrees between two lines, each given as two [x, y] points, from
 * their slopes through the arctangent formula.
 */
package com.syritia.mypixslabapp.PixelArtCanvas.Touch.Detectors

import kotlin.math.abs
import kotlin.math.atan

// Angle between 2 lines.
fun angleBetweenLines(line1: Array<FloatArray>, line2: Array<FloatArray>): Float {
    // A vertical line gets a tiny divisor, so its slope becomes huge but finite.
    val m1: Double = (line1[1][1] - line1[0][1]) /
            if (line1[1][0] - line1[0][0] == 0f) 0.000000001 else (line1[1][0] - line1[0][0]).toDouble()
    val m2: Double = (line2[1][1] - line2[0][1]) /
            if (line2[1][0] - line2[0][0] == 0f) 0.000000001 else (line2[1][0] - line2[0][0]).toDouble()

    return if (m1 * m2 == -1.0) 90f else {
        (if(m2 > m1) -1f else 1f) *
            Math.toDegrees(atan(abs((m1 - m2) / (1 + m1 * m2)))).toFloat()
    }
}
