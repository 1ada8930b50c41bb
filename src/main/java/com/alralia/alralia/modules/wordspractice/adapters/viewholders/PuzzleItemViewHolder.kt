/*
 * Runs a word-ordering puzzle inside one practice list row: tapping a chip in the source list
 * appends its option id to selectedIds, and the target list shows those ids in order. Target chips
 * can be tapped to remove them, or dragged through the ItemTouchHelper to reorder them. Each
 * change goes through updateItemLists, which rebuilds both lists from the item's options and
 * selectedIds and tells the parent adapter whether an answer exists. check() locks both lists,
 * compares the chosen words position by position with the sentence, marks mismatches and fades in
 * the result panel. For LISTEN_PUZZLE items a NativeSpeakerPlayer plays the prompt, and a held
 * translate button shows the meaning.
 */
package com.alralia.alralia.modules.wordspractice.adapters.viewholders

import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.alralia.alralia.R
import com.alralia.alralia.components.NativeSpeakerPlayer
import com.alralia.alralia.extensions.noPunctuation
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.wordspractice.adapters.PuzzleSourceWordItemAdapter
import com.alralia.alralia.modules.wordspractice.adapters.PuzzleTargetWordItemAdapter
import com.alralia.alralia.modules.wordspractice.adapters.WordsPracticeItemsAdapter
import com.alralia.alralia.modules.wordspractice.model.PuzzleSourceWordItem
import com.alralia.alralia.modules.wordspractice.model.PuzzleTargetWordItem
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItem
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItemKind
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItemResult
import java.util.UUID

