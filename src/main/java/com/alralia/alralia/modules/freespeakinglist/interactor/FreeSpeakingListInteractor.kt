/*
 * Loads the free-speaking topics and categories for the list screen and turns user actions into
 * presenter calls. Each onResume logs an analytics event and refetches on the IO dispatcher. The
 * results are then applied on the main thread: the topic list, the selected topic, the start-chat
 * button state and the categories go to the presenter, and the loader is hidden. The selected
 * topic id, availability flag and completed-topic count persist between refreshes.
 * setCurrentFreeSpeakingTopic and startSelectedChat rely on this state, and a failed fetch closes
 * the screen.
 */
package com.alralia.alralia.modules.freespeakinglist.interactor

import com.alralia.alralia.modules.chatpractice.model.ChatGoalType
import com.alralia.alralia.modules.freespeakinglist.model.FreeSpeakingCategoryListItem
import com.alralia.alralia.modules.freespeakinglist.model.FreeSpeakingTopicItem
import com.alralia.alralia.modules.freespeakinglist.networking.FreeSpeakingListNetworkingInput
import com.alralia.alralia.modules.freespeakinglist.presenter.FreeSpeakingListPresenterInput
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FreeSpeakingListInteractor constructor(
    private val presenter: FreeSpeakingListPresenterInput,
    private val networking: FreeSpeakingListNetworkingInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val localStorage: LocalStorageInput
) : FreeSpeakingListInteractorInput, CoroutineScope by MainScope() {

    private val user: UserInput = User()
    private var freeSpeakingTopics: List<FreeSpeakingTopicItem> = emptyList()
    /**
     * 0 stands for no selection and is what an empty topic list leaves here.
     */
    private var selectedFreeSpeakingTopicId: Int = 0
    private var freeSpeakingAvailable = false
    /**
     * -1 means no load has finished yet, so the feedback check cannot fire on the first load after
     * creation.
     */
    private var completedTopicsCount = -1

    override fun onResume() {
        mixpanelAnalytics.SPEAK_AI_CHATS_VIEW()
        initialize()
    }

    private var initializationJob: Job? = null
    private fun initialize() {
        // Each resume cancels the earlier fetch. Because withContext checks for cancellation, an
        // older response cannot be applied after a newer one.
        initializationJob?.cancel()
        initializationJob = launch(Dispatchers.IO) {
            val freeSpeakingChatsResponse = networking.getFreeSpeakingChats(ChatGoalType.getSupportedTypes())
            // A null response closes the screen, and the presenter is only called on the main
            // thread.
            if (freeSpeakingChatsResponse == null) {
                withContext(Dispatchers.Main) { close() }
                return@launch
            }
            val categories = freeSpeakingChatsResponse.categories.map { FreeSpeakingCategoryListItem(it) }

            freeSpeakingAvailable = freeSpeakingChatsResponse.freeSpeaking.available
            // Each topic is paired with the first category that contains it
            val newTopics = freeSpeakingChatsResponse.freeSpeaking.data.map { topic ->
                FreeSpeakingTopicItem(topic,
                    freeSpeakingChatsResponse.categories.firstOrNull { it.topics.any { t -> t.id == topic.id } },
                    freeSpeakingAvailable)
            }

            withContext(Dispatchers.Main) {
                // An unchanged list keeps the user's selection across resumes. A changed list
                // resets it to the first topic, or to 0 when the list is empty.
                if (newTopics != freeSpeakingTopics) {
                    freeSpeakingTopics = newTopics
                    selectedFreeSpeakingTopicId = freeSpeakingTopics.firstOrNull()?.id ?: 0
                }

                updateStartChatButton()

                // The index is -1 when the selected id is not in the list, for example when the
                // list is empty.
                presenter.presentTopics(
                    freeSpeakingTopics,
                    freeSpeakingTopics.indexOfFirst { it.id == selectedFreeSpeakingTopicId }
                )
                presenter.presentCategoriesList(categories)
                presenter.presentLoaderState(false)

                // Feedback is asked once, right after the first topic gets completed
                val completedTopics = freeSpeakingChatsResponse.freeSpeaking.data.count { it.progress?.completed == true }
                // Example: if the previous load saw 0 completed topics and this one sees 1, the
                // modal opens and the per-user flag blocks it from then on. A jump from 0 to 2
                // never triggers it.
                if (!localStorage.getFreeSpeakingFeedbackShown(user.id) && completedTopicsCount == 0 && completedTopics == 1) {
                    localStorage.setFreeSpeakingFeedbackShown(user.id, true)
                    presenter.presentFeedbackModal(selectedFreeSpeakingTopicId)
                }
                completedTopicsCount = completedTopics
            }
        }
    }

    override fun requestCategoryTopics(item: FreeSpeakingCategoryListItem) {
        presenter.presentCategoryTopics(item)
    }

    override fun close() {
        presenter.close()
    }

    override fun setCurrentFreeSpeakingTopic(position: Int) {
        // Out-of-range positions are ignored, and reselecting the current topic skips the button
        // refresh.
        val newSelectedTopic = freeSpeakingTopics.getOrNull(position)
        if (newSelectedTopic != null && newSelectedTopic.id != selectedFreeSpeakingTopicId) {
            selectedFreeSpeakingTopicId = newSelectedTopic.id
            updateStartChatButton()
        }
    }

    private fun updateStartChatButton() {
        // The started flag falls back to false when no topic matches the selected id.
        presenter.presentStartChatButton(
            freeSpeakingAvailable,
            freeSpeakingTopics.firstOrNull { it.id == selectedFreeSpeakingTopicId }?.started ?: false
        )
    }

    override fun startSelectedChat() {
        // When free speaking is unavailable, the paywall is shown whatever topic is selected.
        if (!freeSpeakingAvailable) {
            presenter.presentPaywall()
        } else {
            presenter.presentChatPractice(
                selectedFreeSpeakingTopicId,
                localStorage.getSelectedChatDifficulty().toString()
            )
        }
    }
}
