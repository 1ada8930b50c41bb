/*
 * Binds difficulty items into cards that share one layout; the holder decides what each card
 * shows. An item with a negative id shows only the "more words" text. Any other item shows its
 * title, a learned-words progress bar with a percentage label, and its word list.
 */
package com.alralia.alralia.modules.wordsdifficulty.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.GradientProgress
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.modules.wordsdifficulty.model.WordsDifficultyItem
import java.util.Locale
import kotlin.math.roundToInt

class WordsDifficultyAdapter(private val items: List<WordsDifficultyItem>) : RecyclerView.Adapter<WordsDifficultyAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.words_difficulty_item_card, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /**
     * Looks up the card's child views once per holder, so binding only sets text and visibility.
     */
    inner class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val gradientBorderView = rootView.findViewById<View>(R.id.gradientBorderView)
        private val titleLabel = rootView.findViewById<TextView>(R.id.titleLabel)
        private val difficultyProgressBar = rootView.findViewById<GradientProgress>(R.id.difficultyProgressBar)
        private val difficultyProgressText = rootView.findViewById<TextView>(R.id.difficultyProgressText)
        private val wordsTextView = rootView.findViewById<TextView>(R.id.wordsTextView)
        private val moreWordsText = rootView.findViewById<TextView>(R.id.moreWordsText)

        fun bind(item: WordsDifficultyItem) {
            // Each branch sets the visibility of all six views because holders are recycled. A
            // card last bound as the other kind would otherwise keep its old hidden or shown
            // views.
            if (item.id < 0) {
                gradientBorderView.visibility = View.GONE
                titleLabel.visibility = View.GONE
                difficultyProgressBar.visibility = View.GONE
                difficultyProgressText.visibility = View.GONE
                wordsTextView.visibility = View.GONE
                moreWordsText.visibility = View.VISIBLE
            } else {
                gradientBorderView.visibility = View.VISIBLE
                titleLabel.visibility = View.VISIBLE
                difficultyProgressBar.visibility = View.VISIBLE
                difficultyProgressText.visibility = View.VISIBLE
                wordsTextView.visibility = View.VISIBLE
                moreWordsText.visibility = View.GONE

                titleLabel.text = item.title

                // Percent of words learned: learned 3 of wordsCount 12 gives 25. With learned 0
                // and wordsCount 0, the division is 0/0 and yields NaN.
                var progress = (item.learned.toFloat() / item.wordsCount.toFloat()) * 100
                if (progress.isNaN()) progress = 0f
                difficultyProgressBar.setProgress(progress, 0L)

                // Percent sign goes first in RTL layouts
                difficultyProgressText.text = if (itemView.resources.isRtl()) {
                    "%${progress.roundToInt()}"
                } else {
                    "${progress.roundToInt()}%"
                }

                // Title-cases the first character of a word in English only when it is lowercase
                // and keeps the rest, so "apple" and "Pear" join as "Apple, Pear". Empty words
                // stay empty.
                wordsTextView.text = item.words.joinToString(", ") { word ->
                    if (word.isNotEmpty()) {
                        (if (word[0].isLowerCase()) word[0].titlecase(Locale("en")) else word[0].toString()) + word.substring(1)
                    } else word
                }
            }
        }
    }
}
