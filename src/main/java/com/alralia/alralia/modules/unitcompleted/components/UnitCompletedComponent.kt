/*
 * Shows a completed-unit count and a share button, and forwards the button's click to a listener
 * that can be set after construction.
 */
package com.alralia.alralia.modules.unitcompleted.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alralia.alralia.R

class UnitCompletedComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr)
{
    private var onShareClickListener: (() -> Unit)? = null

    private val unitCompletedCount: TextView
    private val shareUnitCompletedButton: LinearLayout

    init {
        LayoutInflater.from(context).inflate(R.layout.unit_completed_component, this)
        unitCompletedCount = findViewById(R.id.unitCompletedCount)
        shareUnitCompletedButton = findViewById(R.id.shareUnitCompletedButton)

        // The click handler is registered once and reads the listener at click time. Clicks before
        // setOnShareClickListener do nothing, and a later call replaces the earlier listener.
        shareUnitCompletedButton.setOnClickListener {
            onShareClickListener?.invoke()
        }
    }

    fun setCountText(count: Int)
    {
        // The count is shown as plain digits from toString, with no locale formatting.
        unitCompletedCount.text = count.toString()
    }

    fun setOnShareClickListener(listener: () -> Unit) {
        onShareClickListener = listener
    }
}
