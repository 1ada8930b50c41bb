/*
 * Publishes the difficulty list plus a trailing placeholder to the presenter and records the
 * position it is given. On request, it turns that position into the chosen item's id.
 */
package com.alralia.alralia.modules.wordsdifficulty.interactor

import com.alralia.alralia.modules.wordsdifficulty.model.WordsDifficultyItem
import com.alralia.alralia.modules.wordsdifficulty.presenter.WordsDifficultyPresenterInput
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput

class WordsDifficultyInteractor(
    private val presenter: WordsDifficultyPresenterInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val wordsDifficultyItems: List<WordsDifficultyItem>
) : WordsDifficultyInteractorInput {

    /**
     * Indexes the list without the placeholder. It starts at 0, so a result requested before any
     * position is set uses the first item.
     */
    private var currentDifficultyIndex: Int = 0

    override fun initialize() {
        // Append the final "more words" item (id = -1)
        val displayItems = wordsDifficultyItems + listOf(
            WordsDifficultyItem(
                id = -1,
                title = "",
                isCurrent = false,
                words = emptyList(),
                wordsCount = 0,
                learned = 0
            )
        )

        // This is -1 when no item is marked current; the placeholder never matches because its
        // isCurrent is false.
        val selectedIndex = displayItems.indexOfFirst { it.isCurrent }

        presenter.presentDifficultyItems(displayItems, selectedIndex)
    }

    override fun requestToClose() {
        presenter.close()
    }

    override fun requestSelectedResult() {
        // A position on the placeholder or out of range yields 0: with 3 items, position 3 gives
        // 0.
        val result = wordsDifficultyItems.getOrNull(currentDifficultyIndex)?.id ?: 0
        presenter.presentSelectedResult(result)
    }

    override fun setCurrentDifficultyIndex(position: Int) {
        currentDifficultyIndex = position
        presenter.presentDifficultyIndicator(position)
    }
}
