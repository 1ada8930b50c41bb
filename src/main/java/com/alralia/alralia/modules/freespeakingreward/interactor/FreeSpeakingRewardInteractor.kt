/*
 * Runs the free-speaking reward screen's logic. It keeps the session results passed in at
 * construction and pushes them to the presenter on initialize. It then turns close, repeat and
 * animation-end events into presenter calls. Every presenter call from the repeat flow happens on
 * the main dispatcher, even though the subscription lookup runs on IO.
 */
package com.alralia.alralia.modules.freespeakingreward.interactor

import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.freespeakingreward.presenter.FreeSpeakingRewardPresenterInput
import com.alralia.alralia.modules.paywall.model.PaywallType
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.paywall.PaywallServiceInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FreeSpeakingRewardInteractor(
    private val presenter: FreeSpeakingRewardPresenterInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val paywallService: PaywallServiceInput,
    private val score: Int,
    private val wordsSpoken: Int,
    private val nativeness: Int,
    private val level: String,
    private val available: Boolean,
    private val goals: List<ChatGoalItem>
) : FreeSpeakingRewardInteractorInput, CoroutineScope by MainScope() {

    override fun initialize() {
        presenter.presentScores(score, nativeness, level)
        presenter.presentGoals(goals)
        presenter.presentWordsSpoken(wordsSpoken)
    }

    override fun requestToClose() {
        presenter.close()
    }

    override fun requestToRepeat() {
        // The subscription lookup runs on the IO dispatcher. Its result is switched back to Main
        // before any presenter call touches the view.
        launch(Dispatchers.IO) {
            val isSubscribed = paywallService.isSubscribed()
            withContext(Dispatchers.Main) {
                // A true available flag lets a user with no subscription try again anyway. Only
                // when both are false is a paywall considered.
                if (isSubscribed || available) {
                    presenter.presentTryAgain()
                } else {
                    val paywallType =
                        paywallService.currentPaywallInfo?.paywallType
                    // A missing paywall info and the NONE type both fall into the empty branch, so
                    // the repeat tap then shows nothing. Any type other than WINBACK_OFFER gets
                    // the standard paywall.
                    when (paywallType) {
                        PaywallType.NONE, null -> {}
                        PaywallType.WINBACK_OFFER -> presenter.presentWinbackOffer()
                        else -> presenter.presentPaywall()
                    }
                }
            }
        }
    }

    override fun notifyProgressAnimationEnd() {
        // Stopping the progress audio first keeps the completion sound from overlapping it.
        presenter.stopProgressAudio()
        presenter.presentProgressCompletedAudio()
    }
}
