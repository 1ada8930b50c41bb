/*
 * Wires the guided-speaking reward screen. It builds the router and the presenter around weak
 * references to the activity. It then builds the interactor from the presenter, the application's
 * analytics object and four counts read from the launching intent. Finally it hands the interactor
 * and router back to the activity, which stores them in lateinit fields. So configure must run
 * before the activity uses either of them.
 */
package com.alralia.alralia.modules.guidedspeakingreward

import com.alralia.alralia.Application
import com.alralia.alralia.modules.guidedspeakingreward.activity.GuidedSpeakingRewardActivity
import com.alralia.alralia.modules.guidedspeakingreward.interactor.GuidedSpeakingRewardInteractor
import com.alralia.alralia.modules.guidedspeakingreward.presenter.GuidedSpeakingRewardPresenter
import com.alralia.alralia.modules.guidedspeakingreward.presenter.GuidedSpeakingRewardPresenterInput
import com.alralia.alralia.modules.guidedspeakingreward.router.GuidedSpeakingRewardRouter
import java.lang.ref.WeakReference

object GuidedSpeakingRewardConfigurator {

    fun configure(activity: GuidedSpeakingRewardActivity) {
        val router = GuidedSpeakingRewardRouter(WeakReference(activity))
        val presenter: GuidedSpeakingRewardPresenterInput = GuidedSpeakingRewardPresenter(WeakReference(activity))
        // The cast expects the activity's application object to be the app's Application subclass;
        // any other type throws ClassCastException here.
        val interactor = GuidedSpeakingRewardInteractor(
            presenter,
            (activity.application as Application).mixpanelAnalytics,
            getScore(activity),
            getPhrasesCount(activity),
            getCorrectMeaning(activity),
            getCorrectGrammar(activity)
        )
        activity.configure(interactor, router)
    }

    /**
     * Each of these reads falls back to 0 when the intent carries no such extra.
     */
    private fun getScore(activity: GuidedSpeakingRewardActivity): Int {
        return activity.intent.getIntExtra(GuidedSpeakingRewardActivity.SCORE_EXTRA, 0)
    }

    private fun getPhrasesCount(activity: GuidedSpeakingRewardActivity): Int {
        return activity.intent.getIntExtra(GuidedSpeakingRewardActivity.PHRASES_COUNT_EXTRA, 0)
    }

    private fun getCorrectMeaning(activity: GuidedSpeakingRewardActivity): Int {
        return activity.intent.getIntExtra(GuidedSpeakingRewardActivity.CORRECT_MEANING_EXTRA, 0)
    }

    private fun getCorrectGrammar(activity: GuidedSpeakingRewardActivity): Int {
        return activity.intent.getIntExtra(GuidedSpeakingRewardActivity.CORRECT_GRAMMAR_EXTRA, 0)
    }
}
