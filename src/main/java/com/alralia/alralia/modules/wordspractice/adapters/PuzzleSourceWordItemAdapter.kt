/*
 * Shows the tappable source words of a puzzle exercise. Touching a word gives haptic feedback and
 * plays its text through onTextToSpeech, and clicking it reports the word id through
 * onItemClicked. Both are ignored while isLocked is set or the word is already selected. A
 * selection change arrives as a payload that only swaps the word's look.
 */
package com.alralia.alralia.modules.wordspractice.adapters

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.extensions.screenSize
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.wordspractice.model.PuzzleSourceWordItem

class PuzzleSourceWordItemAdapter(
    private val onItemClicked: (id: Int) -> Unit,
    private val onTextToSpeech: (text: String) -> Unit
) : ListAdapter<PuzzleSourceWordItem, RecyclerView.ViewHolder>(
    PuzzleSourceWordItemDiffCallBack()
) {
    /**
     * Read by the listeners when an event fires, so setting it blocks or allows input on bound
     * views without a rebind.
     */
    var isLocked = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Screens whose height, converted by UIHelper.px2dip, is below 750 get the compact layout;
        // a result of 700 picks the small layout and 800 the normal one. Without a context,
        // normalizedScreenHeight is null and the normal layout is used.
        val screenHeight = parent.context?.screenSize?.height ?: 0
        val normalizedScreenHeight = parent.context?.let { UIHelper.px2dip(it, screenHeight.toFloat()) }

        val layout = if (parent.context != null && normalizedScreenHeight != null && normalizedScreenHeight < 750) {
            R.layout.words_puzzle_source_word_item_small
        } else {
            R.layout.words_puzzle_source_word_item
        }
        val view = LayoutInflater
            .from(parent.context)
            .inflate(layout, parent, false)
        return PuzzleSourceWordItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the newest payload is inspected. It is applied only when it is an
        // IsSelectedPayload; anything else, including no payload, falls back to the full bind.
        when (payloads.lastOrNull()) {
            is IsSelectedPayload -> {
                val isSelectedPayload = payloads.last() as IsSelectedPayload
                val viewHolder = holder as PuzzleSourceWordItemViewHolder
                viewHolder.bindIsSelected(isSelectedPayload.isSelected)
            }
            else -> {
                onBindViewHolder(holder, position)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val viewHolder = holder as PuzzleSourceWordItemViewHolder
        viewHolder.bind(item)
    }

    private class PuzzleSourceWordItemDiffCallBack : DiffUtil.ItemCallback<PuzzleSourceWordItem>() {
        override fun areItemsTheSame(oldItem: PuzzleSourceWordItem, newItem: PuzzleSourceWordItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: PuzzleSourceWordItem, newItem: PuzzleSourceWordItem): Boolean {
            return oldItem == newItem
        }

        override fun getChangePayload(oldItem: PuzzleSourceWordItem, newItem: PuzzleSourceWordItem): Any? {
            // Whenever isSelected differs, the payload carries only the new flag. If the flag is
            // equal but other contents differ, the default null payload leads to a full bind.
            return if (oldItem.isSelected != newItem.isSelected) {
                IsSelectedPayload(newItem.isSelected)
            } else {
                super.getChangePayload(oldItem, newItem)
            }
        }
    }

    private data class IsSelectedPayload(val isSelected: Boolean)

    inner class PuzzleSourceWordItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val wordTextView: TextView = itemView.findViewById(R.id.wordTextView)
        private val wordBackground: View = itemView.findViewById(R.id.wordBackground)

        /**
         * Cached per holder because the listeners read them when an event fires; bindIsSelected
         * updates isSelected on payload binds without resetting the listeners.
         */
        private var itemId: Int = 0
        private var isSelected: Boolean = false

        fun bind(item: PuzzleSourceWordItem) {
            itemView.setOnClickListener {
                if (!isLocked && !isSelected) {
                    onItemClicked.invoke(itemId)
                }
            }
            // Returning false leaves the event unconsumed, so the click listener still runs after
            // the touch. Speech starts on ACTION_DOWN, before the click is recognized.
            itemView.setOnTouchListener { _, motionEvent ->
                if (!isLocked && !isSelected && motionEvent.action == MotionEvent.ACTION_DOWN) {
                    itemView.performHapticFeedback()
                    onTextToSpeech.invoke(item.text)
                }
                false
            }

            itemId = item.id
            wordTextView.text = item.text

            bindIsSelected(item.isSelected)
        }

        fun bindIsSelected(isSelected: Boolean) {
            this.isSelected = isSelected
            if (isSelected) {
                // Invisible rather than gone, so the text keeps its space and the item keeps its
                // size while it shows the blank background.
                wordTextView.isInvisible = true
                wordBackground.setBackgroundResource(R.drawable.words_fill_in_blank_background)
            } else {
                wordTextView.isVisible = true
                wordBackground.setBackgroundResource(R.drawable.words_puzzle_source_background)
            }
        }
    }
}
