/*
 * Declares the operations a journey screen's caller can invoke on its interactor. These cover
 * loading the profile, current position, sections and favorites, and scroll and word-practice
 * requests. They also cover paywall, five-star rating and widget-modal results, lifecycle hooks,
 * and setters for screen state such as the current section id.
 */
package com.alralia.alralia.modules.journey.interactor

import com.alralia.alralia.modules.journey.model.JourneyItem
import com.alralia.alralia.modules.journey.model.JourneyNextSectionItem

interface JourneyInteractorInput {

    fun requestProfile(scrollToStreak: Boolean)

    fun requestCurrentPosition()

    fun requestSectionData(firstVisibleItemPosition: Int)

    /**
     * Takes both the first and last visible positions, whereas requestSectionData takes only the
     * first.
     */
    fun requestScrollButton(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int)

    fun requestSelectedWordsPractice(wordsToLearn: List<Int>)

    fun requestScrollToCurrentItem(fromPosition: Int)

    fun requestFavoritesList()

    fun requestSectionsList()

    fun selectedEnglishLevelChanged()

    fun requestPaywall()

    fun sendFiveStarRateResult(result: Int)

    fun showFiveStarRateFeedback()

    fun sendFiveStarRateSkip()

    fun trackDailyWordsWidgetModalResult(result: Boolean)

    fun openJourneyItem(item: JourneyItem)

    fun onFirstPaywallClosed()

    fun onResume()

    fun onPause()

    fun setCanShowWidgetPicker(canShowWidgetPicker: Boolean)

    fun requestNextSection(nextSection: JourneyNextSectionItem)

    fun setReturnedFromPractice()

    fun setCurrentSectionId(selectedSectionId: Int)
}
