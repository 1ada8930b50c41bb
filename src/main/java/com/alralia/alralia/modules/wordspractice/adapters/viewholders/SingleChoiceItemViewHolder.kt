/*
 * A list row for a single-choice practice item. bind resets the selection, shows either an audio
 * player (listen kind) or the correct option's translation, and fills a nested options list. A tap
 * records the option id, signals the parent adapter and re-renders the options. check() re-renders
 * them with correctness states, fades in a result label and returns the outcome. bind must run
 * before taps or check, since every later step reads the stored item.
 */
package com.alralia.alralia.modules.wordspractice.adapters.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.NativeSpeakerPlayer
import com.alralia.alralia.components.RecyclerViewSpacerItemDecoration
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.wordspractice.adapters.SingleChoiceOptionAdapter
import com.alralia.alralia.modules.wordspractice.adapters.WordsPracticeItemsAdapter
import com.alralia.alralia.modules.wordspractice.model.SingleChoiceOption
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItem
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItemKind
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItemResult
import com.alralia.alralia.networking.model.words.WordsPracticeItemOption
import java.util.UUID

class SingleChoiceItemViewHolder(itemView: View, private val parentAdapter: WordsPracticeItemsAdapter): WordsPracticeItemsAdapter.WordsPracticeItemsViewHolder(itemView) {
    private val nativeSpeakerPlayer: NativeSpeakerPlayer = itemView.findViewById(R.id.nativeSpeakerPlayer)
    private val taskDescriptionTextView: TextView = itemView.findViewById(R.id.taskDescriptionTextView)
    private val wordTextView: TextView = itemView.findViewById(R.id.wordTextView)
    private val wordBottomLine: View = itemView.findViewById(R.id.wordBottomLine)
    private val resultTextView: TextView = itemView.findViewById(R.id.resultTextView)

    private val optionsRecyclerView: RecyclerView = itemView.findViewById(R.id.optionsRecyclerView)
    /**
     * Created once per holder and reused across binds; taps come back through onOptionSelected.
     */
    private val optionsAdapter: SingleChoiceOptionAdapter = SingleChoiceOptionAdapter(R.layout.words_single_choice_option, false, onOptionSelected = this::onOptionSelected)

    /**
     * Reset on every bind; getSelectedOption and getChoiceOptions compare each option id against
     * it.
     */
    private var selectedOptionId = 0

    /**
     * Looks the id up in the currently bound item, so it returns null when no item is bound or no
     * option has that id.
     */
    private fun getSelectedOption(): WordsPracticeItemOption? {
        return this.item?.data?.options?.firstOrNull { it.id == this.selectedOptionId }
    }

    init {
        // The layout manager, spacing decoration and adapter are set only when a context exists;
        // init runs once per holder, so the decoration is never stacked by rebinding.
        itemView.context?.let {
            this.optionsRecyclerView.layoutManager = LinearLayoutManager(it)
            this.optionsRecyclerView.addItemDecoration(
                RecyclerViewSpacerItemDecoration(
                    UIHelper.dip2px(
                        itemView.context,
                        16.0f
                    )
                )
            )
            this.optionsRecyclerView.adapter = this.optionsAdapter
        }
    }

    override fun bind(item: WordsPracticeItem) {
        this.item = item
        this.selectedOptionId = 0
        // Clears the previous item's options before the new list is submitted at the end of bind.
        this.optionsAdapter.submitList(null)
        // The result label stays invisible until check fades it in.
        this.resultTextView.alpha = 0.0f

        this.taskDescriptionTextView.setText(item.kind.descriptionRes)

        // Null when no option matches correctId; the player is then hidden, or the word text is
        // set to null.
        val correctOption = item.data.options.firstOrNull { it.id == item.data.correctId }

        if (item.kind == WordsPracticeItemKind.LISTEN_SINGLE_CHOICE) {
            // The player is shown only when the correct option carries audio, so playAudio later
            // does nothing for items without it.
            this.nativeSpeakerPlayer.visibility = if (correctOption?.audio != null) View.VISIBLE else View.GONE
            this.wordTextView.visibility = View.GONE
            this.wordBottomLine.visibility = View.GONE
            correctOption?.audio?.let { this.nativeSpeakerPlayer.setData(it) }
            // Restored on every bind because onOptionSelected swaps in other icons at 0.5f.
            this.nativeSpeakerPlayer.setNormalPlaybackButtonIcons(R.drawable.ic_play_yellow_circle, R.drawable.ic_stop_yellow_circle, 1.0f)
        } else {
            this.nativeSpeakerPlayer.visibility = View.GONE
            this.wordTextView.visibility = View.VISIBLE
            this.wordBottomLine.visibility = View.VISIBLE
            this.wordTextView.text = correctOption?.translation
        }

        this.optionsAdapter.submitList(this.getChoiceOptions(checked = false))
    }

