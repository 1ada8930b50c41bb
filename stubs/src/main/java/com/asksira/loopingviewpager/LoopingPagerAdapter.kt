// Stand-in for LoopingViewPager's LoopingPagerAdapter (library that can't be had here): a
// PagerAdapter over itemList. In infinite mode it has an extra page at each end, a copy of the
// last item before the first and a copy of the first after the last, so pager position p shows
// item p - 1; LoopingViewPager jumps from an extra page to the real one.
package com.asksira.loopingviewpager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

abstract class LoopingPagerAdapter<T>(itemList: List<T>?, val isInfinite: Boolean) : PagerAdapter() {

    /** Setting a list rebuilds every page. */
    var itemList: List<T>? = itemList
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    internal val listCount: Int
        get() = itemList?.size ?: 0

    abstract fun inflateView(viewType: Int, container: ViewGroup, listPosition: Int): View

    abstract fun bindView(convertView: View, listPosition: Int, viewType: Int)

    override fun getCount(): Int = if (isInfinite && listCount > 0) listCount + 2 else listCount

    internal fun listPosition(position: Int): Int = when {
        !isInfinite -> position
        position == 0 -> listCount - 1
        position == listCount + 1 -> 0
        else -> position - 1
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val listPosition = listPosition(position)
        val view = inflateView(VIEW_TYPE, container, listPosition)
        bindView(view, listPosition, VIEW_TYPE)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    private companion object {
        const val VIEW_TYPE = 0
    }
}
