/*
 * A ViewPager that mirrors page indices in right-to-left layouts whenever `setCurrentItem` is
 * called. Callers can keep using left-to-right numbering, and each overload converts the index
 * against the adapter's page count before passing it to ViewPager.
 */
package com.alralia.alralia.components

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import com.alralia.alralia.extensions.isRtl

open class RtlViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    override fun setCurrentItem(item: Int) {
        var currentItem = item

        // Mirrors the index against the adapter's page count. With 3 pages, item 0
        // becomes 2.
        if (resources.isRtl())
            currentItem = (adapter?.count ?: 0) - 1 - currentItem

        super.setCurrentItem(currentItem)
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        var currentItem = item

        // Uses the same mirroring as the single-argument overload and keeps the caller's
        // smooth-scroll flag.
        if (resources.isRtl())
            currentItem = (adapter?.count ?: 0) - 1 - currentItem

        super.setCurrentItem(currentItem, smoothScroll)
    }
}
