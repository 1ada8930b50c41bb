/*
 * View pager with swiping off by default. While swiping is disabled, it neither consumes nor
 * intercepts touches, and setSwipeEnabled(true) restores the normal handling from the parent
 * class.
 */
package com.alralia.alralia.components

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

open class NonSwipeableViewPager : RtlViewPager {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    private var swipeEnabled: Boolean = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets the touch pass on, as if the pager did not handle it.
        return if (this.swipeEnabled) super.onTouchEvent(event) else false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (this.swipeEnabled) super.onInterceptTouchEvent(event) else false
    }

    fun setSwipeEnabled(enable: Boolean) {
        this.swipeEnabled = enable;
    }
}
