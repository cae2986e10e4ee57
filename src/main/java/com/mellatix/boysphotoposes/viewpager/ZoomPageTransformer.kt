/*
 * Scales and fades ViewPager pages by their distance from a center that is shifted by
 * centerOffset. Scale shrinks slowly with distance, and alpha falls to minAlpha within one page
 * width.
 */
package com.mellatix.boysphotoposes.viewpager

import android.view.View
import androidx.viewpager.widget.ViewPager

class ZoomPageTransformer() : ViewPager.PageTransformer {
    private val minScale = 0.3f
    private val maxScale = 1.0f
    private val minAlpha = 0.5f
    private val scaleFactor = 0.05f
    /**
     * Shifts which raw position counts as centered. With 0.08, a raw position of 0.08 gets full
     * scale.
     */
    var centerOffset = 0.08f

    private fun clamp(v: Float, min: Float, max: Float): Float {
        return Math.min(max, Math.max(min, v))
    }

    override fun transformPage(page: View, rawPosition: Float) {
        var position = rawPosition
        position -= centerOffset
        // For raw position 1.0, position is 0.92 and the scale is 1 − 0.046 = 0.954. The scale
        // reaches minScale only at |position| = 14.
        val scale: Float = clamp(1 - Math.abs(scaleFactor * position), minScale, maxScale)
        page.scaleX = scale
        page.scaleY = scale
        // A page at exactly the shifted center keeps whatever alpha it already had. For raw 0
        // (position −0.08), alpha is 0.5 + (0.92 − 0.3) / 0.7 × 0.5 ≈ 0.943.
        if (position != 0f) {
            val alpha: Float = minAlpha + (Math.max(minScale, 1 - Math.abs(position)) - minScale) / (1 - minScale) * (1 - minAlpha)
            page.alpha = alpha
        }
    }
}
