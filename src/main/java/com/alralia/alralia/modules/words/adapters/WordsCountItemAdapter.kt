/*
 * Lists word-count choices as RecyclerView rows, each showing the count as pluralised text with a
 * status icon at its end. Rows are diffed by count alone, and a tap gives haptic feedback and then
 * passes the item to the constructor callback. Every row except the last has a bottom divider
 * line.
 */
package com.alralia.alralia.modules.words.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.words.model.WordsCountItem

class WordsCountItemAdapter(private val onWordsCountSelected: (WordsCountItem) -> Unit) :
    ListAdapter<WordsCountItem, RecyclerView.ViewHolder>(WordsCountItemDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.words_count_item, parent, false)
        return WordsCountItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as WordsCountItemViewHolder).bind(item)
    }

    /**
     * This is an inner class so that bind can read the adapter's itemCount and its callback.
     */
    private inner class WordsCountItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val bottomLineView: View = itemView.findViewById(R.id.bottomLineView)
        private val wordsCountTextView: TextView = itemView.findViewById(R.id.wordsCountTextView)

        fun bind(item: WordsCountItem) {
            // Reset on every bind so a recycled row reports its current item.
            itemView.setOnClickListener {
                itemView.performHapticFeedback()
                onWordsCountSelected(item)
            }

            //Bottom line IF last item ignore
            if (bindingAdapterPosition == itemCount - 1) {
                bottomLineView.visibility = View.GONE
            } else {
                bottomLineView.visibility = View.VISIBLE
            }

            // The count chooses the plural form and is also formatted into the text.
            wordsCountTextView.text = itemView.resources.getQuantityString(
                R.plurals.common_plural_words, item.count, item.count
            )

            // 0 means no drawable, so an available row that is not selected shows no icon.
            // Unavailable rows always show the lock, whether or not they are selected.
            val drawableResId: Int = if (item.available) {
                if (item.selected) R.drawable.yellow_tick else 0
            } else {
                R.drawable.ic_lock_grey_24
            }
            // Relative placement puts the icon at the end edge: on the right in left-to-right
            // layouts, on the left in right-to-left layouts.
            wordsCountTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, drawableResId, 0
            )
        }
    }

    private class WordsCountItemDiffCallBack : DiffUtil.ItemCallback<WordsCountItem>() {

        override fun areItemsTheSame(oldItem: WordsCountItem, newItem: WordsCountItem): Boolean {
            // The count serves as the row identity, so two items with the same count are treated
            // as the same row.
            return oldItem.count == newItem.count
        }

        override fun areContentsTheSame(oldItem: WordsCountItem, newItem: WordsCountItem): Boolean {
            // Item equality decides whether a matched row must rebind, for example when selected
            // or available changes.
            return oldItem == newItem
        }
    }
}
