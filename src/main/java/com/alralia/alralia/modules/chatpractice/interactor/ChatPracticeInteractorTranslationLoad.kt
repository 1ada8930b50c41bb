/*
 * Fills a message's translation from the cache and tells the presenter that item is ready.
 */
package com.alralia.alralia.modules.chatpractice.interactor

import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem

internal suspend fun ChatPracticeInteractor.loadTranslation(message: ChatMessageItem, itemIndex: Int) {
    // A cache miss stores an empty string, and the presenter is still notified.
    message.translation = chatDataService.getCachedFreeSpeakingTranslation(message.text) ?: ""
    presenter.presentFreeSpeakingTranslationReady(itemIndex)
}
