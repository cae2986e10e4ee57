package com.mellatix.boysphotoposes.viewpager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The home screen's deck: its pages are scaled and faded by ZoomPageTransformer.
 */
class NewDeck @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    init {
        setPageTransformer(false, ZoomPageTransformer())
    }
}
