/*
 * Shows a chat's goals as RecyclerView rows, each with goal text and a star. When the constructor
 * flag asks for it, each row also gets a progress bar and a count label. Items arrive through
 * ListAdapter.submitList and are diffed by ChatGoalDiffCallBack, which matches rows by id and
 * rebinds when equality fails. onBindViewHolder then hands each item to GoalViewHolder.bind.
 */
package com.alralia.alralia.modules.chatpractice.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem

/**
 * showGoalsProgress is fixed per adapter, so every row shows or hides its progress widgets the
 * same way.
 */
internal class ChatGoalsAdapter(
    private val showGoalsProgress: Boolean
) : ListAdapter<ChatGoalItem, RecyclerView.ViewHolder>(ChatGoalDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.chat_goal_item, parent, false)
        return GoalViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The cast holds because onCreateViewHolder only ever creates GoalViewHolder.
        val viewHolder = holder as GoalViewHolder
        viewHolder.bind(item)
    }

    private inner class GoalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val topLineView: View = itemView.findViewById(R.id.topLineView)
        private val goalStarImage: ImageView = itemView.findViewById(R.id.goalStarImage)
        private val goalTextView: TextView = itemView.findViewById(R.id.goalTextView)
        private val goalsProgressBar: ProgressBar = itemView.findViewById(R.id.goalsProgressBar)
        private val goalStatsLabel: TextView = itemView.findViewById(R.id.goalStatsLabel)

        fun bind(item: ChatGoalItem) {
            val context = itemView.context ?: return

            val formattedText = item.getFormattedText(context)
            // The row at position 0 hides its top line view; all other rows show it.
            val isFirst = bindingAdapterPosition == 0
            topLineView.visibility = if (isFirst) View.GONE else View.VISIBLE
            goalTextView.text = formattedText

            if (showGoalsProgress) {
                goalStatsLabel.visibility = View.VISIBLE
                goalsProgressBar.visibility = View.VISIBLE
                val isRtl = itemView.resources.isRtl()
                // In RTL the numbers are swapped: progress 2 of count 5 gives "2/5" left-to-right
                // and "5/2" right-to-left.
                goalStatsLabel.text = if (isRtl) {
                    "${item.count}/${item.progress}"
                } else {
                    "${item.progress}/${item.count}"
                }
                // max is set before progress because ProgressBar clamps progress to the current
                // max; with an old max of 3, setting progress 5 first would stick at 3.
                goalsProgressBar.max = item.count
                goalsProgressBar.progress = item.progress
                val starResId = if (item.completed) {
                    R.drawable.ic_star_24_yellow
                } else R.drawable.ic_star_24_int04
                goalStarImage.setImageResource(starResId)
            } else {
                goalStatsLabel.visibility = View.GONE
                goalsProgressBar.visibility = View.GONE
                goalStarImage.setImageResource(R.drawable.ic_star_24_yellow)
            }
        }
    }

    private class ChatGoalDiffCallBack : DiffUtil.ItemCallback<ChatGoalItem>() {
        override fun areItemsTheSame(
            oldItem: ChatGoalItem,
            newItem: ChatGoalItem
        ): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: ChatGoalItem,
            newItem: ChatGoalItem
        ): Boolean {
            // Relies on ChatGoalItem.equals, so a change in any field it compares causes a rebind.
            return oldItem == newItem
        }
    }
}
