/*
 * Loads a category's speaking topics each time the screen resumes and handles topic taps. Topics
 * and subscription status are fetched in parallel on the IO dispatcher, turned into list items and
 * handed to the presenter on the main thread. The completed-topic count is kept between loads so a
 * feedback modal can be shown when it rises from zero to one. Tapping a topic opens it or, when it
 * is unavailable, shows a paywall or winback offer.
 */
package com.alralia.alralia.modules.freespeakingtopiclist.interactor

import com.alralia.alralia.modules.chatpractice.model.ChatGoalType
import com.alralia.alralia.modules.freespeakingtopiclist.model.FreeSpeakingTopicListItem
import com.alralia.alralia.modules.freespeakingtopiclist.networking.FreeSpeakingTopicListNetworkingInput
import com.alralia.alralia.modules.freespeakingtopiclist.presenter.FreeSpeakingTopicListPresenterInput
import com.alralia.alralia.modules.paywall.model.PaywallType
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.paywall.PaywallServiceInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FreeSpeakingTopicListInteractor(
    val presenter: FreeSpeakingTopicListPresenterInput,
    val topicsNetworking: FreeSpeakingTopicListNetworkingInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val localStorage: LocalStorageInput,
    val paywallService: PaywallServiceInput,
    val categoryId: Int,
    val categoryName: String,
    val categoryImage: String
) : FreeSpeakingTopicListInteractorInput,
    CoroutineScope by MainScope() {
    /**
     * Cancelled before each new load so resumes never run two loads at once.
     */
    private var initializationJob: Job? = null

    /**
     * Set on every tap so the feedback modal refers to the last topic the user opened.
     */
    private var selectedFreeSpeakingTopicId: Int = 0

    private val user: UserInput = User()

    /**
     * -1 means no load has finished yet, so the first load can never trigger feedback; only a
     * later load where the count goes from 0 to 1 does.
     */
    private var completedTopicsCount: Int = -1

    private fun initialize() {
        initializationJob?.cancel()
        initializationJob = launch(Dispatchers.IO) {
            // A category id of 0 has nothing to load, so the screen closes instead.
            if (categoryId == 0) {
                withContext(Dispatchers.Main) { close() }
                return@launch
            }
            // Both requests start before either is awaited, so they run concurrently.
            val topicsResponseDeferred = async {
                topicsNetworking.getFreeSpeakingTopics(
                    categoryId,
                    ChatGoalType.getSupportedTypes()
                )
            }
            val isSubscribedDeferred = async {
                paywallService.isSubscribed()
            }
            val topicsResponse = topicsResponseDeferred.await()
            val isSubscribed = isSubscribedDeferred.await()
            // A failed topic request closes the screen without showing anything.
            if (topicsResponse == null) {
                withContext(Dispatchers.Main) { close() }
                return@launch
            }
            val topics =
                topicsResponse.data.map { FreeSpeakingTopicListItem(it, isSubscribed) }

            withContext(Dispatchers.Main) {
                presenter.presentTopicsList(
                    categoryImage,
                    categoryName,
                    topics
                )
                presenter.presentLoaderState(false)
            }

            // A topic with null progress counts as not completed.
            val currentCompletedTopicsCount = topicsResponse.data.count {
                it.progress?.completed == true
            }

            // Ask for feedback once, right after the user completes their first topic
            if (!localStorage.getFreeSpeakingFeedbackShown(user.id) &&
                completedTopicsCount == 0 &&
                currentCompletedTopicsCount == 1
            ) {
                // Stored per user before showing, so the modal appears only once for that user.
                localStorage.setFreeSpeakingFeedbackShown(user.id, true)
                withContext(Dispatchers.Main) {
                    presenter.presentFeedbackModal(selectedFreeSpeakingTopicId)
                }
            }

            // Updated after the check so the next resume compares against this load.
            completedTopicsCount = currentCompletedTopicsCount
        }
    }

    override fun close() {
        presenter.close()
    }

    override fun onResume() {
        // Logged on every resume, before the reload starts.
        mixpanelAnalytics.SPEAK_AI_CHATS_TOPIC_VIEW(categoryId)
        initialize()
    }

    override fun requestTopic(item: FreeSpeakingTopicListItem) {
        selectedFreeSpeakingTopicId = item.id
        // For an unavailable topic, nothing happens when there is no paywall info or its type is
        // NONE.
        if (item.available) {
            presenter.presentTopic(item.id, localStorage.selectedChatDifficulty.toString())
        } else {

            val paywallType = paywallService.currentPaywallInfo?.paywallType
            if (paywallType != null && paywallType != PaywallType.NONE) {
                if (paywallType == PaywallType.WINBACK_OFFER) {
                    presenter.presentWinbackOffer()
                } else {
                    presenter.presentPaywall()
                }
            }
        }
    }
}
