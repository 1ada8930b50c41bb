/*
 * Pager of goal hints. Each page is a TextView showing the goal's formatted text, plus a progress
 * suffix when the goal needs more than one action.
 */
package com.alralia.alralia.modules.chatpractice.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import com.alralia.alralia.R
import com.alralia.alralia.components.SimpleViewPager
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem

class GoalsHintViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SimpleViewPager<ChatGoalItem>(context, attrs, defStyleAttr) {

    override val itemBinder = { goal: ChatGoalItem, context: Context ->
        // how many times we need to do something (only if this goal requires more than one action)
        val attemptsPostfix = if (goal.count > 1) {
            " (" + (if (context.resources.isRtl()) "${goal.count}/${goal.progress}" else "${goal.progress}/${goal.count}") + ")"
        } else {
            ""
        }
        val inflater = LayoutInflater.from(context)
        val item = inflater.inflate(R.layout.goals_hint_item, null) as TextView
        item.text = goal.getFormattedText(context) + attemptsPostfix
        item
    }
}
