/*
 * Lists the view commands the onboarding flow can issue, which keeps callers apart from the
 * activity. FirstLaunchPresenter implements each one by forwarding it to the matching activity
 * method. Every method returns Unit, so a caller gets no confirmation that anything was shown.
 */
package com.alralia.alralia.modules.firstlaunch.presenter

import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageItem
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchSummaryListItem
import com.alralia.alralia.modules.firstlaunch.model.PracticeGoal
import com.alralia.alralia.networking.model.firstlaunch.Topic
import com.alralia.alralia.networking.model.tips.TipData

interface FirstLaunchPresenterInput {
    fun presentPager(pages: List<FirstLaunchPageItem>)
    fun presentScreen(index: Int)
    fun requestNotificationPermission()
    fun presentHowDidYouFindStep()
    fun presentPersonalizingStep(position: Int, topics: List<Topic>)
    fun presentNameStep(position: Int)
    fun presentWelcomeAboardHeader(position: Int, username: String)
    fun presentWelcomeVideoPlay(position: Int)
    fun presentWelcomeVideoPause(position: Int)
    fun presentGoodHandsStep(position: Int)
    fun presentGoodCompanyStep(position: Int)
    /**
     * currentLanguage and currentLanguageName are both Strings, and the four row lists share one
     * type, so callers and implementers must keep the argument order exactly.
     */
    fun presentSummaryStep(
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
    )

    fun presentContinueButtonEnabled(enabled: Boolean)
    fun presentSkipButtonVisible(visible: Boolean)
    fun presentBackButtonVisible(visible: Boolean)
    fun presentTips(tips: List<TipData>)
    fun presentVocabularyTest()
    /**
     * ageTitle and howId are nullable, so every implementation must handle their absence.
     */
    fun presentEstimatedResults(
        practiceGoal: PracticeGoal,
        engagementRate: Float,
        ageTitle: String?,
        howId: Int?,
        userLevel: String
    )
    fun presentKeyboardStateChanged(position: Int, visible: Boolean)
    fun presentEnglishLevelChangedBroadcast(englishLevel: EnglishLevel)
}
