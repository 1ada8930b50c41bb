/*
 * Rebinds the input controls for the next phrase after an answer, then refreshes the hint button
 * in free speaking or the progress in a regular chat.
 */
package com.alralia.alralia.modules.chatpractice.interactor

internal suspend fun ChatPracticeInteractor.resumeAfterAnswer(hasNewPartnerPhrases: Boolean) {
    requestStopPlayingAllRecordings()
    presenter.bindUserInputControlsView(nextPhrase, getCurrentFreeSpeakingGoal())
    if (isFreeSpeaking) {
        presenter.presentFreeSpeakingHintButtonInitialState(false)
    } else {
        presenter.presentProgressUpdate(getRegularChatProgress())
    }
    // When new partner phrases are pending, the panels, messages and input controls are left as
    // they are here.
    if (!hasNewPartnerPhrases) {
        requestBottomPanelsHidden(false)
        presenter.presentMessagesEnabledState(true)
        presenter.presentUserInputControlsView()
    }
}
