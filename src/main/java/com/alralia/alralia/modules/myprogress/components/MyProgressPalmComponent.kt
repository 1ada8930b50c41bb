/*
 * A small card that inflates a layout holding a label and a description. The description is set
 * once from a styled attribute. Callers update only the label through setData.
 */
package com.alralia.alralia.modules.myprogress.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.alralia.alralia.R

class MyProgressPalmComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val label: TextView
    private val description: TextView

    init {

        LayoutInflater.from(context).inflate(R.layout.my_progress_palm_component, this, true)

        label = findViewById(R.id.label)
        description = findViewById(R.id.description)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.MyProgressPalmComponent, defStyleAttr, 0
            )
            // A missing attribute yields null, so the description shows empty; without any
            // attribute set, the layout's own text stays.
            description.text = typedArray.getString(R.styleable.MyProgressPalmComponent_description)
            typedArray.recycle()
        }
    }

    fun setData(value: String) {
        label.text = value
    }
}
