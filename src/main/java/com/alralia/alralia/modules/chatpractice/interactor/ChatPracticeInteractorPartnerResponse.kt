/*
 * Handles a partner reply by showing the bottom panels and queuing its messages, then processing
 * the queue, which must be built first.
 */
package com.alralia.alralia.modules.chatpractice.interactor

import com.alralia.alralia.modules.chatpractice.services.ChatProgressResponse

internal suspend fun ChatPracticeInteractor.processPartnerResponse(response: ChatProgressResponse) {
    requestBottomPanelsHidden(false)
    createPartnerMessageQueue(response.messages)
    processPartnerMessageQueue()
}
