/*
 * Renders a list of single-choice answer options and animates each option's border, background and
 * text colour as its state changes. The ListAdapter diffs options by id. When only the state
 * differs, the diff callback emits a state payload, so the payload overload of onBindViewHolder
 * calls bindOptionState with animation instead of doing a full bind. A full bind sets the text,
 * the line limit and the click listener, then applies the state without the animate flag. Taps
 * reach onOptionSelected with the option id only while the holder's last bound state is NORMAL.
 */
package com.alralia.alralia.modules.wordspractice.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.wordspractice.model.SingleChoiceOption

/**
 * The layout in optionLayoutRes needs views with the ids optionBackground, selectedOptionBorder,
 * answeredOptionBorder and optionText, because the view holder looks all four up by id.
 */
class SingleChoiceOptionAdapter(
    private val optionLayoutRes: Int,
    private val allowTwoLinesText: Boolean,
    private val onOptionSelected: (Int) -> Unit
) : ListAdapter<SingleChoiceOption, RecyclerView.ViewHolder>(
    SingleChoiceOptionDiffCallBack()) {

    // Lets a state-only change rebind the option state without a full rebind
    private data class OptionStatePayload(val state: SingleChoiceOption.State)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(optionLayoutRes, parent, false)
        return SingleChoiceOptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the last payload counts, so if several state changes are batched before a bind, the
        // newest state wins. An empty list or any other payload type falls back to a full bind.
        val state = (payloads.lastOrNull() as? OptionStatePayload)?.state
        if (state != null) {
            (holder as SingleChoiceOptionViewHolder).bindOptionState(state, true)
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as SingleChoiceOptionViewHolder).bind(item)
    }

    private class SingleChoiceOptionDiffCallBack : DiffUtil.ItemCallback<SingleChoiceOption>() {
        override fun areItemsTheSame(oldItem: SingleChoiceOption, newItem: SingleChoiceOption) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: SingleChoiceOption, newItem: SingleChoiceOption) = oldItem == newItem

        /**
         * For example, an option going from NORMAL to SELECTED with the same word yields a payload
         * carrying SELECTED. If the state is unchanged but other content differs, the default null
         * payload forces a full rebind.
         */
        override fun getChangePayload(oldItem: SingleChoiceOption, newItem: SingleChoiceOption): Any? {
            return if (oldItem.state != newItem.state) {
                OptionStatePayload(newItem.state)
            } else {
                super.getChangePayload(oldItem, newItem)
            }
        }
    }

    inner class SingleChoiceOptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val optionBackground = itemView.findViewById<View>(R.id.optionBackground)
        private val selectedOptionBorder = itemView.findViewById<View>(R.id.selectedOptionBorder)
        private val answeredOptionBorder = itemView.findViewById<View>(R.id.answeredOptionBorder)
        private val optionText: TextView = itemView.findViewById(R.id.optionText)

        /**
         * Holds the last bound state. It gates clicks, and it decides whether disabling fades the
         * text or sets its alpha at once.
         */
        private var currentState = SingleChoiceOption.State.NORMAL

        /**
         * Keeps the delayed colour change so that a later bind can cancel it before it fires and
         * overwrites the newer colour.
         */
        private var pendingTextColor: Runnable? = null

        /**
         * Switches the text colour after a 100 ms delay rather than immediately. The runnable is
         * stored first so bindOptionState can remove it.
         */
        private fun postTextColor(colorRes: Int) {
            val runnable = Runnable { optionText.setTextColor(itemView.context.getColor(colorRes)) }
            pendingTextColor = runnable
            optionText.postDelayed(runnable, 100)
        }

        fun bind(item: SingleChoiceOption) {
            itemView.setOnClickListener { onOptionClick(item.id) }
            // With allowTwoLinesText set, a word containing a space such as "ice cream" gets 2
            // lines, while "house" gets 1.
            optionText.maxLines = if (allowTwoLinesText && item.word.contains(' ')) 2 else 1
            optionText.text = item.word
            bindOptionState(item.state, false)
        }

        private fun onOptionClick(id: Int) {
            // Taps are ignored once the option has left NORMAL, so a selected, answered or
            // disabled option cannot be picked again.
            if (currentState != SingleChoiceOption.State.NORMAL) return

            itemView.performHapticFeedback()
            onOptionSelected(id)
        }

        fun bindOptionState(state: SingleChoiceOption.State, animate: Boolean) {
            val previousState = this.currentState
            this.currentState = state

            val context = itemView.context ?: return
            // Every state starts from full-opacity text, no running text animation, no pending
            // colour and the default label colour. This stops leftovers such as a still-pending
            // red colour from a previous state from showing up.
            optionText.alpha = 1f
            optionText.animate().cancel()
            pendingTextColor?.let { optionText.removeCallbacks(it) }
            pendingTextColor = null
            optionText.setTextColor(context.getColor(R.color.text_label01))

            when (state) {
                SingleChoiceOption.State.NORMAL -> {
                    answeredOptionBorder.alpha = 0f

                    // The animate flag is true only on the payload path, so a full bind snaps
                    // straight to the final look.
                    if (animate) {
                        selectedOptionBorder.animate()
                            .alpha(0f)
                            .setDuration(250)
                            .withLayer()
                            .start()

                        optionBackground.animate()
                            .alpha(1f)
                            .setDuration(250)
                            .withLayer()
                            .start()
                    } else {
                        selectedOptionBorder.alpha = 0f
                        optionBackground.alpha = 1f
                    }
                }
                SingleChoiceOption.State.SELECTED,
                SingleChoiceOption.State.SELECTED_PLAYING -> {
                    answeredOptionBorder.alpha = 0f

                    // These selected states animate whatever the animate flag is.
                    selectedOptionBorder.animate()
                        .alpha(1f)
                        .setDuration(250)
                        .withLayer()
                        .start()

                    optionBackground.animate()
                        .alpha(0.5f)
                        .setDuration(250)
                        .withLayer()
                        .start()
                }
                SingleChoiceOption.State.SELECTED_CORRECT_TEXT,
                SingleChoiceOption.State.SELECTED_CORRECT_WAVE -> {
                    // The text turns green after the delay and the background dims at once. The
                    // answered border takes the green drawable and fades in while the selection
                    // border fades out.
                    postTextColor(R.color.warnings_green)

                    optionBackground.alpha = 0.5f
                    answeredOptionBorder.setBackgroundResource(R.drawable.border_green_12_2)

                    answeredOptionBorder.animate()
                        .alpha(1f)
                        .setDuration(250)
                        .withLayer()
                        .start()

                    selectedOptionBorder.animate()
                        .alpha(0f)
                        .setDuration(250)
                        .withLayer()
                        .start()
                }
                SingleChoiceOption.State.SELECTED_INCORRECT -> {
                    postTextColor(R.color.warnings_red)

                    optionBackground.alpha = 0.5f
                    // Same as the correct case, but with the red drawable and red text.
                    answeredOptionBorder.setBackgroundResource(R.drawable.border_red_12_2)

                    answeredOptionBorder.animate()
                        .alpha(1f)
                        .setDuration(250)
                        .withLayer()
                        .start()

                    selectedOptionBorder.animate()
                        .alpha(0f)
                        .setDuration(250)
                        .withLayer()
                        .start()
                }
                // Shown without either border, only dimmed with green text.
                SingleChoiceOption.State.CORRECT -> {
                    postTextColor(R.color.warnings_green)

                    answeredOptionBorder.alpha = 0f
                    selectedOptionBorder.alpha = 0f

                    optionBackground.animate()
                        .alpha(0.5f)
                        .setDuration(250)
                        .withLayer()
                        .start()
                }
                SingleChoiceOption.State.DISABLED_TEXT,
                SingleChoiceOption.State.DISABLED_WAVE -> {
                    answeredOptionBorder.alpha = 0f
                    selectedOptionBorder.alpha = 0f

                    // Because the reset above set the text alpha to 1, coming straight from NORMAL
                    // fades it from 1 to 0.5. From any other state it jumps to 0.5.
                    if (previousState == SingleChoiceOption.State.NORMAL) {
                        optionText.animate()
                            .alpha(0.5f)
                            .setDuration(250)
                            .withLayer()
                            .start()
                    } else {
                        optionText.alpha = 0.5f
                    }

                    optionBackground.animate()
                        .alpha(0.5f)
                        .setDuration(250)
                        .withLayer()
                        .start()
                }
            }
        }
    }
}