    private fun onOptionSelected(selectedOptionId: Int) {
        this.selectedOptionId = selectedOptionId

        // Sent on every tap, including a repeat tap on the same option.
        this.parentAdapter.onReadyToCheck(true)

        this.getSelectedOption()?.let {
            // Each speech request gets a new random UUID string as its id.
            this.parentAdapter.onTextToSpeech(it.word, UUID.randomUUID().toString())
        }

        this.nativeSpeakerPlayer.setNormalPlaybackButtonIcons(R.drawable.ic_sound, R.drawable.ic_stop, 0.5f)

        // Re-rendering in unchecked mode moves the SELECTED state from any earlier choice to the
        // new one.
        this.optionsAdapter.submitList(this.getChoiceOptions(checked = false))
    }

    // Maps the item's options to display states; once checked, the correct and selected answers are highlighted.
    private fun getChoiceOptions(checked: Boolean): List<SingleChoiceOption> {
        // Example: options 1, 2 and 3 with correctId 2. After check with 3 selected, they become
        // DISABLED_TEXT, CORRECT and SELECTED_INCORRECT. With 2 selected, option 2 is
        // SELECTED_CORRECT_TEXT and the others are DISABLED_TEXT. The result is an empty list when
        // no item or options are bound.
        return this.item?.data?.options?.map {
            val state = if (checked) {
                val correctId = this.item?.data?.correctId
                if (it.id == this.selectedOptionId) {
                    if (correctId != null && it.id == correctId) {
                        SingleChoiceOption.State.SELECTED_CORRECT_TEXT
                    } else {
                        SingleChoiceOption.State.SELECTED_INCORRECT
                    }
                } else {
                    if (correctId != null && it.id == correctId) {
                        SingleChoiceOption.State.CORRECT
                    } else {
                        SingleChoiceOption.State.DISABLED_TEXT
                    }
                }
            } else {
                if (it.id == this.selectedOptionId) {
                    SingleChoiceOption.State.SELECTED
                } else {
                    SingleChoiceOption.State.NORMAL
                }
            }
            SingleChoiceOption(id = it.id, word = it.word, state = state)
        } ?: emptyList()
    }

    override fun check(): WordsPracticeItemResult {
        // The options are redrawn with their checked states before the result is computed.
        this.optionsAdapter.submitList(this.getChoiceOptions(checked = true))

        // Counts as incorrect when no item is bound.
        val isCorrect = this.item?.data?.let {
            this.selectedOptionId == it.correctId
        } ?: false

        val context = this.itemView.context

        // Without a context the label keeps its old text and colour, but the fade below still
        // runs.
        if (context != null) {
            if (isCorrect) {
                this.resultTextView.setTextColor(context.getColor(R.color.warnings_green))
                this.resultTextView.setText(R.string.screen_unspeakable_modes_answer_bravo)
                this.resultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_green_tick_in_circle_2, 0, 0, 0)
            } else {
                this.resultTextView.setTextColor(context.getColor(R.color.warnings_red))
                this.resultTextView.setText(R.string.screen_unspeakable_modes_answer_incorrect)
                this.resultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_red_cross_in_circle_2, 0, 0, 0)
            }
        }

        // withLayer renders the fade on a hardware layer for its 250 ms.
        this.resultTextView.animate()
            .alpha(1.0f)
            .setDuration(250L)
            .withLayer()
            .start()

        // Reports the correct option's id (0 when nothing is bound), not the selected one,
        // together with the verdict.
        return WordsPracticeItemResult(
            this.item?.data?.correctId ?: 0,
            isCorrect
        )
    }

    override fun releaseResources() {
        // Only listen items use the player, so other kinds have nothing to release.
        if (this.item?.kind == WordsPracticeItemKind.LISTEN_SINGLE_CHOICE) {
            this.nativeSpeakerPlayer.releaseResources()
        }
    }

    override fun playAudio() {
        // A listen item whose correct option had no audio leaves the player hidden, and this check
        // skips playback for it.
        if (this.item?.kind == WordsPracticeItemKind.LISTEN_SINGLE_CHOICE && this.nativeSpeakerPlayer.visibility == View.VISIBLE) {
            this.nativeSpeakerPlayer.play()
        }
    }

    override fun stopAudio() {
        // Stopping is likewise limited to listen items.
        if (this.item?.kind == WordsPracticeItemKind.LISTEN_SINGLE_CHOICE) {
            this.nativeSpeakerPlayer.stop()
        }
    }
}
