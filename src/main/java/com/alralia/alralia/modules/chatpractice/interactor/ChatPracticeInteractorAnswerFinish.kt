/*
 * Restores the chat controls after an answer and presents the finish view.
 */
package com.alralia.alralia.modules.chatpractice.interactor

internal suspend fun ChatPracticeInteractor.finishAnswer() {
    requestBottomPanelsHidden(false)
    presenter.presentMessagesEnabledState(true)
    presenter.presentFinishView()
}
