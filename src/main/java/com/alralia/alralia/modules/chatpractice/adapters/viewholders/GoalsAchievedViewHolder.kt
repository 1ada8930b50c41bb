/*
 * Shows one star per free-speaking goal, or a single star when there are none, then passes the
 * item's autoplay flag to reportAutoplayCompleted.
 */
package com.alralia.alralia.modules.chatpractice.adapters.viewholders

import android.view.View
import android.widget.TextView
import com.alralia.alralia.R
import com.alralia.alralia.modules.chatpractice.adapters.ChatMessageAdapter
import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem

class GoalsAchievedViewHolder(itemView: View, private val adapter: ChatMessageAdapter) : ChatMessageAdapter.ChatItemViewHolder(itemView) {

    override fun bind(item: ChatMessageItem) {
        // Three goals give "⭐ ⭐ ⭐"; trim removes the trailing space.
        itemView.findViewById<TextView>(R.id.starsTextView).text = ("\u2b50 ".repeat(if (item.freeSpeakingGoals.isNotEmpty()) item.freeSpeakingGoals.size else 1)).trim()
        reportAutoplayCompleted(adapter, item.autoplay)
    }
}
