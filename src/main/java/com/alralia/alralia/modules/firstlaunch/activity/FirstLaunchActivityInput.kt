/*
 * Declares what the first-launch activity must be able to display as onboarding moves through its
 * pages. The calls cover screen and pager setup, button visibility and enablement, and welcome
 * video playback. Others render individual steps, tips, a level-change broadcast, a summary and
 * estimated results, and the last two start a vocabulary test and a notification request.
 */
package com.alralia.alralia.modules.firstlaunch.activity

import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageItem
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchSummaryListItem
import com.alralia.alralia.modules.firstlaunch.model.PracticeGoal
import com.alralia.alralia.networking.model.firstlaunch.Topic
import com.alralia.alralia.networking.model.tips.TipData

interface FirstLaunchActivityInput {
    fun displayScreen(step: Int)
    fun displayBackButtonVisible(visible: Boolean)
    fun displaySkipButtonVisible(visible: Boolean)
    fun displayPager(pages: List<FirstLaunchPageItem>)
    /**
     * Video playback and most step displays take a pager position, while displayScreen takes a
     * step number instead.
     */
    fun displayWelcomeVideoPlay(position: Int)
    fun displayWelcomeVideoPause(position: Int)
    fun displayNameStep(position: Int)
    fun displayGoodHandsStep(position: Int)
    fun displayGoodCompanyStep(position: Int)
    fun displayWelcomeAboardHeader(position: Int, name: String)
    fun displayContinueButtonEnabled(enabled: Boolean)
    fun displayKeyboardStateChanged(position: Int, visible: Boolean)
    fun displayTips(tips: List<TipData>)
    fun displayHowDidYouFindStep()
    fun displayEnglishLevelChangedBroadcast(englishLevel: EnglishLevel)
    fun displayPersonalizingStep(position: Int, topics: List<Topic>)
    /**
     * Everything the summary page shows arrives in one call: name, level, goal, two language
     * strings and four lists of chosen items.
     */
    fun displaySummaryStep(position: Int, username: String, englishLevel: EnglishLevel, practiceGoal: PracticeGoal, currentLanguage: String,
                           currentLanguageName: String, struggleItems: List<FirstLaunchSummaryListItem>, whysItems: List<FirstLaunchSummaryListItem>,
                           topicItems: List<FirstLaunchSummaryListItem>, howsItems: List<FirstLaunchSummaryListItem>)
    /**
     * ageTitle and howId are nullable, so implementations must handle results computed without
     * them.
     */
    fun displayEstimatedResults(practiceGoal: PracticeGoal, engagementRate: Float, ageTitle: String?, howId: Int?, userLevel: String)
    fun displayVocabularyTest()
    fun requestNotification()

}
