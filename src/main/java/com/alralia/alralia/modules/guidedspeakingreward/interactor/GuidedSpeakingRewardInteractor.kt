/*
 * Drives the speaking-reward screen from results fixed at construction, turning each screen or
 * animation event into one or two presenter calls. On initialization the phrase count is shown at
 * once and the score follows half a second later, on the main thread.
 */
package com.alralia.alralia.modules.guidedspeakingreward.interactor

import com.alralia.alralia.modules.guidedspeakingreward.presenter.GuidedSpeakingRewardPresenterInput
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GuidedSpeakingRewardInteractor(
    private val presenter: GuidedSpeakingRewardPresenterInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val score: Int,
    private val phrasesCount: Int,
    private val correctMeaning: Int,
    private val correctGrammar: Int
): GuidedSpeakingRewardInteractorInput, CoroutineScope by MainScope() {

    override fun initialize() {
        presenter.presentInitialData(phrasesCount)

        // MainScope runs this coroutine on the main dispatcher, so presentScore reaches the UI
        // thread, and the 500 ms delay ensures the score always follows the initial data.
        launch {
            delay(500)
            presenter.presentScore(score, phrasesCount, correctMeaning, correctGrammar)
        }
    }

    override fun requestToClose() {
        presenter.close()
    }

    override fun notifyProgressAnimationEnd() {
        // The order matters: the running progress sound is stopped before the completion sound is
        // requested.
        presenter.stopProgressAudio()
        presenter.presentProgressCompletedAudio()
    }

    override fun requestToRepeat() {
        presenter.presentTryAgain()
    }
}
