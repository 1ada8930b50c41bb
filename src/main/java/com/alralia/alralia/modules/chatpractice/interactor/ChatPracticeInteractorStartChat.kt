/*
 * Sets up the chat screen from loaded messages. In free speaking the header shows goal progress,
 * the voice and the hint button state; a regular chat shows the partner name, the title and
 * progress. A new chat turns the messages into a partner queue, while a restored chat shows them
 * as history. Saved preferences and the input controls are presented next and the loader is
 * hidden. A restored chat then gets a closing view.
 */
package com.alralia.alralia.modules.chatpractice.interactor

import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem
import com.alralia.alralia.modules.chatpractice.model.ChatUserAnswerMode
import com.alralia.alralia.networking.model.chatpractice.FreeSpeakingHintRequest

internal suspend fun ChatPracticeInteractor.startChatSetup(messages: MutableList<ChatMessageItem>, isNewChat: Boolean) {
    if (isFreeSpeaking) {
        presenter.presentFreeSpeakingHeader(freeSpeakingGoals.size, freeSpeakingPassedGoals)
        presenter.presentFreeSpeakingVoice(localStorage.getFreeSpeakingVoiceName(freeSpeakingChatId)!!)
        // The last message supplies the current phrase; with no messages or empty text, the hint
        // button state is not presented at all.
        val currentPhrase = messages.lastOrNull()?.text
        if (!currentPhrase.isNullOrEmpty()) {
            // Enable the hint button only if a hint for the current phrase is already cached
            val request = FreeSpeakingHintRequest(chatId, currentPhrase, getCurrentFreeSpeakingGoal()?.id)
            val freeSpeakingHint = chatDataService.getCachedFreeSpeakingHint(request)
            presenter.presentFreeSpeakingHintButtonInitialState(!freeSpeakingHint.isNullOrEmpty())
        }
    } else {
        presenter.presentNormalHeader(partnerName, chatTitle)
        presenter.presentProgressUpdate(getRegularChatProgress())
    }
    if (isNewChat) {
        createPartnerMessageQueue(messages)
        if (isFreeSpeaking) {
            // Free speaking waits on its start screen instead of processing the queue right away.
            presenter.presentFreeSpeakingStartScreen(chatTitle, freeSpeakingGoals, maxUsersPhraseCount)
        } else {
            processPartnerMessageQueue()
        }
    } else {
        // asReversed returns a view backed by messages, so later changes to either list show in
        // both.
        chatMessages = messages.asReversed()
        presenter.presentMessages(chatMessages)
    }
    presenter.presentShowAudioOnlyButton(localStorage.getChatsShowAudioOnly(user.id))
    presenter.presentCurrentAnswerMode(ChatUserAnswerMode.getById(localStorage.getChatsAnswerMode()))
    presenter.presentCurrentPlaybackSpeed(localStorage.getChatMessagePlaybackSpeed())
    presenter.bindUserInputControlsView(nextPhrase, getCurrentFreeSpeakingGoal())
    presenter.presentLoaderState(false)
    if (!isNewChat) {
        // A restored chat ends on a try-again view if it was completed, and on a start-over view
        // otherwise.
        if (isChatCompleted()) {
            presenter.presentTryAgainView()
        } else {
            presenter.presentStartOverView()
        }
    }
}
