/*
 * Shows a RecyclerView list of word progress entries, each with its word, its translation and an
 * icon for how close it is to completion. Lists go in through ListAdapter, which diffs them with
 * the nested callback and rebinds only the rows that changed. onCreateViewHolder inflates one row
 * layout, onBindViewHolder passes the item to the inner holder, and bind reads showTranslations at
 * that moment.
 */
package com.alralia.alralia.modules.wordsreward.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.networking.model.words.WordsProgressItem

class WordsProgressItemAdapter : ListAdapter<WordsProgressItem, RecyclerView.ViewHolder>(
    WordsProgressItemDiffCallBack()
) {

    /**
     * Read only at bind time, so changing it does not rebind rows already on screen; they keep
     * their old translation visibility until they are bound again.
     */
    var showTranslations: Boolean = true

    private class WordsProgressItemDiffCallBack : DiffUtil.ItemCallback<WordsProgressItem>() {
        /**
         * Rows are matched by id, so a word whose fields change keeps its row and is only rebound.
         */
        override fun areItemsTheSame(oldItem: WordsProgressItem, newItem: WordsProgressItem): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * Contents are compared with equals, so any differing field triggers a rebind.
         */
        override fun areContentsTheSame(oldItem: WordsProgressItem, newItem: WordsProgressItem): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.words_reward_progress_item, parent, false)
        return WordsProgressItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast below holds because onCreateViewHolder only ever creates
        // WordsProgressItemViewHolder.
        val item = getItem(position)
        (holder as WordsProgressItemViewHolder).bind(item)
    }

    /**
     * Inner so that bind can read the adapter's showTranslations.
     */
    private inner class WordsProgressItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val topLineView: View = itemView.findViewById(R.id.topLineView)
        private val textView: TextView = itemView.findViewById(R.id.textView)
        private val translationView: TextView = itemView.findViewById(R.id.translationView)
        private val progressIcon: ImageView = itemView.findViewById(R.id.progressIcon)

        fun bind(item: WordsProgressItem) {
            // INVISIBLE hides the top line on the first row but keeps its space.
            topLineView.visibility = if (bindingAdapterPosition == 0) View.INVISIBLE else View.VISIBLE
            textView.text = item.word
            translationView.text = item.translation
            translationView.visibility = if (showTranslations) View.VISIBLE else View.GONE

            // Example: trainTotal 10 and mistakeTotal 3 give 7, which shows the 7 icon; completed
            // overrides the count, counts of 8 or more share the 8 icon, and 0 or less shows
            // transparent.
            val correctCount = item.trainTotal - item.mistakeTotal
            if (item.completed) {
                progressIcon.setImageResource(R.drawable.ic_green_tick_in_circle_2)
            } else if (correctCount >= 8) {
                progressIcon.setImageResource(R.drawable.ic_in_progress_8)
            } else if (correctCount == 7) {
                progressIcon.setImageResource(R.drawable.ic_in_progress_7)
            } else if (correctCount == 6) {
                progressIcon.setImageResource(R.drawable.ic_in_progress_6)
            } else if (correctCount == 5) {
                progressIcon.setImageResource(R.drawable.ic_in_progress_5)
            } else if (correctCount == 4) {
                progressIcon.setImageResource(R.drawable.ic_in_progress_4)
            } else if (correctCount == 3) {
                progressIcon.setImageResource(R.drawable.ic_in_progress_3)
            } else if (correctCount == 2) {
                progressIcon.setImageResource(R.drawable.ic_in_progress_2)
            } else if (correctCount == 1) {
                progressIcon.setImageResource(R.drawable.ic_in_progress_1)
            } else {
                progressIcon.setImageResource(R.color.transparent)
            }
        }
    }
}
