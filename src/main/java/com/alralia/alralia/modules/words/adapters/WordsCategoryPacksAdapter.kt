/*
 * Shows word packs as a RecyclerView list, one row per pack with its cover, title, English level,
 * lock state and a two-layer progress bar. Submitted lists are diffed with
 * WordsCategoryPackDiffCallBack, which matches rows by id and then compares whole items.
 * onCreateViewHolder inflates a row, and onBindViewHolder passes that position's item to the
 * holder's bind. Tapping a row gives haptic feedback and then passes the pack to the callback
 * given to the constructor.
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
import com.alralia.alralia.modules.words.model.WordsCategoryPackItem
import com.alralia.alralia.networking.DownloadImageTask
import kotlin.math.roundToInt

class WordsCategoryPacksAdapter(private val onWordsPackClicked: (WordsCategoryPackItem) -> Unit) :
    ListAdapter<WordsCategoryPackItem, RecyclerView.ViewHolder>(WordsCategoryPackDiffCallBack()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.words_pack_item, parent, false)
        return WordsPackItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val packItem = getItem(position)
        (holder as WordsPackItemViewHolder).bind(packItem)
    }

    /**
     * This is an inner class so that bind can reach the adapter's onWordsPackClicked callback.
     */
    private inner class WordsPackItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val packIcon: ImageView = itemView.findViewById(R.id.packIcon)
        private val titleText: TextView = itemView.findViewById(R.id.titleText)
        private val englishLevelText: TextView = itemView.findViewById(R.id.englishLevelText)
        private val lockIcon: View = itemView.findViewById(R.id.lockIcon)
        private val inProgressImage: ImageView = itemView.findViewById(R.id.inProgressImage)
        private val completedImage: ImageView = itemView.findViewById(R.id.completedImage)
        private val wordsCountCurrent: TextView = itemView.findViewById(R.id.wordsCountCurrent)
        private val wordsCountTotal: TextView = itemView.findViewById(R.id.wordsCountTotal)
        private val slash: TextView = itemView.findViewById(R.id.slash)

        fun bind(packItem: WordsCategoryPackItem) {
            // The listener is set again on every bind, so a recycled row reports the pack it now
            // shows, not the one it showed before.
            itemView.setOnClickListener {
                itemView.performHapticFeedback()
                onWordsPackClicked(packItem)
            }

            // Each bind starts a new DownloadImageTask with the pack's cover for packIcon.
            DownloadImageTask(packIcon).execute(packItem.cover)
            titleText.text = packItem.title
            englishLevelText.text = packItem.englishLevel

            // Locked packs show the lock icon in place of the English level.
            if (packItem.isAvailable) {
                lockIcon.visibility = View.GONE
                englishLevelText.visibility = View.VISIBLE
            } else {
                lockIcon.visibility = View.VISIBLE
                englishLevelText.visibility = View.GONE
            }

            // Each share is scaled to an image level from 0 to 10000. For example, 30 completed
            // and 20 in progress out of 100 words gives 3000 and 2000.
            val completedChunk =
                (packItem.wordsCompleted.toFloat() / packItem.wordsTotal * 10000f).roundToInt()
            val inProgressChunk =
                (packItem.wordsInProgress.toFloat() / packItem.wordsTotal * 10000f).roundToInt()

            // The in-progress level is the sum of both shares (5000 in the example), so it covers
            // completed and in-progress words together. The completed image shows only the
            // completed share.
            inProgressImage.setImageLevel(completedChunk + inProgressChunk)
            completedImage.setImageLevel(completedChunk)

            // The branches are tested in order, so a finished pack shows only its total even when
            // it is locked. An available pack shows "completed / total", and a locked, unfinished
            // pack shows only the total.
            when {
                (packItem.wordsCompleted >= packItem.wordsTotal) -> {
                    slash.visibility = View.GONE
                    wordsCountTotal.visibility = View.GONE
                    wordsCountCurrent.visibility = View.VISIBLE
                    wordsCountCurrent.text = packItem.wordsTotal.toString()
                }
                packItem.isAvailable -> {
                    slash.visibility = View.VISIBLE
                    wordsCountCurrent.visibility = View.VISIBLE
                    wordsCountCurrent.text = packItem.wordsCompleted.toString()
                    wordsCountTotal.visibility = View.VISIBLE
                    wordsCountTotal.text = packItem.wordsTotal.toString()
                }
                else -> {
                    slash.visibility = View.GONE
                    wordsCountCurrent.visibility = View.GONE
                    wordsCountTotal.visibility = View.VISIBLE
                    wordsCountTotal.text = packItem.wordsTotal.toString()
                }
            }
        }
    }

    private class WordsCategoryPackDiffCallBack : DiffUtil.ItemCallback<WordsCategoryPackItem>() {

        override fun areItemsTheSame(
            oldItem: WordsCategoryPackItem,
            newItem: WordsCategoryPackItem
        ): Boolean {
            // The id decides whether two items are the same row across list updates.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: WordsCategoryPackItem,
            newItem: WordsCategoryPackItem
        ): Boolean {
            // Uses the item's equals, so any difference that equals detects makes the row rebind.
            return oldItem == newItem
        }
    }
}
