/*
 * Shows vocabulary cards in a RecyclerView, where each card holds a word with its translation
 * hidden under a mask image until the user taps the mask. The ListAdapter compares submitted lists
 * with the diff callback at the end of the file, creates one holder type from
 * word_to_learn_item_card, and binds each item through the holder. The play and stop buttons on
 * every card forward to the two lambdas given to the constructor. The holder also has methods that
 * switch between the play and stop buttons.
 */
package com.alralia.alralia.modules.wordstolearn.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.wordstolearn.model.WordsToLearnItem

class WordsToLearnItemAdapter(
    private val onPlayClicked: () -> Unit,
    private val onStopClicked: () -> Unit,
) : ListAdapter<WordsToLearnItem, RecyclerView.ViewHolder>(
    WordsToLearnDiffCallBack(),
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordsToLearnItemViewHolder =
        WordsToLearnItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.word_to_learn_item_card,
                parent,
                false,
            ),
        )

    /**
     * The cast always holds because onCreateViewHolder creates only WordsToLearnItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as WordsToLearnItemViewHolder).bind(getItem(position))
    }

    /**
     * The class is inner so that bind can reach the adapter's onPlayClicked and onStopClicked
     * lambdas.
     */
    inner class WordsToLearnItemViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val wordTextView: TextView = rootView.findViewById(R.id.wordTextView)
        private val translationTextView =
            rootView.findViewById<TextView>(R.id.translationTextView)
        /**
         * The mask drawn over the translation; a tap swaps it for the real text.
         */
        val translationImageView = rootView.findViewById<ImageView>(R.id.translationImageView)
        private val wordButtonPlay = rootView.findViewById<ImageButton>(R.id.wordButtonPlay)
        private val wordButtonStop = rootView.findViewById<ImageButton>(R.id.wordButtonStop)

        /**
         * Holders are recycled, so every bind sets the text, the visibility and the listeners
         * again. Without that, a card could show a translation that was revealed on an earlier
         * item.
         */
        fun bind(item: WordsToLearnItem) {
            wordTextView.text = item.word
            translationTextView.text = item.translation

            translationImageView.setOnClickListener {
                translationImageView.performHapticFeedback()
                translationImageView.visibility = View.INVISIBLE
                translationTextView.visibility = View.VISIBLE
            }
            // This resets the reveal state. The mask becomes visible again in the next step.
            translationTextView.visibility = View.GONE

            translationImageView.visibility = View.VISIBLE
            itemView.context?.let { context ->
                val translationLength = item.translation.length
                // The mask is picked from the character count so that it roughly covers the hidden
                // text. For example, "house" has 5 characters and gets words_mask_5, and a
                // 10-character translation gets words_mask_12.
                when {
                    translationLength <= 3 -> translationImageView.setImageResource(R.drawable.words_mask_3)
                    translationLength <= 5 -> translationImageView.setImageResource(R.drawable.words_mask_5)
                    translationLength <= 7 -> translationImageView.setImageResource(R.drawable.words_mask_7)
                    translationLength <= 9 -> translationImageView.setImageResource(R.drawable.words_mask_9)
                    translationLength <= 12 -> translationImageView.setImageResource(R.drawable.words_mask_12)
                    else -> {
                        // Past 12 characters, the rendered pixel width decides the mask instead.
                        // It is compared with UIHelper.dip2px(context, 240f): text that fits gets
                        // the full-line mask, and wider text gets the multiline mask.
                        val textMeasuredWidth = translationTextView.paint.measureText(item.translation)
                        val maxLineWidth = UIHelper.dip2px(context, 240f)
                        if (textMeasuredWidth <= maxLineWidth) {
                            translationImageView.setImageResource(R.drawable.words_mask_full_line)
                        } else {
                            translationImageView.setImageResource(R.drawable.words_mask_multiline)
                        }
                    }
                }
            }

            // The callbacks carry no item or position, so the receiver must already know which
            // word is meant.
            wordButtonPlay.setOnClickListener {
                onPlayClicked()
            }

            wordButtonStop.setOnClickListener {
                onStopClicked()
            }
        }

        fun showPlayButton() {
            wordButtonPlay.visibility = View.VISIBLE
            wordButtonStop.visibility = View.GONE
        }

        fun showStopButton() {
            wordButtonStop.visibility = View.VISIBLE
            wordButtonPlay.visibility = View.GONE
        }
    }

    /**
     * Two items count as the same row when their ids match. Because WordsToLearnItem is a data
     * class, the contents count as unchanged only when id, word, translation and audio are all
     * equal.
     */
    private class WordsToLearnDiffCallBack : DiffUtil.ItemCallback<WordsToLearnItem>() {

        override fun areItemsTheSame(
            oldItem: WordsToLearnItem,
            newItem: WordsToLearnItem,
        ) = oldItem.id == newItem.id

        override fun areContentsTheSame(
            oldItem: WordsToLearnItem,
            newItem: WordsToLearnItem,
        ) = oldItem == newItem
    }
}
