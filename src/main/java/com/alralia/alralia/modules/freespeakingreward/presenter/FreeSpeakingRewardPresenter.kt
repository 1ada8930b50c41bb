/*
 * Passes each presenter call to the activity's matching method, which is often renamed from
 * present to display. The activity is held only through a weak reference, so every call is
 * silently dropped once the activity has been garbage-collected. No call ever fails or queues when
 * the view is gone.
 */
package com.alralia.alralia.modules.freespeakingreward.presenter

import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.freespeakingreward.activity.FreeSpeakingRewardActivityInput
import java.lang.ref.WeakReference

/**
 * The WeakReference keeps this presenter from holding the activity alive. A null from get() simply
 * turns each method into a no-op.
 */
class FreeSpeakingRewardPresenter(
    private val activity: WeakReference<FreeSpeakingRewardActivityInput>
) : FreeSpeakingRewardPresenterInput {

    override fun close() {
        activity.get()?.close()
    }

    override fun presentTryAgain() {
        activity.get()?.displayTryAgain()
    }

    override fun presentScores(score: Int, nativeness: Int, level: String) {
        activity.get()?.displayScores(score, nativeness, level)
    }

    override fun stopProgressAudio() {
        activity.get()?.stopProgressAudio()
    }

    override fun presentProgressCompletedAudio() {
        activity.get()?.playProgressCompletedAudio()
    }

    override fun presentGoals(goals: List<ChatGoalItem>) {
        activity.get()?.displayGoals(goals)
    }

    override fun presentWordsSpoken(wordsSpoken: Int) {
        activity.get()?.displayWordsSpoken(wordsSpoken)
    }

    override fun presentPaywall() {
        activity.get()?.displayPaywall()
    }

    override fun presentWinbackOffer() {
        activity.get()?.displayWinbackOffer()
    }
}
