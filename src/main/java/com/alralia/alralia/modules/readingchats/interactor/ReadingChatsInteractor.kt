/*
 * Drives a reading-chats screen: it loads chat partners from the network, keeps the selected
 * partner, chat and difficulty, and tells the presenter what to show. onResume starts each
 * refresh, fetching off the main thread and then presenting partners, previews, difficulty and the
 * start button on the main thread. Selected ids and completed-chat counts persist across
 * refreshes, so the tooltip and feedback prompts fire only when a later load shows new
 * completions. Every partner and chat lookup goes through the cached partner list, so the lookups
 * do nothing until a load has filled it.
 */
package com.alralia.alralia.modules.readingchats.interactor

import com.danikula.videocache.HttpProxyCacheServer
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.readingchats.model.ChatDifficulty
import com.alralia.alralia.modules.readingchats.model.ChatPartnerItem
import com.alralia.alralia.modules.readingchats.model.ChatPreviewItem
import com.alralia.alralia.modules.readingchats.networking.ReadingChatsNetworkingInput
import com.alralia.alralia.modules.readingchats.presenter.ReadingChatsPresenterInput
import com.alralia.alralia.networking.model.speak.ReadingChatPartner
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutines run in MainScope, so each launch body starts on the main thread.
 */
class ReadingChatsInteractor(
    private val presenter: ReadingChatsPresenterInput,
    private val networking: ReadingChatsNetworkingInput,
    private val localStorage: LocalStorageInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val proxy: HttpProxyCacheServer
) : ReadingChatsInteractorInput, CoroutineScope by MainScope() {

    override fun onResume() {
        mixpanelAnalytics.SPEAK_READING_CHATS_VIEW()
        updateChats()
    }

    /**
     * Zero means nothing is selected, and the id-dependent methods return early on it. The first
     * refresh replaces a zero partner id with the first partner's id.
     */
    private var selectedPartnerId: Int = 0
    private var selectedChatId: Int = 0

    private val user: UserInput = User()
    private var readingChatPartners: List<ReadingChatPartner> = emptyList()

    /**
     * Minus one marks that no load has finished yet, so the first refresh only records the counts
     * and cannot trigger the tooltip or a feedback modal.
     */
    private var completedNormalChatsCount: Int = -1
    private var completedGuidedChatsCount: Int = -1

    private fun updateChats() {
        launch {
            val data = withContext(Dispatchers.IO) { networking.getReadingChats() }
            // A failed fetch closes the screen instead of presenting anything.
            if (data == null) {
                close()
                return@launch
            }
            readingChatPartners = data.data

            // An earlier choice is kept across refreshes; an empty partner list leaves the id at
            // 0.
            if (selectedPartnerId == 0) {
                selectedPartnerId = readingChatPartners.firstOrNull()?.id ?: 0
            }

            val newCompletedNormalChatsCount = getCompletedChatsCount(false)
            val newCompletedGuidedChatsCount = getCompletedChatsCount(true)

            withContext(Dispatchers.Main) {
                presenter.presentLoaderState(visible = false)
                presenter.presentChatPartners(chatPartners = getChatPartners())
                showSelectedPartnerData(animateChatPreviews = false)
                setSelectedChatDifficulty(
                    localStorage.selectedChatDifficulty,
                    userInvoked = false
                )

                // The tooltip needs a previous load and a rise in completed normal chats, for
                // example 2 then 3. The stored flag limits it to once per user id.
                if (completedNormalChatsCount >= 0 && completedNormalChatsCount < newCompletedNormalChatsCount) {
                    if (!localStorage.getChatDifficultyTooltipShown(user.id)) {
                        localStorage.setChatDifficultyTooltipShown(user.id, true)
                        presenter.presentChatDifficultyTooltip()
                    }
                }

                // Going from 0 to 1 completed guided chats between two loads prompts feedback
                // about the currently selected chat. The normal-chat check below works the same
                // way, so both can fire on one refresh.
                if (completedGuidedChatsCount == 0 && newCompletedGuidedChatsCount == 1) {
                    presenter.presentFeedbackModal(
                        FeedbackDialogKind.FEEDBACK_CHAT,
                        selectedChatId,
                        localStorage.selectedChatDifficulty.toString()
                    )
                }

                if (completedNormalChatsCount == 0 && newCompletedNormalChatsCount == 1) {
                    presenter.presentFeedbackModal(
                        FeedbackDialogKind.FEEDBACK_CHAT,
                        selectedChatId,
                        localStorage.selectedChatDifficulty.toString()
                    )
                }

                // These are stored last, so the next refresh compares against this load.
                completedGuidedChatsCount = newCompletedGuidedChatsCount
                completedNormalChatsCount = newCompletedNormalChatsCount
            }
        }
    }

    private fun getChatPartners(): List<ChatPartnerItem> {
        // Only the selected partner gets its preview URLs routed through the caching proxy, and
        // empty previews are left unchanged.
        val partners = readingChatPartners.map { ChatPartnerItem(it) }.toMutableList()
        partners.firstOrNull { it.id == selectedPartnerId }?.selected = true
        partners.firstOrNull { it.selected }?.chats?.forEach {
            if (it.preview.isNotEmpty()) {
                it.preview = proxy.getProxyUrl(it.preview)
            }
        }
        return partners
    }

    override fun selectChatPartner(chatPartner: ChatPartnerItem) {
        // Tapping the current partner again does nothing, which avoids a duplicate analytics event
        // and a redraw.
        if (selectedPartnerId == chatPartner.id) {
            return
        }

        selectedPartnerId = chatPartner.id
        mixpanelAnalytics.SPEAK_READING_CHATS_PARTNER_TAP(selectedPartnerId)
        presenter.presentChatPartners(chatPartners = getChatPartners())
        showSelectedPartnerData(animateChatPreviews = true)
    }

    override fun startSelectedChat() {
        if (selectedPartnerId == 0) {
            return
        }

        // This needs a selected partner and chat. An unavailable chat opens the paywall instead of
        // practice, and an unknown chat id does nothing.
        readingChatPartners.firstOrNull { it.id == selectedPartnerId }.let { partner ->
            if (selectedChatId != 0 && partner != null) {
                partner.chats?.firstOrNull { it.id == selectedChatId }?.let {
                    if (it.available) {
                        presenter.presentChatPractice(
                            selectedChatId,
                            localStorage.selectedChatDifficulty.toString()
                        )
                    } else {
                        presenter.presentPaywall()
                    }
                }
            }
        }
    }

    /**
     * position indexes the selected partner's chats list, and getOrNull makes an out-of-range
     * position a no-op.
     */
    override fun setSelectedChatId(position: Int) {
        if (selectedPartnerId == 0) {
            return
        }

        readingChatPartners.firstOrNull { it.id == selectedPartnerId }?.chats?.getOrNull(position)?.let {
            selectedChatId = it.id
            updateStartChatButton()
        }
    }

    override fun setSelectedChatDifficulty(chatDifficulty: ChatDifficulty, userInvoked: Boolean) {
        // Refreshes pass userInvoked false, so only user choices are logged, while storage, the
        // presenter and the button are still updated.
        if (userInvoked) {
            mixpanelAnalytics.SPEAK_READING_CHATS_DIFFICULTY_APPLY(chatDifficulty.toString())
        }
        localStorage.selectedChatDifficulty = chatDifficulty
        presenter.presentSelectedChatDifficulty(chatDifficulty = chatDifficulty)
        updateStartChatButton()
    }

    override fun requestChatDifficultySelector() {
        mixpanelAnalytics.SPEAK_READING_CHATS_DIFFICULTY_VIEW()
        presenter.presentChatDifficultySelector(localStorage.selectedChatDifficulty)
    }

    override fun close() {
        presenter.close()
    }

    /**
     * Example: a chat whose first guided entry is completed and whose first normal entry is not
     * adds 1 to the guided count and 0 to the normal count.
     */
    private fun getCompletedChatsCount(isGuidedSpeaking: Boolean): Int {
        // Only the first progress entry of the requested kind decides whether a chat counts as completed
        return readingChatPartners.flatMap { it.chats }.count { chat ->
            chat.progress.firstOrNull { it.isGuidedSpeaking == isGuidedSpeaking }?.completed == true
        }
    }

    private fun showSelectedPartnerData(animateChatPreviews: Boolean) {
        if (selectedPartnerId == 0) {
            return
        }

        // The previews come from a new ChatPartnerItem of the cached partner, built separately
        // from the list that getChatPartners sends.
        readingChatPartners.firstOrNull { it.id == selectedPartnerId }?.let { partner ->
            presenter.presentSelectedPartnerPreviews(
                chatPreviews = ChatPartnerItem(partner).chats,
                animateChatPreviews = animateChatPreviews,
                difficulty = localStorage.selectedChatDifficulty
            )
        }
    }

    private fun updateStartChatButton() {
        if (selectedPartnerId == 0) {
            return
        }

        // Nothing is presented until both a partner and one of its chats are selected. started
        // depends on the stored difficulty, which is why a difficulty change redraws the button.
        readingChatPartners.firstOrNull { it.id == selectedPartnerId }?.chats?.firstOrNull { it.id == selectedChatId }?.let {
            val chat = ChatPreviewItem(it)
            presenter.presentStartChatButton(
                available = chat.available,
                started = chat.getIsStarted(localStorage.selectedChatDifficulty)
            )
        }
    }
}