class PuzzleItemViewHolder(itemView: View, private val parentAdapter: WordsPracticeItemsAdapter) :
    WordsPracticeItemsAdapter.WordsPracticeItemsViewHolder(itemView) {
    private val nativeSpeakerPlayer: NativeSpeakerPlayer =
        itemView.findViewById(R.id.nativeSpeakerPlayer)
    private val taskDescriptionTextView: TextView =
        itemView.findViewById(R.id.taskDescriptionTextView)
    private val taskTextView: TextView = itemView.findViewById(R.id.taskTextView)
    private val targetRecyclerView: RecyclerView = itemView.findViewById(R.id.targetRecyclerView)
    private val sourceRecyclerView: RecyclerView = itemView.findViewById(R.id.sourceRecyclerView)
    private val resultContainer: View = itemView.findViewById(R.id.resultContainer)
    private val resultTextView: TextView = itemView.findViewById(R.id.resultTextView)
    private val correctSentenceTitle: TextView = itemView.findViewById(R.id.correctSentenceTitle)
    private val correctSentenceText: TextView = itemView.findViewById(R.id.correctSentenceText)
    private val meaningTitle: TextView = itemView.findViewById(R.id.meaningTitle)
    private val meaningText: TextView = itemView.findViewById(R.id.meaningText)
    private val translateButton: ImageButton = itemView.findViewById(R.id.translateButton)

    /**
     * Tapping a chip adds it to the answer. The second lambda speaks a chip's text, passing a
     * fresh random UUID string with each request.
     */
    private val sourceAdapter = PuzzleSourceWordItemAdapter(::onSourceItemClicked) { text ->
        parentAdapter.onTextToSpeech(text, UUID.randomUUID().toString())
    }
    private val targetAdapter = PuzzleTargetWordItemAdapter(
        ::onTargetItemDrag,
        ::onTargetItemClicked
    ) { text ->
        parentAdapter.onTextToSpeech(text, UUID.randomUUID().toString())
    }
    /**
     * Option ids in answer order. Target adapter positions match these indexes.
     * onSourceItemClicked checks contains before adding, so an id is never added twice.
     */
    private val selectedIds = mutableListOf<Int>()
    /**
     * Assigned in init because its callback reads selectedIds and calls updateItemLists, which
     * need the holder's other fields set first.
     */
    private val touchHelper: ItemTouchHelper

    init {
        // Both lists use row-direction flexbox layouts, so the chips wrap onto new lines like
        // text.
        itemView.context?.let { context ->
            val flexboxLayoutManagerDown = FlexboxLayoutManager(context)
            flexboxLayoutManagerDown.flexDirection = FlexDirection.ROW
            sourceRecyclerView.layoutManager = flexboxLayoutManagerDown
            sourceRecyclerView.adapter = sourceAdapter

            val flexboxLayoutManagerUp = FlexboxLayoutManager(context)
            flexboxLayoutManagerUp.flexDirection = FlexDirection.ROW
            targetRecyclerView.layoutManager = flexboxLayoutManagerUp
            targetRecyclerView.adapter = targetAdapter
        }

        // Drag is allowed in all four directions because wrapped rows let a chip move to a
        // neighbour above, below or beside it. Swipe flags are 0, so onSwiped is never reached.
        val callback = object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
            0
        ) {
            // Long-press drag is off, so a drag starts only when the target adapter calls
            // onTargetItemDrag.
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            private var isDragging = false // Flag to track whether the item is being dragged

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Target positions equal selectedIds indexes. Example: [5, 2, 9] moved from 0 to 2
                // removes 5 to give [2, 9], then inserts it at 2 to give [2, 9, 5].
                val fromPosition = viewHolder.bindingAdapterPosition
                val toPosition = target.bindingAdapterPosition

                // Update the data source
                val selectedId = selectedIds.removeAt(fromPosition)
                selectedIds.add(toPosition, selectedId)

                // The lists are rebuilt unchecked, so a reordered answer shows no error marks, and
                // the parent is told again whether the answer is ready.
                updateItemLists(false)

                recyclerView.performHapticFeedback() // Provide haptic feedback

                return true
            }

            // The flag gives feedback once at the end of a real drag, not on every change back to
            // idle.
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)

                // Check if the item started to be dragged
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    isDragging = true
                } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && isDragging) {
                    // Item drag has ended
                    isDragging = false
                    targetRecyclerView.performHapticFeedback() // Provide haptic feedback on drag end
                }
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        }

        touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(targetRecyclerView)

        // While the button is held, the meaning replaces the correct sentence. On release or
        // cancel, the correct sentence comes back only for a wrong answer. Returning
        // v.onTouchEvent keeps the view's normal touch handling.
        translateButton.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                translateButton.performHapticFeedback()
                correctSentenceTitle.isVisible = false
                correctSentenceText.isVisible = false
                meaningTitle.isVisible = true
                meaningText.isVisible = true
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                translateButton.performHapticFeedback()
                if (!getPuzzleResult().isCorrect) {
                    correctSentenceTitle.isVisible = true
                    correctSentenceText.isVisible = true
                }
                meaningTitle.isVisible = false
                meaningText.isVisible = false
            }
            v.onTouchEvent(event)
        }
    }

    /**
     * Holders are recycled, so every per-item state is reset here: answer, locks, result fade and
     * source list visibility.
     */
    override fun bind(item: WordsPracticeItem) {
        this.item = item
        selectedIds.clear()
        sourceAdapter.submitList(null)
        targetAdapter.submitList(null)

        sourceAdapter.isLocked = false
        targetAdapter.isLocked = false

        // The result panel stays in the layout but is invisible until check() animates its alpha
        // to 1.
        resultContainer.alpha = 0f
        sourceRecyclerView.isVisible = true

        taskDescriptionTextView.setText(item.kind.descriptionRes)
        // A listen puzzle hides the task text and shows the player only when there is audio. Other
        // kinds show the translation as the task.
        if (item.kind == WordsPracticeItemKind.LISTEN_PUZZLE) {
            nativeSpeakerPlayer.isVisible = item.data.audio != null
            item.data.audio?.let {
                nativeSpeakerPlayer.setData(it)
            }
            nativeSpeakerPlayer.setNormalPlaybackButtonIcons(
                R.drawable.ic_play_yellow_circle, R.drawable.ic_stop_yellow_circle, 1f
            )
            taskTextView.isVisible = false


        } else {
            nativeSpeakerPlayer.isVisible = false
            taskTextView.isVisible = true
            taskTextView.text = item.data.translation
        }

        // initial = true skips onReadyToCheck, so binding does not report readiness to the parent.
        updateItemLists(false, true)
    }

    /**
     * Ids already in the answer are ignored, so tapping a used chip again changes nothing.
     */
    private fun onSourceItemClicked(id: Int) {
        if (!selectedIds.contains(id)) {
            selectedIds.add(id)
            updateItemLists(false)
        }
    }

    /**
     * Removing an id shifts the later answer words one place to the left.
     */
    private fun onTargetItemClicked(id: Int) {
        if (selectedIds.contains(id)) {
            selectedIds.remove(id)
            updateItemLists(false)
        }
    }

    private fun onTargetItemDrag(viewHolder: RecyclerView.ViewHolder) {
        touchHelper.startDrag(viewHolder)
    }

    /**
     * checked is true only from check(), and only then are chips marked INCORRECT. Once any word
     * is chosen, the player switches to the plain sound icons at 0.5 scale.
     */
    private fun updateItemLists(checked: Boolean, initial: Boolean = false) {
        if (!initial) {
            parentAdapter.onReadyToCheck(selectedIds.isNotEmpty())
        }

        if (selectedIds.isNotEmpty()) {
            nativeSpeakerPlayer.setNormalPlaybackButtonIcons(
                R.drawable.ic_sound, R.drawable.ic_stop, 0.5f
            )
        }

        // The source list always shows every option. Chosen ones are only flagged through
        // isSelected.
        sourceAdapter.submitList(
            item?.data?.options?.map {
                PuzzleSourceWordItem(
                    id = it.id,
                    text = it.word,
                    isSelected = selectedIds.contains(it.id)
                )
            } ?: emptyList()
        )

        // Error indexes come from the current order, so they line up with the target positions
        // built below.
        val errorIndices = getPuzzleResult().errorIndices
        targetAdapter.submitList(
            selectedIds.mapIndexedNotNull { index, id ->
                val word = item?.data?.options?.firstOrNull { it.id == id }
                if (word != null) {
                    val state = if (checked && errorIndices.contains(index)) {
                        PuzzleTargetWordItem.State.INCORRECT
                    } else {
                        PuzzleTargetWordItem.State.NORMAL
                    }
                    PuzzleTargetWordItem(
                        id = word.id,
                        text = word.word,
                        state = state
                    )
                } else {
                    null
                }
            }
        )
    }

    private fun getPuzzleResult(): PuzzleResult {
        val enteredWords = selectedIds.mapNotNull { id ->
            item?.data?.options?.firstOrNull { it.id == id }
        }

        var isCorrect = false
        val errorIndices = mutableListOf<Int>()

        val phrase = item?.data?.sentence

        // An empty answer or an empty or null sentence returns not correct with no error indexes.
        if (enteredWords.isNotEmpty() && !phrase.isNullOrEmpty()) {
            val sentenceParts =
                phrase.noPunctuation.lowercase().split(" ")

            enteredWords.forEachIndexed { i, enteredWord ->
                if (sentenceParts.size > i) {
                    val word = enteredWord.word.lowercase()
                    if (word != sentenceParts[i]) {
                        errorIndices.add(i)
                    }
                }
            }

            isCorrect = errorIndices.isEmpty() && enteredWords.size == sentenceParts.size
        }

        return PuzzleResult(isCorrect, errorIndices)
    }

    /**
     * Locking comes first, so taps and drags can't change the answer once it is graded. The
     * refresh with checked = true paints the wrong positions red.
     */
    override fun check(): WordsPracticeItemResult {
        sourceAdapter.isLocked = true
        targetAdapter.isLocked = true

        updateItemLists(true)

        val result = getPuzzleResult().isCorrect

        val context = itemView.context

        meaningTitle.isVisible = false
        meaningText.isVisible = false
        // The translate button appears only for a listen puzzle with a non-empty translation, and
        // that translation fills the meaning text.
        if (!item?.data?.translation.isNullOrEmpty()) {
            if (item?.kind == WordsPracticeItemKind.LISTEN_PUZZLE) {
                translateButton.isVisible = true
                meaningText.text = item?.data?.translation
            } else {
                translateButton.isVisible = false
            }
        } else {
            translateButton.isVisible = false
        }
        // When context is null, the result text, its colour and the correct-sentence views are not
        // updated.
        if (context != null) {
            if (result) {
                resultTextView.setTextColor(context.getColor(R.color.warnings_green))
                resultTextView.setText(R.string.screen_unspeakable_modes_answer_bravo)
                resultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_green_tick_in_circle_2, 0, 0, 0
                )
                correctSentenceTitle.isVisible = false
                correctSentenceText.isVisible = false
            } else {
                resultTextView.setTextColor(context.getColor(R.color.warnings_red))
                resultTextView.setText(R.string.screen_unspeakable_modes_answer_incorrect)
                resultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_red_cross_in_circle_2, 0, 0, 0
                )
                correctSentenceTitle.isVisible = true
                correctSentenceText.isVisible = true
                correctSentenceText.text = item?.data?.sentence ?: ""
            }
        }

        // The source list is hidden so the result panel can take its place, fading in over 250 ms
        // on a hardware layer.
        sourceRecyclerView.isVisible = false
        resultContainer.animate().alpha(1f).setDuration(250).withLayer().start()
        // A missing item or correctId reports 0 together with the grading result.
        return WordsPracticeItemResult(item?.data?.correctId ?: 0, result)
    }

    /**
     * Only listen puzzles set up the player, so only they release it.
     */
    override fun releaseResources() {
        if (item?.kind == WordsPracticeItemKind.LISTEN_PUZZLE) {
            nativeSpeakerPlayer.releaseResources()
        }
    }

    /**
     * Plays only for a listen puzzle that has audio, matching when bind shows the player.
     */
    override fun playAudio() {
        if (item?.kind == WordsPracticeItemKind.LISTEN_PUZZLE && item?.data?.audio != null) {
            nativeSpeakerPlayer.play()
        }
    }

    override fun stopAudio() {
        if (item?.kind == WordsPracticeItemKind.LISTEN_PUZZLE) {
            nativeSpeakerPlayer.stop()
        }
    }

    /**
     * errorIndices holds positions in selectedIds order, not option ids.
     */
    private data class PuzzleResult(val isCorrect: Boolean, val errorIndices: List<Int>)
}
