/*
 * Renders a fill-in-the-blank practice item as a wrapping row of sentence words above a vertical
 * list of single-choice options, and reports the outcome when checked. bind resets the selection
 * and rebuilds both lists. Tapping an option stores its id, tells the parent adapter the item can
 * be checked, speaks the word and rebuilds both lists so the blank shows that word. check rebuilds
 * the lists in their checked states, fills and fades in the result panel and hides the options;
 * the bound item's data and selectedOptionId are the state every step reads.
 */
package com.alralia.alralia.modules.wordspractice.adapters.viewholders

import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.alralia.alralia.components.RecyclerViewSpacerItemDecoration
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.wordspractice.adapters.FillInBlanksWordItemAdapter
import com.alralia.alralia.modules.wordspractice.adapters.SingleChoiceOptionAdapter
import com.alralia.alralia.modules.wordspractice.adapters.WordsPracticeItemsAdapter
import com.alralia.alralia.modules.wordspractice.model.FillInBlanksWordItem
import com.alralia.alralia.modules.wordspractice.model.SingleChoiceOption
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItem
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItemResult
import com.alralia.alralia.networking.model.words.WordsPracticeItemOption

import java.util.UUID

import com.alralia.alralia.R

/**
 * parentAdapter receives the ready-to-check signal and text-to-speech requests raised by this
 * holder.
 */
