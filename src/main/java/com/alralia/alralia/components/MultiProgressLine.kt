/*
 * Draws a row of horizontal progress bars in a FlexboxLayout, one segment per step, filled from
 * left to right. configure builds the bars. setProgress then sets the fill of the current segment,
 * marks earlier ones full and later ones empty. Each bar's max is 100000, so progress values use
 * that scale.
 */
package com.alralia.alralia.components

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.google.android.flexbox.FlexboxLayout
import com.alralia.alralia.R
import com.alralia.alralia.helpers.UIHelper

class MultiProgressLine : LinearLayout {

    constructor(context: Context) : super(context) {
        init();
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init();
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int)
            : super(context, attrs, defStyle) {
        init();
    }

    companion object {
        const val TAG = "MultiProgressLine"
    }

    private lateinit var container: FlexboxLayout

    /**
     * This is empty until configure runs, so setProgress has no effect before that.
     */
    private var children: Array<ProgressBar> = arrayOf()

    private fun init() {
        /**
         * Inflate the layout
         */
        inflate(context, R.layout.multi_progress_line, this)

        container = findViewById(R.id.multiplyProgressContainer)
    }

    fun setProgress(idx:Int, progress:Int) {
        // Out-of-range indices are ignored. With three bars, setProgress(1, 50000) leaves them at
        // 100000, 50000 and 0: full, half and empty.
        if (idx < 0 || idx > children.size-1) {
            return;
        }
        children.forEachIndexed { index, child ->
            if (index < idx) {
                child.progress = 100000
            }  else if (index == idx) {
                child.progress = progress
            } else {
                child.progress = 0
            }
        }
    }

    fun configure(count:Int) {
        //Get new items
        var tempChildren = ArrayList<ProgressBar>()
        // A count of zero or less yields no bars. New bars are appended to container, and the
        // tracked array is replaced with only these.
        for (i in 1 .. count) {
            var progress = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
            progress.id = i
            val theme = resources.newTheme()
            theme.applyStyle(android.R.style.Widget_ProgressBar_Horizontal, true)
            // The drawable is resolved against a theme that carries the platform horizontal
            // progress style.
            progress.progressDrawable = resources.getDrawable(R.drawable.multi_progress_drawable, theme)
            progress.max = 100000
            tempChildren.add(progress)
            // Adding the bar first gives it FlexboxLayout.LayoutParams, which setupView then casts
            // to.
            container.addView(progress)
            setupView(progress)
        }

        this.children = tempChildren.toTypedArray()
    }

    private fun setupView(view: View) {
        // White background, full size and a small horizontal margin
        view.setBackgroundColor(Color.WHITE)
        val layoutParams = view.layoutParams as FlexboxLayout.LayoutParams
        layoutParams.setHeight(FlexboxLayout.LayoutParams.MATCH_PARENT)
        layoutParams.setWidth(FlexboxLayout.LayoutParams.MATCH_PARENT)
        layoutParams.setMarginStart(UIHelper.dip2px(context, 4f))
        layoutParams.setMarginEnd(UIHelper.dip2px(context, 4f))
        view.setLayoutParams(layoutParams)
    }
}
