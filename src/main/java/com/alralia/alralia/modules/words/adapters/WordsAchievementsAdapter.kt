/*
 * Shows achievement items in a RecyclerView list, and reports every row tap to the constructor's
 * callback. Each row has a downloaded logo and counters that depend on the item's state. The diff
 * callback matches rows by course id and level, and redraws them when the items differ by ==. Each
 * bind resets the three progress views to hidden, then shows what the state needs; started items
 * draw their completed and in-progress fractions as drawable levels. getInProgressItemPosition
 * reads the currently submitted list.
 */
package com.alralia.alralia.modules.words.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.myprogress.model.AchievementState
import com.alralia.alralia.networking.DownloadImageTask

import kotlin.math.roundToInt

class WordsAchievementsAdapter(
    private val onItemClicked: (item: AchievementItem) -> Unit = {}
) : ListAdapter<AchievementItem, RecyclerView.ViewHolder>(AchievementsDiffCallBack()) {
    // Identity is course id plus level, so two levels of one course are separate rows; content
    // equality relies on AchievementItem's equals.
    private class AchievementsDiffCallBack : DiffUtil.ItemCallback<AchievementItem>() {
        override fun areItemsTheSame(
            oldItem: AchievementItem,
            newItem: AchievementItem
        ): Boolean {
            return oldItem.courseId == newItem.courseId && oldItem.level == newItem.level
        }

        override fun areContentsTheSame(
            oldItem: AchievementItem,
            newItem: AchievementItem
        ): Boolean {
            return oldItem == newItem
        }
    }

    private inner class AchievementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val achievementLogo: ImageView = itemView.findViewById(R.id.achievementLogo)
        private val inProgressImage: ImageView = itemView.findViewById(R.id.inProgressImage)
        private val completedImage: ImageView = itemView.findViewById(R.id.completedImage)
        private val inProgressText: TextView = itemView.findViewById(R.id.inProgressText)
        private val achievementCurrent: TextView = itemView.findViewById(R.id.achievementCurrent)
        private val achievementTotal: TextView = itemView.findViewById(R.id.achievementTotal)
        private val slash: TextView = itemView.findViewById(R.id.slash)

        fun bind(item: AchievementItem) {
            // The listener is replaced on every bind, so it captures the item this recycled holder
            // now shows. Completed items add haptic feedback, but every state still reaches
            // onItemClicked.
            this.itemView.setOnClickListener {
                if (item.state == AchievementState.COMPLETED) {
                    this.itemView.performHapticFeedback()
                }
                onItemClicked(item)
            }
            // A new download of item.image starts on each bind, including rebinds of the same row.
            DownloadImageTask(image = achievementLogo).execute(item.image)
            // These resets come first because holders are recycled. COMPLETED and LOCKED leave
            // these three views hidden, and only STARTED turns them on.
            inProgressText.visibility = View.GONE
            inProgressImage.visibility = View.GONE
            completedImage.visibility = View.GONE
            when (item.state) {
                // Completed rows show only the total, placed in the current-count field with the
                // slash hidden.
                AchievementState.COMPLETED -> {
                    slash.visibility = View.GONE
                    achievementTotal.visibility = View.GONE
                    achievementCurrent.visibility = View.VISIBLE
                    achievementCurrent.text = item.totalAmount.toString()
                }
                AchievementState.STARTED -> {
                    slash.visibility = View.VISIBLE
                    achievementCurrent.visibility = View.VISIBLE
                    achievementCurrent.text = item.completedAmount.toString()
                    achievementTotal.visibility = View.VISIBLE
                    achievementTotal.text = item.totalAmount.toString()
                    inProgressText.visibility = View.VISIBLE
                    inProgressImage.visibility = View.VISIBLE
                    completedImage.visibility = View.VISIBLE
                    // Fractions scale to the 0..10000 drawable level range. For example, completed
                    // 0.3 and in progress 0.2 give levels 3000 and 2000, so inProgressImage is set
                    // to 5000, covering both parts, while completedImage shows 3000.
                    val levelCompleted: Int =
                        (item.getCompletedFraction() * 10000F).roundToInt()
                    val levelInProgress: Int =
                        (item.getInProgressFraction() * 10000F).roundToInt()
                    inProgressImage.setImageLevel(levelInProgress + levelCompleted)
                    completedImage.setImageLevel(levelCompleted)
                }
                // Locked rows hide the current count and the slash and show only the total.
                AchievementState.LOCKED -> {
                    slash.visibility = View.GONE
                    achievementCurrent.visibility = View.GONE
                    achievementTotal.visibility = View.VISIBLE
                    achievementTotal.text = item.totalAmount.toString()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(
            R.layout.words_achievements_item,
            parent,
            false
        )
        return AchievementViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns an AchievementViewHolder for every
        // view type.
        val item: AchievementItem = getItem(position)
        (holder as AchievementViewHolder).bind(item)
    }

    // Position just before the first unfinished achievement, or 0 if there is none.
    fun getInProgressItemPosition(): Int {
        // Scans the list last given to submitList. With fractions [1, 1, 0.5, 0], the first
        // unfinished index is 2 and the method returns 1. A -1 from indexOfFirst, for an empty or
        // fully completed list, becomes null.
        val position: Int? = currentList
            .indexOfFirst { it.getCompletedFraction() < 1F }
            .takeIf { it != -1 }
        // Index 0 maps to 0 rather than -1, so the result is never negative.
        return if (position == null || position == 0) 0 else position - 1
    }
}
