/*
 * Shows a word puzzle's target words in a RecyclerView list and turns touches on each word into
 * speech, click and drag callbacks. The list is diffed by item id. When only an item's state
 * changes, the diff yields a state payload, so binding just recolors the word instead of redoing
 * the text and touch handling. Each holder stores its touch-down point and measures later moves
 * and releases against a small threshold to tell a tap from a drag.
 */
package com.alralia.alralia.modules.wordspractice.adapters

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.alralia.alralia.R
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.wordspractice.model.PuzzleTargetWordItem
import kotlin.math.abs

class PuzzleTargetWordItemAdapter(
    private val onItemDrag: (ViewHolder) -> Unit,
    private val onItemClicked: (Int) -> Unit,
    private val onTextToSpeech: (String) -> Unit,
): ListAdapter<PuzzleTargetWordItem, ViewHolder>(
    PuzzleTargetWordItemDiffCallBack()
) {
    /**
     * Read inside every touch event rather than at bind time, so changing it affects rows already
     * on screen without a rebind.
     */
    var isLocked: Boolean = false

    inner class PuzzleTargetWordItemViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        private val wordTextView: TextView = itemView.findViewById(R.id.wordTextView)

        /**
         * Two density-independent pixels converted to whole pixels; for example, density 2.75
         * gives 5.5, truncated to 5 px.
         */
        private val dragThreshold = (2 * Resources.getSystem().displayMetrics.density).toInt()

        /**
         * Touch-down position in the row's own coordinates, set back to zero after each release.
         */
        private var startX = 0f
        private var startY = 0f

        fun bind(item: PuzzleTargetWordItem) {
            // The listener returns false on every path, so it never consumes the touch and the
            // view's own touch handling still runs.
            itemView.setOnTouchListener { _, event ->
                if (isLocked) {
                    false
                } else {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // Haptic feedback and speech fire on every press, before it is known
                            // whether the gesture becomes a tap or a drag.
                            itemView.performHapticFeedback()
                            onTextToSpeech(item.text)

                            startX = event.x
                            startY = event.y
                        }

                        MotionEvent.ACTION_UP -> {
                            if (isAClick(event)) {
                                onItemClicked(item.id)
                            }
                            startX = 0.0f
                            startY = 0.0f
                        }

                        MotionEvent.ACTION_MOVE -> {
                            // Called on each move event past the threshold, so one gesture can
                            // invoke the drag callback many times.
                            if (!isAClick(event)) {
                                onItemDrag(this)
                            }
                        }
                    }
                    false
                }
            }
            wordTextView.text = item.text
            bindItemState(item.state)
        }

        /**
         * Any state other than NORMAL and INCORRECT leaves the current text color unchanged.
         */
        fun bindItemState(state: PuzzleTargetWordItem.State) {
            val context = itemView.context ?: return

            when (state) {
                PuzzleTargetWordItem.State.NORMAL -> {
                    wordTextView.setTextColor(context.getColor(R.color.text_label01))
                }

                PuzzleTargetWordItem.State.INCORRECT -> {
                    wordTextView.setTextColor(context.getColor(R.color.warnings_red))
                }

                else -> {}
            }
        }

        private fun isAClick(event: MotionEvent): Boolean {
            val endX = event.x
            val endY = event.y

            val deltaX = abs(endX - startX)
            val deltaY = abs(endY - startY)

            // Both axes must stay within the threshold; with a threshold of 5, a move from (10,10)
            // to (13,16) gives deltas 3 and 6, so it counts as a drag.
            return deltaX <= dragThreshold && deltaY <= dragThreshold
        }
    }

    private class PuzzleTargetWordItemDiffCallBack: DiffUtil.ItemCallback<PuzzleTargetWordItem>() {

        override fun areItemsTheSame(oldItem: PuzzleTargetWordItem, newItem: PuzzleTargetWordItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: PuzzleTargetWordItem, newItem: PuzzleTargetWordItem): Boolean {
            return oldItem == newItem
        }

        override fun getChangePayload(
            oldItem: PuzzleTargetWordItem,
            newItem: PuzzleTargetWordItem
        ): Any? {
            // A state change yields a StatePayload; otherwise the default payload from super is
            // returned, and the adapter treats that as a full bind.
            return if (oldItem.state != newItem.state) StatePayload(newItem.state)
                else super.getChangePayload(oldItem, newItem)
        }
    }

    private data class StatePayload(val state: PuzzleTargetWordItem.State)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.words_puzzle_target_word_item, parent, false)
        return PuzzleTargetWordItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the newest payload is used because it carries the latest state; an empty list gives
        // null, which leads to a full bind.
        val payload = payloads.lastOrNull()

        // The partial path keeps the text and touch listener from the previous full bind.
        if (payload is StatePayload) {
            (holder as PuzzleTargetWordItemViewHolder).bindItemState(payload.state)
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as PuzzleTargetWordItemViewHolder).bind(item)
    }

}
