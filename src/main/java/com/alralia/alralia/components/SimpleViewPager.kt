/*
 * Shows one item of a list at a time as a view made by the subclass's itemBinder, and nextItem and
 * previousItem cycle through the list with wraparound. Each change builds a fresh view. Animated
 * changes slide the old and new views horizontally together and remove the old one when the slide
 * ends, while setItems swaps views without animation.
 */
package com.alralia.alralia.components

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

abstract class SimpleViewPager<T> @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private var items: List<T> = emptyList()

    private var currentItemIndex = 0
    private var currentView: View? = null

    fun setItems(data: List<T>) {
        items = data

        if (items.isEmpty()) {
            currentItemIndex = 0
            removeAllViews()
            currentView = null
        } else {
            // Looks up the old index in the new list: if it is still in range it is kept, or moved
            // to an earlier equal element because indexOf finds the first match; otherwise the
            // pager falls back to 0.
            val index = items.getOrNull(currentItemIndex)?.let { data.indexOf(it) }?.takeIf { it >= 0 } ?: 0
            currentItemIndex = index
            displayItem(index, animated = false, direction = true)
        }
    }

    fun nextItem() {
        if (items.isEmpty()) return
        // Wraps past the end: with 3 items, index 2 goes to 0.
        val newIndex = (currentItemIndex + 1) % items.size
        displayItem(newIndex, animated = true, direction = false)
    }

    fun previousItem() {
        if (items.isEmpty()) return
        val newIndex = if (currentItemIndex - 1 < 0) items.size - 1 else currentItemIndex - 1
        displayItem(newIndex, animated = true, direction = true)
    }

    private fun displayItem(index: Int, animated: Boolean, direction: Boolean) {
        val item = items[index]
        val newView = itemBinder(item, context)

        // The new view is added before the branch so it sits above the old one during the slide;
        // the non-animated branch clears both and re-adds the new view alone.
        addView(newView)

        val oldView = currentView
        if (animated && oldView != null) {
            animateTransition(oldView, newView, direction)
        } else {
            removeAllViews()
            addView(newView)
        }

        currentView = newView
        currentItemIndex = index
    }

    private fun animateTransition(oldView: View, newView: View, toLeft: Boolean) {
        // In right-to-left layouts the slide is mirrored. With toLeft false, as from nextItem in
        // left-to-right, the new view enters from +width on the right while the old view leaves to
        // -width.
        val direction = if (resources.configuration.layoutDirection == LAYOUT_DIRECTION_RTL) !toLeft else toLeft
        val translationStart = if (direction) -width.toFloat() else width.toFloat()
        newView.translationX = translationStart

        val animatorSet = AnimatorSet()
        val outAnim = ObjectAnimator.ofFloat(oldView, "translationX", 0f, -translationStart)
        val inAnim = ObjectAnimator.ofFloat(newView, "translationX", translationStart, 0f)

        animatorSet.playTogether(outAnim, inAnim)
        animatorSet.duration = 200
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                removeView(oldView)
            }
        })
        animatorSet.start()
    }

    protected abstract val itemBinder: (T, Context) -> View
}
