/*
 * Shows a list of single-choice answer options, each row with a word label and an audio wave
 * graphic, and reports a tapped option's id to the caller. A full bind sets the label and click
 * listener and then applies the option's state. When DiffUtil finds that only an item's state
 * differs, it passes an OptionStatePayload, and the row runs just bindOptionState with animation.
 * Each holder keeps the state it last applied in currentState, which controls whether clicks are
 * accepted and whether delayed wave playback still runs.
 */
package com.alralia.alralia.modules.wordspractice.adapters

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alralia.alralia.R
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.wordspractice.model.SingleChoiceOption

/**
 * optionLayoutRes is inflated for every row and must contain every view id looked up in the
 * holder; onOptionSelected receives the option id, only for taps while the row is NORMAL or
 * SELECTED.
 */
class SingleChoiceAudioAdapter(
    private val optionLayoutRes: Int,
    private val allowTwoLinesText: Boolean,
    private val onOptionSelected: (optionId: Int) -> Unit
) : ListAdapter<SingleChoiceOption, RecyclerView.ViewHolder>(SingleChoiceOptionDiffCallBack()) {
    /**
     * Wrapping the state in its own type lets onBindViewHolder tell a state-only update apart from
     * any other payload.
     */
    private data class OptionStatePayload(val state: SingleChoiceOption.State)
    inner class SingleChoiceOptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val optionBackground: View = itemView.findViewById(R.id.optionBackground)
        private val selectedOptionBorder: View = itemView.findViewById(R.id.selectedOptionBorder)
        private val answeredOptionBorder: View = itemView.findViewById(R.id.answeredOptionBorder)
        private val optionText: TextView = itemView.findViewById(R.id.optionText)
        /**
         * Captured once at creation, before any state sets a green text colour, so the NORMAL
         * state can restore the layout's original colours on a reused holder.
         */
        private val defaultTextColors = optionText.textColors
        private val waveImage: ImageView = itemView.findViewById(R.id.waveImage)
        private val waveAnimation: LottieAnimationView = itemView.findViewById(R.id.waveAnimation)
        /**
         * The state last applied to this holder, read by the click handler, by the delayed wave
         * callback and by the DISABLED_TEXT transition.
         */
        private var currentState = SingleChoiceOption.State.NORMAL

        init {
            waveAnimation.setAnimation("audio_wave_long.json")
            waveAnimation.repeatMode = LottieDrawable.RESTART
            waveAnimation.repeatCount = LottieDrawable.INFINITE

            // The short wave image is chosen once per holder, so a recycled holder keeps the same
            // image for whatever option it shows next.
            waveImage.setImageResource(
                listOf(
                    R.drawable.audio_wave_short_1,
                    R.drawable.audio_wave_short_2,
                    R.drawable.audio_wave_short_3,
                    R.drawable.audio_wave_short_4,
                    R.drawable.audio_wave_short_5
                ).random()
            )
        }

        fun bind(item: SingleChoiceOption) {
            // The listener is set again on every full bind so that it captures the id of the
            // option currently shown.
            itemView.setOnClickListener { onOptionClick(item.id) }

            // For example, with allowTwoLinesText set, "ice cream" gets two lines and "apple" gets
            // one; without it, every label is limited to one line.
            optionText.maxLines = if (allowTwoLinesText && item.word.contains(" ")) 2 else 1
            optionText.text = item.word

            // The animate flag is only checked in the NORMAL branch; the other branches fade some
            // views on every call.
            bindOptionState(item.state, false)

        }


        /**
         * Taps in every other state do nothing, so playing, answered and disabled options do not
         * call onOptionSelected again.
         */
        private fun onOptionClick(optionId: Int) {
            when (currentState) {
                SingleChoiceOption.State.NORMAL,
                SingleChoiceOption.State.SELECTED -> {
                    itemView.performHapticFeedback()
                    onOptionSelected(optionId)
                }
                else -> {
                }
            }
        }


        fun bindOptionState(optionState: SingleChoiceOption.State, animate: Boolean) {
            // previousState is only read by the DISABLED_TEXT branch.
            val previousState = currentState
            currentState = optionState

            val context = itemView.context ?: return

            when (optionState) {
                SingleChoiceOption.State.NORMAL -> {
                    answeredOptionBorder.alpha = 0f
                    // Cancelling first stops a running text fade, such as the one from
                    // DISABLED_TEXT, from changing alpha after it is set to 0; in NORMAL the word
                    // is hidden and only the wave is shown.
                    optionText.animate().cancel()
                    optionText.alpha = 0f
                    optionText.setTextColor(defaultTextColors)

                    if (animate) {
                        selectedOptionBorder.animate().alpha(0f).setDuration(250).withLayer().start()
                        optionBackground.animate().alpha(1f).setDuration(250).withLayer().start()
                    } else {
                        selectedOptionBorder.alpha = 0f
                        optionBackground.alpha = 1f
                    }

                    waveAnimation.alpha = 0f
                    waveAnimation.pauseAnimation()

                    waveImage.alpha = 1f
                    waveImage.setColorFilter(
                        ContextCompat.getColor(context, R.color.text_label03),
                        PorterDuff.Mode.SRC_IN
                    )
                }

                SingleChoiceOption.State.SELECTED_PLAYING -> {
                    answeredOptionBorder.alpha = 0f

                    selectedOptionBorder.animate().alpha(1f).setDuration(250).withLayer().start()
                    optionBackground.animate().alpha(0.5f).setDuration(250).withLayer().start()

                    // Start the wave animation shortly after the state change
                    waveAnimation.postDelayed({
                        // If the state changes again within the 100 ms delay, this check skips the
                        // callback, so the looping animation does not start over a later state.
                        if (currentState != SingleChoiceOption.State.SELECTED_PLAYING) return@postDelayed
                        waveAnimation.alpha = 1f
                        waveAnimation.setProgress(0f)
                        // The Lottie file was set in init with infinite restart, so it loops until
                        // another state pauses it.
                        waveAnimation.playAnimation()

                        waveImage.alpha = 0f
                    }, 100)
                }

                SingleChoiceOption.State.SELECTED -> {
                    answeredOptionBorder.alpha = 0f

                    selectedOptionBorder.animate().alpha(1f).setDuration(250).withLayer().start()
                    optionBackground.animate().alpha(0.5f).setDuration(250).withLayer().start()

                    waveAnimation.alpha = 0f
                    waveAnimation.pauseAnimation()

                    waveImage.alpha = 1f
                    waveImage.setColorFilter(
                        ContextCompat.getColor(context, R.color.text_label03),
                        PorterDuff.Mode.SRC_IN
                    )
                }

                SingleChoiceOption.State.SELECTED_CORRECT_WAVE -> {
                    optionBackground.alpha = 0.5f
                    // The border drawable is swapped before it fades in: green here and in
                    // SELECTED_CORRECT_TEXT, red in SELECTED_INCORRECT.
                    answeredOptionBorder.setBackgroundResource(R.drawable.border_green_12_2)
                    answeredOptionBorder.animate().alpha(1f).setDuration(250).withLayer().start()
                    selectedOptionBorder.animate().alpha(0f).setDuration(250).withLayer().start()

                    waveAnimation.alpha = 0f
                    waveAnimation.pauseAnimation()

                    waveImage.alpha = 1f
                    waveImage.setColorFilter(
                        ContextCompat.getColor(context, R.color.warnings_green),
                        PorterDuff.Mode.SRC_IN
                    )
                }


                SingleChoiceOption.State.SELECTED_CORRECT_TEXT -> {
                    // After 100 ms the word appears at full opacity in green; this branch hides
                    // the wave image at once, so the answer is shown as text.
                    optionText.postDelayed({
                        optionText.alpha = 1f
                        optionText.setTextColor(context.getColor(R.color.warnings_green))
                    }, 100)

                    optionBackground.alpha = 0.5f
                    answeredOptionBorder.setBackgroundResource(R.drawable.border_green_12_2)
                    answeredOptionBorder.animate().alpha(1f).setDuration(250).withLayer().start()
                    selectedOptionBorder.animate().alpha(0f).setDuration(250).withLayer().start()

                    waveAnimation.alpha = 0f
                    waveAnimation.pauseAnimation()

                    waveImage.alpha = 0f
                }

                SingleChoiceOption.State.SELECTED_INCORRECT -> {
                    optionBackground.alpha = 0.5f
                    answeredOptionBorder.setBackgroundResource(R.drawable.border_red_12_2)
                    answeredOptionBorder.animate().alpha(1f).setDuration(250).withLayer().start()
                    selectedOptionBorder.animate().alpha(0f).setDuration(250).withLayer().start()

                    waveAnimation.alpha = 0f
                    waveAnimation.pauseAnimation()

                    waveImage.alpha = 1f
                    waveImage.setColorFilter(
                        ContextCompat.getColor(context, R.color.warnings_red),
                        PorterDuff.Mode.SRC_IN
                    )
                }

                // Both borders are hidden at once, without a fade, and the wave image is hidden;
                // text alpha and colour are left as the earlier state set them.
                SingleChoiceOption.State.CORRECT -> {
                    answeredOptionBorder.alpha = 0f
                    selectedOptionBorder.alpha = 0f

                    optionBackground.animate().alpha(0.5f).setDuration(250).withLayer().start()

                    waveAnimation.alpha = 0f
                    waveAnimation.pauseAnimation()

                    waveImage.alpha = 0f
                }


                SingleChoiceOption.State.DISABLED_TEXT -> {
                    answeredOptionBorder.alpha = 0f
                    selectedOptionBorder.alpha = 0f

                    // Coming from NORMAL, where the text is at alpha 0, the word fades in to 0.5;
                    // from any other state it jumps straight to 0.5.
                    if (previousState == SingleChoiceOption.State.NORMAL) {
                        optionText.animate().alpha(0.5f).setDuration(250).withLayer().start()
                    } else {
                        optionText.alpha = 0.5f
                    }
                    optionBackground.animate().alpha(0.5f).setDuration(250).withLayer().start()

                    waveAnimation.alpha = 0f
                    waveAnimation.pauseAnimation()

                    waveImage.alpha = 0f
                }

                // Unlike DISABLED_TEXT, this state leaves text alpha as it was and shows the grey
                // wave image instead.
                SingleChoiceOption.State.DISABLED_WAVE -> {
                    answeredOptionBorder.alpha = 0f
                    selectedOptionBorder.alpha = 0f

                    optionBackground.animate().alpha(0.5f).setDuration(250).withLayer().start()

                    waveAnimation.alpha = 0f
                    waveAnimation.pauseAnimation()

                    waveImage.alpha = 1f
                    waveImage.setColorFilter(
                        ContextCompat.getColor(context, R.color.text_label03),
                        PorterDuff.Mode.SRC_IN
                    )
                }

                else -> {}
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val itemView = layoutInflater.inflate(optionLayoutRes, parent, false)
        return SingleChoiceOptionViewHolder(itemView)
    }

    /**
     * Several payloads can reach one bind; the last is used because it carries the newest state.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val payload = payloads.lastOrNull()

        // An empty payload list, or a last payload of another type, falls back to a full bind.
        if (payload is OptionStatePayload) {
            (holder as SingleChoiceOptionViewHolder).bindOptionState(payload.state, true)
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only creates SingleChoiceOptionViewHolder, so this cast matches every
        // holder the adapter creates.
        val item = getItem(position)
        (holder as SingleChoiceOptionViewHolder).bind(item)
    }

    /**
     * Compares options by id and contents, and reports a state-only payload
     * when just the option state changed.
     */
    private class SingleChoiceOptionDiffCallBack :
        DiffUtil.ItemCallback<SingleChoiceOption>() {
        override fun areItemsTheSame(oldItem: SingleChoiceOption, newItem: SingleChoiceOption): Boolean {
            // Rows are matched by id, so a changed option with the same id updates its existing
            // row rather than replacing it.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: SingleChoiceOption, newItem: SingleChoiceOption): Boolean {
            // Uses the option's equals, so any difference in any compared field, including state,
            // counts as a content change.
            return oldItem == newItem
        }

        override fun getChangePayload(oldItem: SingleChoiceOption, newItem: SingleChoiceOption): Any? {
            // When the states differ, the payload carries the new state and only bindOptionState
            // runs, so a label change in the same update is not rebound; otherwise the base class
            // returns null and the row gets a full bind.
            return when (oldItem.state != newItem.state) {
                true -> OptionStatePayload(state = newItem.state)
                else -> super.getChangePayload(oldItem, newItem)
            }
        }

    }
}
