package com.alralia.alralia.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.alralia.alralia.extensions.isRtl

/**
 * A pager whose pages are its own children from the layout, in their order. Pages change only from
 * code (currentItem), as swiping is off. Removing a child removes its page and the later pages
 * move down by one. In RTL the pages run the other way, matching RtlViewPager's mirrored index, so
 * an index still names the same child.
 */
class StaticViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NonSwipeableViewPager(context, attrs) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Every page stays a child for the pager's whole life, so none is ever dropped.
        offscreenPageLimit = childCount.coerceAtLeast(1)
        adapter = ChildPagesAdapter()
        // Starts on the first child, which in RTL is the last position.
        currentItem = 0
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        adapter?.notifyDataSetChanged()
    }

    private inner class ChildPagesAdapter : PagerAdapter() {

        private fun childIndex(position: Int): Int =
            if (resources.isRtl()) childCount - 1 - position else position

        override fun getCount(): Int = childCount

        override fun instantiateItem(container: ViewGroup, position: Int): Any = getChildAt(childIndex(position))

        /**
         * The page stays a child, ready to be shown again.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {}

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun getItemPosition(obj: Any): Int {
            val index = indexOfChild(obj as View)
            // childIndex is its own inverse, so it also turns a child index into a position.
            return if (index < 0) POSITION_NONE else childIndex(index)
        }
    }
}
