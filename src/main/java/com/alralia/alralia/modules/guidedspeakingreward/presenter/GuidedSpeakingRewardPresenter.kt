/*
 * Forwards each interactor result to the screen unchanged, holding the screen only weakly so the
 * presenter does not keep it alive.
 */
package com.alralia.alralia.modules.guidedspeakingreward.presenter

import com.alralia.alralia.modules.guidedspeakingreward.activity.GuidedSpeakingRewardActivityInput
import java.lang.ref.WeakReference

class GuidedSpeakingRewardPresenter(
    private val activity: WeakReference<GuidedSpeakingRewardActivityInput>
) : GuidedSpeakingRewardPresenterInput {

    /**
     * Every method uses get()?., so once the screen has been collected the call is silently
     * dropped instead of failing.
     */
    override fun presentTryAgain() {
        activity.get()?.displayTryAgain()
    }

    override fun close() {
        activity.get()?.close()
    }

    override fun stopProgressAudio() {
        activity.get()?.stopProgressAudio()
    }

    override fun presentProgressCompletedAudio() {
        activity.get()?.playProgressCompletedAudio()
    }

    override fun presentInitialData(phrasesCount: Int) {
        activity.get()?.displayInitialData(phrasesCount)
    }

    /**
     * The arguments pass through in the same order, and no ratio or formatting is computed here.
     */
    override fun presentScore(score: Int, phrasesCount: Int, correctMeaning: Int, correctGrammar: Int) {
        activity.get()?.displayScore(score, phrasesCount, correctMeaning, correctGrammar)
    }
}
