// Stand-in for LoopingViewPager's LoopingViewPager (library that can't be had here): a ViewPager
// that, with an infinite LoopingPagerAdapter, jumps from the extra page at either end to the real
// page it copies once scrolling settles, so paging never runs out. After resumeAutoScroll it turns
// to the next page every 5 s until pauseAutoScroll, holding still while the user drags.
package com.asksira.loopingviewpager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

open class LoopingViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ViewPager(context, attrs) {
    private val autoScrollHandler = Handler(Looper.getMainLooper())
    private var autoScrolling = false
    private var scrollState = SCROLL_STATE_IDLE
    private val autoScrollStep = Runnable {
        val count = adapter?.count ?: 0
        if (count > 1) setCurrentItem((currentItem + 1) % count, true)
        scheduleAutoScroll()
    }

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (scrollState == SCROLL_STATE_IDLE) wrapFromExtraPage()
            }

            override fun onPageScrollStateChanged(state: Int) {
                scrollState = state
                when (state) {
                    SCROLL_STATE_IDLE -> {
                        wrapFromExtraPage()
                        scheduleAutoScroll()
                    }
                    SCROLL_STATE_DRAGGING -> autoScrollHandler.removeCallbacks(autoScrollStep)
                }
            }
        })
    }

    fun pauseAutoScroll() {
        autoScrolling = false
        autoScrollHandler.removeCallbacks(autoScrollStep)
    }

    fun resumeAutoScroll() {
        autoScrolling = true
        scheduleAutoScroll()
    }

    private fun scheduleAutoScroll() {
        autoScrollHandler.removeCallbacks(autoScrollStep)
        if (autoScrolling && isAttachedToWindow) autoScrollHandler.postDelayed(autoScrollStep, AUTO_SCROLL_INTERVAL_MS)
    }

    private fun wrapFromExtraPage() {
        val looping = adapter as? LoopingPagerAdapter<*> ?: return
        if (!looping.isInfinite || looping.listCount == 0) return
        when (currentItem) {
            0 -> setCurrentItem(looping.listCount, false)
            looping.listCount + 1 -> setCurrentItem(1, false)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scheduleAutoScroll()
    }

    override fun onDetachedFromWindow() {
        autoScrollHandler.removeCallbacks(autoScrollStep)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val AUTO_SCROLL_INTERVAL_MS = 5000L
    }
}
