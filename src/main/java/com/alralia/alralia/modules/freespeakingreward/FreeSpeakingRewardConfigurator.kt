/*
 * Builds the reward screen's object graph. The router and presenter hold the activity weakly. The
 * interactor gets the Application's Mixpanel analytics, a paywall service on the shared network
 * service, and session results read from the launching intent. configure only works when the
 * activity's application is this app's Application class, because otherwise the cast throws. It
 * ends by handing the interactor and router to activity.configure, so it should run before the
 * activity needs them.
 */
package com.alralia.alralia.modules.freespeakingreward

import com.alralia.alralia.Application
import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.freespeakingreward.activity.FreeSpeakingRewardActivity
import com.alralia.alralia.modules.freespeakingreward.interactor.FreeSpeakingRewardInteractor
import com.alralia.alralia.modules.freespeakingreward.presenter.FreeSpeakingRewardPresenter
import com.alralia.alralia.modules.freespeakingreward.router.FreeSpeakingRewardRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.paywall.PaywallService
import java.lang.ref.WeakReference

object FreeSpeakingRewardConfigurator {

    fun configure(activity: FreeSpeakingRewardActivity) {
        val router = FreeSpeakingRewardRouter(WeakReference(activity))
        val presenter = FreeSpeakingRewardPresenter(WeakReference(activity))
        val analytics = (activity.application as Application).mixpanelAnalytics
        val paywallService = PaywallService(NetworkApi.service)
        // Each getter reads one extra. A missing extra falls back to 0 for numbers, false for
        // availability, "A1" for the level and an empty list for goals, so the screen never fails
        // on absent data.
        val score = this.getScore(activity)
        val wordsSpoken = this.getWordsSpoken(activity)
        val nativeness = this.getNativeness(activity)
        val level = this.getLevel(activity)
        val available = this.getAvailable(activity)
        val goals = this.getGoals(activity)
        // Argument order matters: score, wordsSpoken and nativeness are all Int, so swapping any
        // two of them still compiles but shows the wrong values.
        val interactor = FreeSpeakingRewardInteractor(presenter, analytics,
            paywallService, score, wordsSpoken, nativeness, level, available, goals)
        activity.configure(interactor, router)
    }

    private fun getScore(activity: FreeSpeakingRewardActivity): Int {
        return activity.intent.getIntExtra("SCORE_EXTRA", 0)
    }

    private fun getWordsSpoken(activity: FreeSpeakingRewardActivity): Int {
        return activity.intent.getIntExtra("WORDS_SPOKEN_EXTRA", 0)
    }

    private fun getNativeness(activity: FreeSpeakingRewardActivity): Int {
        return activity.intent.getIntExtra("NATIVENESS_EXTRA", 0)
    }

    private fun getLevel(activity: FreeSpeakingRewardActivity): String {
        return activity.intent.getStringExtra("LEVEL_EXTRA") ?: "A1"
    }

    private fun getAvailable(activity: FreeSpeakingRewardActivity): Boolean {
        return activity.intent.getBooleanExtra("AVAILABLE_EXTRA", false)
    }

    private fun getGoals(activity: FreeSpeakingRewardActivity): List<ChatGoalItem> {
        // The type parameter fixes the element type, and a missing extra becomes an empty list
        // instead of null.
        return activity.intent.getParcelableArrayListExtra<ChatGoalItem>("GOALS_EXTRA") ?: emptyList()
    }

}
