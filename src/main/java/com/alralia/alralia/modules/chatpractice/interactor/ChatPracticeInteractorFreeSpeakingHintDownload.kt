package com.alralia.alralia.modules.chatpractice.interactor

/**
 * Reports the hint download first, then presents the cached hint only if it is still wanted.
 */
internal suspend fun ChatPracticeInteractor.loadFreeSpeakingHint() {
    presenter.presentFreeSpeakingHintDownloaded()
    val freeSpeakingHint = chatDataService.getCachedFreeSpeakingHint(getFreeSpeakingHintKey())
    // The hint is shown only while the hint button is still being held
    if (freeSpeakingHintButtonHold.get()) {
        // A null or empty cached hint presents nothing.
        if (!freeSpeakingHint.isNullOrEmpty()) {
            presenter.presentFreeSpeakingHint(true, freeSpeakingHint)
        }
    }
}
