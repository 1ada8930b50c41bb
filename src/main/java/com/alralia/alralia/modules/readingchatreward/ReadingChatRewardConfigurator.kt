/*
 * Wires up the reading chat reward module. It builds a router and a presenter that each hold a
 * weak reference to the activity. It then builds an interactor from the presenter, the
 * application's analytics and values read from the launching intent, and finally hands the
 * interactor and router to the activity.
 */
package com.alralia.alralia.modules.readingchatreward

import com.alralia.alralia.Application
import com.alralia.alralia.modules.readingchatreward.activity.ReadingChatRewardActivity
import com.alralia.alralia.modules.readingchatreward.interactor.ReadingChatRewardInteractor
import com.alralia.alralia.modules.readingchatreward.presenter.ReadingChatRewardPresenter
import com.alralia.alralia.modules.readingchatreward.router.ReadingChatRewardRouter
import java.lang.ref.WeakReference

object ReadingChatRewardConfigurator {

    fun configure(activity: ReadingChatRewardActivity) {
        val router = ReadingChatRewardRouter(WeakReference(activity))
        val presenter = ReadingChatRewardPresenter(WeakReference(activity))

        val interactor = ReadingChatRewardInteractor(
            presenter = presenter,
            mixpanelAnalytics = (activity.application as Application).mixpanelAnalytics,
            quality = getQuality(activity),
            chatId = getChatId(activity),
            challengeId = getChallengeId(activity),
            showGuidedSpeakingButtons = getShowGuidedSpeakingButtons(activity)
        )

        // This call comes last, so the activity receives only fully built collaborators.
        activity.configure(interactor, router)
    }

    private fun getQuality(activity: ReadingChatRewardActivity): Int {
        // If the extra is missing, the quality is 0; the chat ID below behaves the same way.
        return activity.intent.getIntExtra("QUALITY_EXTRA", 0)
    }

    private fun getChatId(activity: ReadingChatRewardActivity): Int {
        return activity.intent.getIntExtra("CHAT_ID_EXTRA", 0)
    }

    private fun getChallengeId(activity: ReadingChatRewardActivity): Int? {
        // getIntExtra cannot report a missing key, so hasExtra is checked first. Without the
        // check, a missing challenge would become 0 instead of null; an extra of 7 yields 7.
        return if (activity.intent.hasExtra("CHALLENGE_ID_EXTRA")) {
            activity.intent.getIntExtra("CHALLENGE_ID_EXTRA", 0)
        } else {
            null
        }
    }

    private fun getShowGuidedSpeakingButtons(activity: ReadingChatRewardActivity): Boolean {
        // If the extra is missing, the value defaults to false.
        return activity.intent.getBooleanExtra("SHOW_GUIDED_SPEAKING_BUTTONS_EXTRA", false)
    }
}
