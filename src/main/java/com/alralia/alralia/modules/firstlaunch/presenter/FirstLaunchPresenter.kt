/*
 * Relays each onboarding display command from its caller to the activity, with one method per
 * command and no logic of its own. Every method reads the activity through a weak reference and
 * calls the matching display method only if the activity still exists. If the activity has been
 * collected, the call is dropped without error. The presenter keeps no state beyond that
 * reference, so calls can arrive in any order and nothing is queued for a later activity.
 */
package com.alralia.alralia.modules.firstlaunch.presenter

import com.alralia.alralia.modules.firstlaunch.activity.FirstLaunchActivityInput
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageItem
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchSummaryListItem
import com.alralia.alralia.modules.firstlaunch.model.PracticeGoal
import com.alralia.alralia.networking.model.firstlaunch.Topic
import com.alralia.alralia.networking.model.tips.TipData
import java.lang.ref.WeakReference

/**
 * Because the activity is held weakly, a caller that outlives it, such as a coroutine waiting on
 * the network, does not keep a destroyed activity in memory.
 */
class FirstLaunchPresenter(
    private val activity: WeakReference<FirstLaunchActivityInput>
) :
    FirstLaunchPresenterInput {
    /**
     * The reference is resolved again on every call, so a call made after the activity is gone
     * does nothing rather than throw.
     */
    override fun presentPager(pages: List<FirstLaunchPageItem>) {
        activity.get()?.displayPager(pages)
    }

    /**
     * The index is passed through unchecked; keeping it in range is left to the activity.
     */
    override fun presentScreen(index: Int) {
        activity.get()?.displayScreen(index)
    }

    /**
     * This only asks the activity to start the request; the user's answer does not come back
     * through this class.
     */
    override fun requestNotificationPermission() {
        activity.get()?.requestNotification()
    }

    override fun presentHowDidYouFindStep() {
        activity.get()?.displayHowDidYouFindStep()
    }

    override fun presentPersonalizingStep(position: Int, topics: List<Topic>) {
        activity.get()?.displayPersonalizingStep(position, topics)
    }

    override fun presentNameStep(position: Int) {
        activity.get()?.displayNameStep(position)
    }

    override fun presentWelcomeAboardHeader(position: Int, username: String) {
        activity.get()?.displayWelcomeAboardHeader(position, username)
    }

    /**
     * Play and pause are separate commands for the page at position, and nothing here records
     * which one was sent last.
     */
    override fun presentWelcomeVideoPlay(position: Int) {
        activity.get()?.displayWelcomeVideoPlay(position)
    }

    override fun presentWelcomeVideoPause(position: Int) {
        activity.get()?.displayWelcomeVideoPause(position)
    }

    override fun presentGoodHandsStep(position: Int) {
        activity.get()?.displayGoodHandsStep(position)
    }

    override fun presentGoodCompanyStep(position: Int) {
        activity.get()?.displayGoodCompanyStep(position)
    }

    override fun presentSummaryStep(
        position: Int,
        username: String,
        englishLevel: EnglishLevel,
        practiceGoal: PracticeGoal,
        currentLanguage: String,
        currentLanguageName: String,
        struggleItems: List<FirstLaunchSummaryListItem>,
        whysItems: List<FirstLaunchSummaryListItem>,
        topicItems: List<FirstLaunchSummaryListItem>,
        howsItems: List<FirstLaunchSummaryListItem>
    ) {
        // The ten arguments are forwarded in the same order. Several share a type (two Strings,
        // four Lists), so a swapped pair would still compile, and any reordering must match
        // displaySummaryStep exactly.
        activity.get()?.displaySummaryStep(
            position,
            username,
            englishLevel,
            practiceGoal,
            currentLanguage,
            currentLanguageName,
            struggleItems,
            whysItems,
            topicItems,
            howsItems
        )
    }

    override fun presentContinueButtonEnabled(enabled: Boolean) {
        activity.get()?.displayContinueButtonEnabled(enabled)
    }

    override fun presentSkipButtonVisible(visible: Boolean) {
        activity.get()?.displaySkipButtonVisible(visible)
    }

    override fun presentBackButtonVisible(visible: Boolean) {
        activity.get()?.displayBackButtonVisible(visible)
    }

    override fun presentTips(tips: List<TipData>) {
        activity.get()?.displayTips(tips)
    }

    override fun presentVocabularyTest() {
        activity.get()?.displayVocabularyTest()
    }

    override fun presentEstimatedResults(
        practiceGoal: PracticeGoal,
        engagementRate: Float,
        ageTitle: String?,
        howId: Int?,
        userLevel: String
    ) {
        // ageTitle and howId can be null and are passed on as null, so the activity must cope with
        // either missing.
        activity.get()?.displayEstimatedResults(
            practiceGoal,
            engagementRate,
            ageTitle,
            howId,
            userLevel
        )
    }

    /**
     * Both values pass straight through; repeated keyboard events are not filtered here.
     */
    override fun presentKeyboardStateChanged(position: Int, visible: Boolean) {
        activity.get()?.displayKeyboardStateChanged(position, visible)
    }

    /**
     * Forwards the level unchanged; the presenter does not compare it with any earlier level.
     */
    override fun presentEnglishLevelChangedBroadcast(englishLevel: EnglishLevel) {
        activity.get()?.displayEnglishLevelChangedBroadcast(englishLevel)
    }
}
