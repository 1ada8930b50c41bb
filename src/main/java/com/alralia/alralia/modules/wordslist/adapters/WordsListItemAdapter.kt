/*
 * Shows a list of words in a RecyclerView, where each row has the word, its translation, a
 * progress icon and a play/stop button pair. Rows are matched by id and compared by full equality.
 * When only the playing state changes, the diff callback sends a small payload so the row toggles
 * its buttons without a full rebind. Play clicks report the row's adapter position and stop clicks
 * report nothing. The owner handles both through the constructor callbacks.
 */
package com.alralia.alralia.modules.wordslist.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.modules.wordslist.model.WordListItem

class WordsListItemAdapter (
    private val onPlayClicked : (position: Int) -> Unit,
    private val onStopClicked: () -> Unit
) : ListAdapter<WordListItem, RecyclerView.ViewHolder>(WordsItemDiffCallBack()) {

    private class WordsItemDiffCallBack : DiffUtil.ItemCallback<WordListItem>() {

        override fun areItemsTheSame(oldItem: WordListItem, newItem: WordListItem): Boolean {
            // Identity is the id alone, so an item whose other fields change with the same id is
            // treated as changed, not removed and reinserted.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: WordListItem, newItem: WordListItem): Boolean {
            // Uses full equality, so a change to any field, including isPlaying, counts as a
            // content change.
            return oldItem == newItem
        }

        // A change of the playing state alone is delivered as a partial payload
        override fun getChangePayload(oldItem: WordListItem, newItem: WordListItem): Any? {
            // A playing-state change returns only this payload when no other field changed as well.
            if (oldItem.isPlaying != newItem.isPlaying && oldItem.copy(isPlaying = newItem.isPlaying) == newItem) {
                return IsPlayingPayload(newItem.isPlaying)
            }
            // Any other change falls through to the default payload, which leads to the full bind
            // below.
            return super.getChangePayload(oldItem, newItem)
        }
    }

    /**
     * Carries only the new playing state to the partial bind.
     */
    private data class IsPlayingPayload(val isPlaying: Boolean)

    /**
     * Read only inside bind, so changing it does not refresh visible rows until they are bound
     * fully again.
     */
    var showTranslations: Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.words_list_recycler_item, parent, false)
        return WordListItemViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Several payloads can be merged before one bind, so only the last is checked and the
        // newest playing state wins. An empty list or any other payload gets a full bind.
        if (payloads.lastOrNull() is IsPlayingPayload) {
            val isPlaying = (payloads.last() as IsPlayingPayload).isPlaying
            (holder as WordListItemViewHolder).bindIsPlaying(isPlaying)
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as WordListItemViewHolder).bind(item)
    }

    private inner class WordListItemViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        private val topLineView = itemView.findViewById<View>(R.id.topLineView)
        private val buttonPlay = itemView.findViewById<View>(R.id.buttonPlay)
        private val buttonStop = itemView.findViewById<View>(R.id.buttonStop)
        private val textView = itemView.findViewById<TextView>(R.id.textView)
        private val translationView = itemView.findViewById<TextView>(R.id.translationView)
        private val progressIcon = itemView.findViewById<ImageView>(R.id.progressIcon)

        fun bind(item: WordListItem) {
            topLineView.isVisible = item.showTopLine
            textView.text = item.text
            translationView.text = item.translation
            translationView.isVisible = showTranslations

            buttonPlay.setOnClickListener {
                // The position is read at click time, not bind time, so a row that has moved
                // reports where it is now.
                onPlayClicked(bindingAdapterPosition)
            }
            buttonStop.setOnClickListener {
                onStopClicked()
            }

            // Number of correct trainings selects the progress icon
            val trainedCount = item.trainTotal - item.mistakeTotal
            // Completion wins over the count, whatever it is.
            if (item.completed) {
                progressIcon.setImageResource(R.drawable.ic_green_tick_in_circle_2)
            } else if (trainedCount >= 8) {
                progressIcon.setImageResource(R.drawable.ic_in_progress_8)
            } else if (trainedCount == 7){
                progressIcon.setImageResource(R.drawable.ic_in_progress_7)
            } else if (trainedCount == 6){
                progressIcon.setImageResource(R.drawable.ic_in_progress_6)
            } else if (trainedCount == 5){
                progressIcon.setImageResource(R.drawable.ic_in_progress_5)
            } else if (trainedCount == 4){
                progressIcon.setImageResource(R.drawable.ic_in_progress_4)
            } else if (trainedCount == 3){
                progressIcon.setImageResource(R.drawable.ic_in_progress_3)
            } else if (trainedCount == 2){
                progressIcon.setImageResource(R.drawable.ic_in_progress_2)
            } else if (trainedCount == 1){
                progressIcon.setImageResource(R.drawable.ic_in_progress_1)
            } else {
                // A count of zero or below, such as more mistakes than trainings, shows a
                // transparent image.
                progressIcon.setImageResource(R.color.transparent)
            }

            // Full and partial binds share this step, so the buttons look the same on either path.
            bindIsPlaying(item.isPlaying)
        }

        fun bindIsPlaying(isPlaying: Boolean) {
            // Exactly one of play and stop is visible at any time.
            if (isPlaying) {
                buttonPlay.isVisible = false
                buttonStop.isVisible = true
            } else {
                buttonPlay.isVisible = true
                buttonStop.isVisible = false
            }
        }
    }
}
