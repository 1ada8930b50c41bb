/*
 * Hosts the exercises of a words practice session, one list item per exercise, and maps each item
 * kind to one of five view holder types. Each holder is built with a reference to this adapter,
 * which exposes the callbacks passed in as public properties: readiness to check, text-to-speech,
 * starting, stopping and resetting recognition, and extra recognition for a file path. Items are
 * diffed by data.correctId and compared by equals. Every bind calls the holder's bind, and
 * recycling a holder calls its releaseResources.
 */
package com.alralia.alralia.modules.wordspractice.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.modules.wordspractice.adapters.viewholders.BlanksItemViewHolder
import com.alralia.alralia.modules.wordspractice.adapters.viewholders.PairsItemViewHolder
import com.alralia.alralia.modules.wordspractice.adapters.viewholders.PuzzleItemViewHolder
import com.alralia.alralia.modules.wordspractice.adapters.viewholders.SingleChoiceItemViewHolder
import com.alralia.alralia.modules.wordspractice.adapters.viewholders.SpeakItemViewHolder
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItem
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItemKind
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItemResult

class WordsPracticeItemsAdapter(
    val onReadyToCheck: (isReady: Boolean) -> Unit,
    val onTextToSpeech: (text: String, utteranceId: String) -> Unit,
    val onRecognitionStart: () -> Unit,
    val onRecognitionStop: () -> Unit,
    val onRecognitionReset: () -> Unit,
    val onExtraRecognitionNeeded: (filepath: String) -> Unit
) : ListAdapter<WordsPracticeItem, RecyclerView.ViewHolder>(WordsPracticeItemDiffCallBack()) {

    /**
     * These view type values must stay distinct and agree between getItemViewType and
     * onCreateViewHolder.
     */
    companion object {
        private const val ITEM_TYPE_SINGLE_CHOICE = 0
        private const val ITEM_TYPE_PUZZLE = 1
        private const val ITEM_TYPE_PAIRS = 2
        private const val ITEM_TYPE_BLANKS = 3
        private const val ITEM_TYPE_SPEAK = 4
    }

    /**
     * Base contract for all holder types. Only bind and check must be implemented, while the
     * audio, speech callback and release hooks default to doing nothing. The item field is
     * protected so subclasses can keep the item they were bound to.
     */
    abstract class WordsPracticeItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        protected var item: WordsPracticeItem? = null

        abstract fun bind(item: WordsPracticeItem)
        open fun onTextToSpeechDone(utteranceId: String?) {}
        open fun playAudio() {}
        open fun stopAudio() {}
        abstract fun check(): WordsPracticeItemResult?
        open fun releaseResources() {}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ITEM_TYPE_SINGLE_CHOICE -> {
                val view = layoutInflater.inflate(R.layout.words_single_choice_practice_item, parent, false)
                SingleChoiceItemViewHolder(view, this)
            }
            ITEM_TYPE_PUZZLE -> {
                val view = layoutInflater.inflate(R.layout.words_puzzle_practice_item, parent, false)
                PuzzleItemViewHolder(view, this)
            }
            ITEM_TYPE_PAIRS -> {
                val view = layoutInflater.inflate(R.layout.words_pairs_practice_item, parent, false)
                PairsItemViewHolder(view, this)
            }
            ITEM_TYPE_BLANKS -> {
                val view = layoutInflater.inflate(R.layout.words_blanks_practice_item, parent, false)
                BlanksItemViewHolder(view, this)
            }
            ITEM_TYPE_SPEAK -> {
                val view = layoutInflater.inflate(R.layout.words_speak_practice_item, parent, false)
                SpeakItemViewHolder(view, this)
            }
            else -> {
                val view = layoutInflater.inflate(R.layout.words_single_choice_practice_item, parent, false)
                SingleChoiceItemViewHolder(view, this)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        // This when is used as an expression without an else branch, so it must cover every kind.
        // For example, LISTEN_PUZZLE maps to 1, which inflates the puzzle layout.
        return when (item.kind) {
            WordsPracticeItemKind.TRANSLATE_SINGLE_CHOICE,
            WordsPracticeItemKind.LISTEN_SINGLE_CHOICE -> ITEM_TYPE_SINGLE_CHOICE
            WordsPracticeItemKind.TRANSLATE_PUZZLE,
            WordsPracticeItemKind.LISTEN_PUZZLE -> ITEM_TYPE_PUZZLE
            WordsPracticeItemKind.TRANSLATE_PAIRS,
            WordsPracticeItemKind.LISTEN_PAIRS -> ITEM_TYPE_PAIRS
            WordsPracticeItemKind.FILL_IN_BLANKS -> ITEM_TYPE_BLANKS
            WordsPracticeItemKind.TRANSLATE_SPEAK,
            WordsPracticeItemKind.READ_SPEAK -> ITEM_TYPE_SPEAK
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as WordsPracticeItemsViewHolder).bind(item)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // The holder releases its resources each time RecyclerView recycles it, after the base
        // handling has run.
        super.onViewRecycled(holder)
        (holder as WordsPracticeItemsViewHolder).releaseResources()
    }

    private class WordsPracticeItemDiffCallBack : DiffUtil.ItemCallback<WordsPracticeItem>() {
        /**
         * Two items count as the same exercise when their data.correctId values match. The full
         * equality check then decides whether a rebind is needed.
         */
        override fun areItemsTheSame(oldItem: WordsPracticeItem, newItem: WordsPracticeItem) =
            oldItem.data.correctId == newItem.data.correctId
        override fun areContentsTheSame(oldItem: WordsPracticeItem, newItem: WordsPracticeItem) = oldItem == newItem
    }
}
