package com.alralia.alralia.extensions

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * The page view shown at currentItem. ViewPager2 keeps its pages in an inner RecyclerView, so this
 * gives null while that page is not laid out.
 */
fun ViewPager2.getCurrentView(): View? =
    (getChildAt(0) as? RecyclerView)?.layoutManager?.findViewByPosition(currentItem)
