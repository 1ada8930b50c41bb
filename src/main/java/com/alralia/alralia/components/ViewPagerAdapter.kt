/*
 * A pager adapter over a fixed list of pre-built views that adds a page's view on instantiate and
 * removes it on destroy, mirroring positions when right-to-left.
 */
package com.alralia.alralia.components

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

class ViewPagerAdapter(private val pages: List<View>, private val isRtl: Boolean) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With 3 pages in RTL, position 0 shows pages[2] and position 2 shows pages[0].
        val pos = if (isRtl) {
            pages.size - 1 - position
        } else {
            position
        }
        val view: View = pages[pos]
        container.addView(view)
        return view
    }

    override fun getCount(): Int {
        return pages.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the view itself as the key, so an identity check matches it.
        return view === obj
    }
}
