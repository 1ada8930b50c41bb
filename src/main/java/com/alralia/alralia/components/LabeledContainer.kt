/*
 * Inflates a label and a content frame into this layout, then sends any children added afterwards,
 * such as children declared inside it in XML, into the content frame. The label text comes from a
 * styled attribute and can be read or changed through the label property.
 */
package com.alralia.alralia.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.alralia.alralia.R

class LabeledContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr) {

    private var labelTextView: TextView? = null
    /**
     * Still null while the inflate call in init runs, which is when the layout's own views are
     * added.
     */
    private val contentContainer: FrameLayout?
    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.labeled_container, this)

        labelTextView = findViewById(R.id.label)
        contentContainer = findViewById(R.id.content)

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.LabeledContainer, defStyleAttr,0)
            // A missing attribute leaves the label empty.
            labelTextView?.text = a.getString(R.styleable.LabeledContainer_label) ?: ""
            a.recycle()
        }
    }

    /**
     * During the inflate in init the field is unset, so the layout's own views attach to this.
     * Every child added after that goes into the frame at the requested index.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {

        // Route all other children to the content container, if it exists, but
        // pass through any additions before the container is initialized
        val content = contentContainer
        if (content == null) {
            super.addView(child, index, params)
        } else {
            content.addView(child, index, params)
        }
    }

    /**
     * Reads an empty string if the label view was not found, and writes are ignored in that case.
     */
    var label: CharSequence
        get() = labelTextView?.text ?: ""
        set(value) {
            labelTextView?.setText(value)
        }
}