class BlanksItemViewHolder(itemView: View, private val parentAdapter: WordsPracticeItemsAdapter) :
    WordsPracticeItemsAdapter.WordsPracticeItemsViewHolder(itemView) {

    private val taskDescriptionTextView: TextView = itemView.findViewById(R.id.taskDescriptionTextView)
    private val sentenceRecyclerView: RecyclerView = itemView.findViewById(R.id.sentenceRecyclerView)
    private val optionsRecyclerView: RecyclerView = itemView.findViewById(R.id.optionsRecyclerView)

    private val resultContainer: View = itemView.findViewById(R.id.resultContainer)
    private val resultTextView: TextView = itemView.findViewById(R.id.resultTextView)
    private val correctSentenceTitle: TextView = itemView.findViewById(R.id.correctSentenceTitle)
    private val correctSentenceText: TextView = itemView.findViewById(R.id.correctSentenceText)
    private val meaningTitle: TextView = itemView.findViewById(R.id.meaningTitle)
    private val meaningText: TextView = itemView.findViewById(R.id.meaningText)
    private val translateButton: ImageButton = itemView.findViewById(R.id.translateButton)

    /**
     * Each tap on an option row reaches onOptionSelected with that option's id.
     */
    private val optionsAdapter = SingleChoiceOptionAdapter(
        R.layout.words_single_choice_option,
        false
    ) { onOptionSelected(it) }

    private val wordsAdapter = FillInBlanksWordItemAdapter()

    init {
        // The spacer decoration converts 16 dp to pixels for the current display density before
        // spacing the option rows.
        itemView.context?.let { context ->
            optionsRecyclerView.layoutManager = LinearLayoutManager(context)
            optionsRecyclerView.addItemDecoration(
                RecyclerViewSpacerItemDecoration(UIHelper.dip2px(context, 16f))
            )
            optionsRecyclerView.adapter = optionsAdapter


            // A row-direction flexbox lays the sentence words left to right and wraps them onto
            // new lines like running text.
            sentenceRecyclerView.layoutManager = FlexboxLayoutManager(context).apply {
                flexDirection = FlexDirection.ROW
            }
            sentenceRecyclerView.adapter = wordsAdapter
        }

        // While the button is held, the correct-sentence rows give way to the meaning rows. On
        // release or cancel the meaning hides again, and the correct sentence returns only for a
        // wrong answer, matching what check showed. The event is still passed to v.onTouchEvent
        // and its result is returned, so the button keeps its normal press handling.
        translateButton.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                translateButton.performHapticFeedback()

                correctSentenceTitle.visibility = View.GONE
                correctSentenceText.visibility = View.GONE
                meaningTitle.visibility = View.VISIBLE
                meaningText.visibility = View.VISIBLE
            } else if ((event.action == MotionEvent.ACTION_CANCEL) || (event.action == MotionEvent.ACTION_UP)) {
                translateButton.performHapticFeedback()
                if (!isCorrect()) {
                    correctSentenceTitle.visibility = View.VISIBLE
                    correctSentenceText.visibility = View.VISIBLE
                }
                meaningTitle.visibility = View.GONE
                meaningText.visibility = View.GONE
            }
            v.onTouchEvent(event)
        }
    }

    /**
     * 0 stands for no selection; bind resets to it. selectedOption is the option whose id matches,
     * or null when none does.
     */
    private var selectedOptionId: Int = 0
    private val selectedOption: WordsPracticeItemOption?
        get() = item?.data?.options?.firstOrNull() { it.id == selectedOptionId }

    /**
     * Gives false when no item data is bound; before any tap it compares 0 with correctId.
     */
    private fun isCorrect(): Boolean {
        val data = item?.data ?: run { return false }
        return selectedOptionId == data.correctId
    }

    /**
     * Clearing both lists first means a recycled holder never diffs the new item's rows against
     * the previous item's. Alpha 0 hides the old result panel, and the options list is shown again
     * because check hides it.
     */
    override fun bind(item: WordsPracticeItem) {
        this.item = item
        selectedOptionId = 0
        optionsAdapter.submitList(null)
        wordsAdapter.submitList(null)
        resultContainer.alpha = 0f
        optionsRecyclerView.visibility = View.VISIBLE

        taskDescriptionTextView.setText(item.kind.descriptionRes)

        updateItemLists(false)
    }

    /**
     * The parent is told the item is ready before the lists are rebuilt, and the chosen word is
     * spoken if the id matches an option.
     */
    private fun onOptionSelected(selectedId: Int) {
        selectedOptionId = selectedId
        parentAdapter.onReadyToCheck(true)

        selectedOption?.let {
            // A fresh random UUID gives each speech request its own utterance id.
            parentAdapter.onTextToSpeech(it.word, UUID.randomUUID().toString())
        }

        updateItemLists(false)
    }

    /**
     * Both lists are rebuilt together so the filled blank and the option highlight always agree.
     */
    private fun updateItemLists(checked: Boolean) {
        optionsAdapter.submitList(getChoiceOptions(checked))
        wordsAdapter.submitList(getWordItems(checked))
    }

    /**
     * Splits the sentence on single spaces; each part containing "***" is a gap. For "I *** tea"
     * with "drink" selected the words are "I", "drink", "tea". Gaps are marked correct or
     * incorrect only when checked is true; every other word stays normal.
     */
    private fun getWordItems(checked: Boolean): List<FillInBlanksWordItem> {
        val data = item?.data ?: run { return emptyList() }
        val sentence = data.sentence ?: run { return emptyList() }
        val sentenceParts = sentence.split(" ")

        var wordIndex = 0
        return sentenceParts.map { part ->
            // "***" marks the blank that the selected option fills
            val isGap = part.contains("***")
            var value = part
            if (isGap) {
                // The whole part is replaced, so text stuck to the marker, as in "***,", is not
                // shown; with no selection the gap is empty.
                value = selectedOption?.word.orEmpty()
            }

            val state = if (isGap) {
                if (checked) {
                    if ((isCorrect())) {
                        FillInBlanksWordItem.State.CORRECT
                    } else {
                        FillInBlanksWordItem.State.INCORRECT
                    }
                } else {
                    FillInBlanksWordItem.State.NORMAL
                }
            } else {
                FillInBlanksWordItem.State.NORMAL
            }

            // Ids run on from correctId, one per word; with correctId 40 and "I *** tea" the ids
            // are 40, 41, 42.
            val id = (item?.data?.correctId ?: 0) + wordIndex++

            FillInBlanksWordItem(id,
                value,
                isGap,
                item?.data?.options?.map { it.word } ?: emptyList(),
                state)
        }
    }

    /**
     * Unchecked, only the selected option is highlighted. Checked, the selected option shows
     * correct or incorrect, an unselected correct option is marked correct, and the rest are
     * disabled.
     */
    private fun getChoiceOptions(checked: Boolean): List<SingleChoiceOption> {
        val data = item?.data ?: run { return emptyList() }
        val options = data.options ?: run { return emptyList() }

        return options.map { option ->
            val state = if (checked) {
                if (option.id == selectedOptionId) {
                    if (option.id == item?.data?.correctId) {
                        SingleChoiceOption.State.SELECTED_CORRECT_TEXT
                    } else {
                        SingleChoiceOption.State.SELECTED_INCORRECT
                    }
                } else {
                    if (option.id == item?.data?.correctId) {
                        SingleChoiceOption.State.CORRECT
                    } else {
                        SingleChoiceOption.State.DISABLED_TEXT
                    }
                }
            } else {
                if (option.id == selectedOptionId) {
                    SingleChoiceOption.State.SELECTED
                } else {
                    SingleChoiceOption.State.NORMAL
                }
            }

            SingleChoiceOption(option.id, option.word, state)
        }
    }

    /**
     * Idempotent apart from restarting the fade; the result is computed after the lists and the
     * panel are updated.
     */
    override fun check(): WordsPracticeItemResult {
        updateItemLists(true)

        val context = itemView.context
        meaningTitle.visibility = View.GONE
        meaningText.visibility = View.GONE
        // The translate button is offered only when a non-empty translation exists, and the
        // meaning text is filled for the press-and-hold view.
        if (item?.data?.translation.isNullOrEmpty().not()) {
            translateButton.visibility = View.VISIBLE
            meaningText.text = item?.data?.translation
        } else {
            translateButton.visibility = View.GONE
        }
        // Colours are read from the context, so the result text, icon and correct sentence are set
        // only when a context is available.
        if (context != null) {
            if (isCorrect()) {
                resultTextView.setTextColor(context.getColor(R.color.warnings_green))
                resultTextView.setText(R.string.screen_unspeakable_modes_answer_bravo)
                resultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_green_tick_in_circle_2, 0, 0, 0)
                correctSentenceTitle.visibility = View.GONE
                correctSentenceText.visibility = View.GONE
            } else {
                resultTextView.setTextColor(context.getColor(R.color.warnings_red))
                resultTextView.setText(R.string.screen_unspeakable_modes_answer_incorrect)
                resultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_red_cross_in_circle_2, 0, 0, 0)
                val correctOption = item?.data?.options?.firstOrNull {
                    it.id == item?.data?.correctId
                }
                if (correctOption != null) {
                    correctSentenceTitle.visibility = View.VISIBLE
                    correctSentenceText.visibility = View.VISIBLE
                    correctSentenceText.text =
                        (item?.data?.sentence ?: "").replace("***", correctOption.word.orEmpty())
                }
            }
        }
        // The panel fades from the alpha 0 set in bind up to 1 over 250 ms, using a hardware layer
        // while the animation runs.
        optionsRecyclerView.visibility = View.GONE
        resultContainer.animate()
            .alpha(1f)
            .setDuration(250L)
            .withLayer()
            .start()

        // Reports correctId, or 0 when no data is bound, together with whether the selection
        // matched it.
        return WordsPracticeItemResult(
            this.item?.data?.correctId ?: 0,
            isCorrect()
        )
    }
}
