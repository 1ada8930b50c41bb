/*
 * Runs a pairing exercise in which the user matches entries in two independently shuffled columns
 * built from the same options. A pick on either side stores an id, and once both sides hold one,
 * the pair is judged by id equality and queued for feedback. Both lists are rebuilt from shared
 * state (the selected ids, matchedIds, the two queues and lastUtteranceId) every time that state
 * changes. Word picks ask the parent adapter for text-to-speech, and the word shows as playing
 * until onTextToSpeechDone returns the same utterance id. When every option is matched, the parent
 * is told the item is ready to check, and check() reveals the success message.
 */
package com.alralia.alralia.modules.wordspractice.adapters.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.RecyclerViewSpacerItemDecoration
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.wordspractice.adapters.SingleChoiceAudioAdapter
import com.alralia.alralia.modules.wordspractice.adapters.SingleChoiceOptionAdapter
import com.alralia.alralia.modules.wordspractice.adapters.WordsPracticeItemsAdapter
import com.alralia.alralia.modules.wordspractice.model.SingleChoiceOption
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItem
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItemKind
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItemResult
import com.alralia.alralia.networking.model.words.WordsPracticeItemOption
import java.util.LinkedList
import java.util.Queue
import java.util.UUID

class PairsItemViewHolder(
    itemView: View,
    private val parentAdapter: WordsPracticeItemsAdapter
) : WordsPracticeItemsAdapter.WordsPracticeItemsViewHolder(itemView) {

    private val taskDescriptionTextView: TextView = itemView.findViewById(R.id.taskDescriptionTextView)
    private val resultTextView: TextView = itemView.findViewById(R.id.resultTextView)
    private val translationsRecyclerView: RecyclerView = itemView.findViewById(R.id.translationsRecyclerView)
    private val wordsRecyclerView: RecyclerView = itemView.findViewById(R.id.wordsRecyclerView)

    private val translationsAdapter = SingleChoiceOptionAdapter(
        optionLayoutRes = R.layout.words_pairs_text_option,
        allowTwoLinesText = true,
        onOptionSelected = {
            onTranslationSelected(it)
        }
    )
    /**
     * Created in bind because its type depends on the item kind; until then updateLists refreshes
     * only the translations column.
     */
    private var wordsAdapter: ListAdapter<SingleChoiceOption, RecyclerView.ViewHolder>? = null

    /**
     * Zero means nothing is picked on that side; a pair is complete once both ids are non-zero.
     */
    private var selectedTranslationId = 0
    private var selectedWordId = 0

    /**
     * A translation and its word come from the same option and share its id, so the exercise is
     * finished when this set's size equals the option count.
     */
    private val matchedIds = mutableSetOf<Int>()
    /**
     * Each attempt adds exactly one id to each queue, and pollRunnable removes one from each, so
     * the two queues always stay the same length.
     */
    private val translationsQueue: Queue<Int> = LinkedList()
    private val wordsQueue: Queue<Int> = LinkedList()

    private var translationsSource: List<WordsPracticeItemOption> = emptyList()
    private var wordsSource: List<WordsPracticeItemOption> = emptyList()

    /**
     * An empty value means no speech is being awaited.
     */
    private var lastUtteranceId: String = ""

    /**
     * Removes the oldest shown pair and re-renders, so its options drop back to disabled if
     * matched or to normal if not.
     */
    private val pollRunnable = Runnable {
        translationsQueue.poll()
        wordsQueue.poll()
        updateLists()
    }

    init {
        itemView.context?.let { context ->
            translationsRecyclerView.layoutManager = LinearLayoutManager(context)
            translationsRecyclerView.addItemDecoration(RecyclerViewSpacerItemDecoration(UIHelper.dip2px(context, 16f)))
            translationsRecyclerView.adapter = translationsAdapter

            wordsRecyclerView.layoutManager = LinearLayoutManager(context)
            // No adapter is set here; bind attaches one per item.
            wordsRecyclerView.addItemDecoration(RecyclerViewSpacerItemDecoration(UIHelper.dip2px(context, 16f)))
        }
    }

    private val selectedWord: WordsPracticeItemOption?
        get() = wordsSource.find { it.id == selectedWordId }

    override fun bind(item: WordsPracticeItem) {
        this.item = item

        // For LISTEN_PAIRS the words column uses audio rows, and for other kinds it uses text
        // rows; both send picks to onWordSelected.
        val wordsAdapter = when (item.kind) {
            WordsPracticeItemKind.LISTEN_PAIRS -> SingleChoiceAudioAdapter(
                optionLayoutRes = R.layout.words_pairs_audio_option,
                allowTwoLinesText = true,
                onOptionSelected = {
                    onWordSelected(it)
                }
            )
            else -> SingleChoiceOptionAdapter(
                optionLayoutRes = R.layout.words_pairs_text_option,
                allowTwoLinesText = true,
                onOptionSelected = {
                    onWordSelected(it)
                }
            )
        }
        this.wordsAdapter = wordsAdapter
        wordsRecyclerView.adapter = this.wordsAdapter


        // The two columns are shuffled separately so they appear in different orders, while ids
        // still link each pair.
        translationsSource = item.data.options.shuffled()
        wordsSource = item.data.options.shuffled()

        selectedTranslationId = 0
        selectedWordId = 0
        lastUtteranceId = ""

        // A recycled holder may still have a poll pending from its previous item, and that poll
        // would otherwise pop this item's fresh queues.
        itemView.removeCallbacks(pollRunnable)
        matchedIds.clear()
        translationsQueue.clear()
        wordsQueue.clear()

        // Emptying both adapters first keeps the new lists from being diffed against the previous
        // item's options.
        wordsAdapter.submitList(null)
        translationsAdapter.submitList(null)

        resultTextView.alpha = 0f

        taskDescriptionTextView.setText(item.kind.descriptionRes)

        updateLists()
    }

    override fun onTextToSpeechDone(utteranceId: String?) {
        // Only the latest utterance ends the playing state; a callback for an earlier word, whose
        // id was since replaced, is ignored.
        if (lastUtteranceId.isNotEmpty() && lastUtteranceId == utteranceId) {
            lastUtteranceId = ""
            updateLists()
        }
    }

    private fun onTranslationSelected(selectedId: Int) {
        selectedTranslationId = selectedId

        // A word is already waiting, so this pick completes a pair.
        if (selectedWordId != 0) {
            onSecondOptionSelected()
        } else {
            updateLists()
        }
    }

    private fun onWordSelected(selectedId: Int) {
        selectedWordId = selectedId

        // The new id is set before updateLists runs, so the picked word renders as
        // SELECTED_PLAYING until speech finishes.
        lastUtteranceId = UUID.randomUUID().toString()
        selectedWord?.let {
            parentAdapter.onTextToSpeech(it.word, lastUtteranceId)
        }

        if (selectedTranslationId != 0) {
            onSecondOptionSelected()
        } else {
            updateLists()
        }
    }

    private fun onSecondOptionSelected() {
        // For example, translation 7 with word 7 adds 7 to matchedIds, while translation 7 with
        // word 3 adds nothing.
        if (selectedTranslationId == selectedWordId) {
            matchedIds.add(selectedWordId)
        }

        // Wrong pairs are queued too, so both options show SELECTED_INCORRECT until the poll
        // removes them.
        translationsQueue.add(selectedTranslationId)
        wordsQueue.add(selectedWordId)
        updateLists()

        selectedTranslationId = 0
        selectedWordId = 0

        val itemOptions = item?.data?.options
        // On the final match the queues are emptied and no poll is posted, so the completion state
        // set by the getters stays on screen.
        if (itemOptions != null && matchedIds.size == itemOptions.size) {
            translationsQueue.clear()
            wordsQueue.clear()
            parentAdapter.onReadyToCheck(true)
        } else {
            // Posting the same Runnable again adds another message, so two quick attempts schedule
            // two polls that each remove one pair.
            itemView.postDelayed(pollRunnable, 500L)
        }
    }

    private fun updateLists() {
        translationsAdapter.submitList(getTranslationsOptions())
        wordsAdapter?.submitList(getWordsOptions())
    }

    private fun getTranslationsOptions() = translationsSource.map { option ->
        val state =
            if (item?.data?.options?.let { matchedIds.size == it.size } == true) {
                SingleChoiceOption.State.SELECTED_CORRECT_TEXT
            } else if (option.id in translationsQueue) {
                if (option.id in matchedIds) {
                    SingleChoiceOption.State.SELECTED_CORRECT_TEXT
                } else {
                    SingleChoiceOption.State.SELECTED_INCORRECT
                }
            } else if (option.id in matchedIds) {
                SingleChoiceOption.State.DISABLED_TEXT
            } else if (option.id == selectedTranslationId) {
                SingleChoiceOption.State.SELECTED
            } else {
                SingleChoiceOption.State.NORMAL
            }
        // The column shows the translation when translations are enabled and the word otherwise; a
        // missing translation renders as empty text.
        val text = if (item?.translationsEnabled == true) {
            option.translation ?: ""
        } else {
            option.word
        }
        SingleChoiceOption(
            id = option.id,
            word = text,
            state = state
        )
    }

    private fun getWordsOptions() = wordsSource.map { option ->
        val state =
            if (item?.data?.options?.let { matchedIds.size == it.size } == true) {
                if (item?.translationsEnabled == true) {
                    SingleChoiceOption.State.SELECTED_CORRECT_TEXT
                } else {
                    SingleChoiceOption.State.SELECTED_CORRECT_WAVE
                }
            } else if (option.id in wordsQueue) {
                if (option.id in matchedIds) {
                    // Only audio rows use the wave style; text rows in other kinds stay
                    // text-styled.
                    if (item?.kind == WordsPracticeItemKind.LISTEN_PAIRS) {
                        SingleChoiceOption.State.SELECTED_CORRECT_WAVE
                    } else {
                        SingleChoiceOption.State.SELECTED_CORRECT_TEXT
                    }
                } else {
                    SingleChoiceOption.State.SELECTED_INCORRECT
                }
            } else if (option.id in matchedIds) {
                if (item?.kind == WordsPracticeItemKind.LISTEN_PAIRS) {
                    if (item?.translationsEnabled == true) {
                        SingleChoiceOption.State.DISABLED_TEXT
                    } else {
                        SingleChoiceOption.State.DISABLED_WAVE
                    }
                } else {
                    SingleChoiceOption.State.DISABLED_TEXT
                }
            } else if (option.id == selectedWordId) {
                // The picked word counts as playing while its utterance has not yet been reported
                // done.
                if (lastUtteranceId.isNotEmpty()) {
                    SingleChoiceOption.State.SELECTED_PLAYING
                } else {
                    SingleChoiceOption.State.SELECTED
                }
            } else {
                SingleChoiceOption.State.NORMAL
            }
        // Listening pairs with translations disabled show no text at all, leaving only the audio
        // row.
        val text = if (item?.kind == WordsPracticeItemKind.LISTEN_PAIRS) {
            if (item?.translationsEnabled == true) {
                option.word
            } else {
                ""
            }
        } else {
            option.word
        }
        SingleChoiceOption(
            id = option.id,
            word = text,
            state = state
        )
    }

    /**
     * Paints the result line green with a tick, fades it in over 250 ms, and always returns a
     * correct result.
     */
    override fun check(): WordsPracticeItemResult {
        itemView.context?.let {
            resultTextView.setTextColor(it.getColor(R.color.warnings_green))
            resultTextView.setText(R.string.screen_unspeakable_modes_answer_bravo)
            resultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_green_tick_in_circle_2, 0, 0, 0
            )
        }
        resultTextView.animate()
            .alpha(1f)
            .setDuration(250L)
            .withLayer()
            .start()

        // Reports the item's correctId, or 0 if the item or its data is absent.
        return WordsPracticeItemResult(item?.data?.correctId ?: 0, true)
    }

}
