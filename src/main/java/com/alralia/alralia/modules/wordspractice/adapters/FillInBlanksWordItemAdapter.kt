/*
 * Shows the words of a fill-in-the-blanks sentence in a RecyclerView, one view per
 * FillInBlanksWordItem. The diff callback matches items by id and turns a change of only the state
 * or only the text into a small payload. The payload bind applies just those fields to the holder,
 * while any other change goes through the full bind. The view holder widens blank items to fit
 * their longest option and colors the word by its state.
 */
package com.alralia.alralia.modules.wordspractice.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.wordspractice.model.FillInBlanksWordItem
import kotlin.math.roundToInt

class FillInBlanksWordItemAdapter : ListAdapter<FillInBlanksWordItem, RecyclerView.ViewHolder>(FillInBlanksWordItemDiffCallBack()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.words_fill_in_blank_word_item, parent, false)

        return FillInBlanksWordItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The newest payload of each kind is applied. With no payload or an unknown one, the full
        // bind runs.
        when (payloads.lastOrNull()) {
            is WordItemStatePayload -> {
                // When state is the newest payload, the newest text payload from the same batch is
                // applied first, so a text change queued earlier in the batch is not lost.
                val statePayload = payloads.last() as WordItemStatePayload
                val viewHolder = holder as FillInBlanksWordItemViewHolder
                payloads.filterIsInstance<WordItemTextPayload>().lastOrNull()?.let { viewHolder.bindItemText(it.text) }
                viewHolder.bindItemState(statePayload.state)
            }
            is WordItemTextPayload -> {
                val textPayload = payloads.last() as WordItemTextPayload
                val viewHolder = holder as FillInBlanksWordItemViewHolder
                // Mirror case: the newest state payload, if any, is applied before the newer text.
                payloads.filterIsInstance<WordItemStatePayload>().lastOrNull()?.let { viewHolder.bindItemState(it.state) }
                viewHolder.bindItemText(textPayload.text)
            }
            else -> {
                onBindViewHolder(holder, position)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        val viewHolder = holder as FillInBlanksWordItemViewHolder
        viewHolder.bind(item)
    }

    private class FillInBlanksWordItemDiffCallBack : DiffUtil.ItemCallback<FillInBlanksWordItem>() {
        override fun areItemsTheSame(oldItem: FillInBlanksWordItem, newItem: FillInBlanksWordItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: FillInBlanksWordItem, newItem: FillInBlanksWordItem): Boolean {
            return oldItem == newItem
        }

        /**
         * A diff that changes both state and text sends no payload, so the full bind runs.
         */
        override fun getChangePayload(oldItem: FillInBlanksWordItem, newItem: FillInBlanksWordItem): Any? {
            return when {
                oldItem.state != newItem.state && oldItem.text != newItem.text -> {
                    super.getChangePayload(oldItem, newItem)
                }
                oldItem.state != newItem.state -> {
                    WordItemStatePayload(newItem.state)
                }
                oldItem.text != newItem.text -> {
                    WordItemTextPayload(newItem.text)
                }
                else -> {
                    // Reached when state and text are equal but other compared contents differ,
                    // such as isBlank or options; the default ItemCallback payload is null, so
                    // this also leads to the full bind.
                    super.getChangePayload(oldItem, newItem)
                }
            }
        }
    }

    inner class FillInBlanksWordItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val blankBackground: View = itemView.findViewById(R.id.blankBackground)
        private val wordTextView: TextView = itemView.findViewById(R.id.wordTextView)
        /**
         * Width from the inflated layout, kept so that a recycled holder that was widened for a
         * blank can be set back when it later shows a normal word.
         */
        private val defaultWidth: Int = itemView.layoutParams.width

        fun bind(item: FillInBlanksWordItem) {
            if (item.isBlank) {
                // Width of the widest option in the word's own text paint, plus the
                // UIHelper.dip2px value for 20. For example, options measuring 61.2 and 85.4 with
                // a padding of 40 give 125.4, which rounds to 125. With no options, maxOrNull is
                // null and the width is left untouched.
                val maxWidth = item.options.map { wordTextView.paint.measureText(it) }.maxOrNull()
                if (maxWidth != null && !maxWidth.isNaN() && itemView.context != null) {
                    val paddingScaleValue = UIHelper.dip2px(
                        itemView.context,
                        20f
                    )
                    itemView.updateLayoutParams { width = (maxWidth + paddingScaleValue).roundToInt() }
                }
                blankBackground.isVisible = true
            } else {
                itemView.updateLayoutParams { width = defaultWidth }
                blankBackground.isVisible = false
            }

            bindItemText(item.text)
            bindItemState(item.state)
        }

        fun bindItemState(state: FillInBlanksWordItem.State) {
            // Without a context the colors cannot be resolved, so the current text color is kept.
            val context = itemView.context ?: return

            when (state) {
                FillInBlanksWordItem.State.NORMAL -> {
                    wordTextView.setTextColor(context.getColor(R.color.text_label01))
                }
                FillInBlanksWordItem.State.CORRECT -> {
                    wordTextView.setTextColor(context.getColor(R.color.warnings_green))
                }
                FillInBlanksWordItem.State.INCORRECT -> {
                    wordTextView.setTextColor(context.getColor(R.color.warnings_red))
                }
            }
        }

        fun bindItemText(text: String) {
            wordTextView.text = text
        }
    }

    /**
     * Payload markers built by the diff callback and matched by type in the payload bind.
     */
    private data class WordItemStatePayload(val state: FillInBlanksWordItem.State)
    private data class WordItemTextPayload(val text: String)
}
