/*
 * Loads inbox tips over the network on an IO coroutine and maps each one to an InboxItem, using
 * empty strings for a missing description or cover. It then switches to the main thread to hand
 * the items to the presenter and hide the loader. Tip requests and close pass straight through to
 * the presenter.
 */
package com.alralia.alralia.modules.inbox.interactor

import com.alralia.alralia.modules.inbox.model.InboxItem
import com.alralia.alralia.modules.inbox.networking.InboxNetworkingInput
import com.alralia.alralia.modules.inbox.presenter.InboxPresenterInput
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.localstorage.LocalStorageInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InboxInteractor(
    private val presenter: InboxPresenterInput,
    private val inboxNetworking: InboxNetworkingInput,
    private val localStorage: LocalStorageInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput
) : InboxInteractorInput, CoroutineScope by MainScope() {

    /**
     * Holds the latest load so that a later initialize call can cancel it.
     */
    private var initializationJob: Job? = null

    override fun initialize() {
        // Cancelling first means a repeated initialize leaves only the newest fetch running to
        // report to the presenter.
        initializationJob?.cancel()

        initializationJob = launch(Dispatchers.IO) {
            val inboxData = inboxNetworking.fetchInboxData()

            // A null result skips presenting items, and the presenter gets no failure signal.
            if (inboxData != null) {
                val inboxItems =
                    inboxData.data.map {
                        InboxItem(
                            tipId = it.id,
                            title = it.name,
                            description = it.description ?: "",
                            imageUrl = it.cover ?: "",
                            isViewed = it.viewed
                        )
                    }

                // Presenter calls return to the main thread because the job runs on IO.
                withContext(Dispatchers.Main) {
                    presenter.presentInboxItems(
                        inboxItems
                    )
                }
            }

            // The loader is hidden whether or not data was fetched
            withContext(Dispatchers.Main) {
                presenter.hideLoader()
            }
        }
    }

    override fun requestInboxTip(item: InboxItem) {
        presenter.presentInboxTip(item.tipId)
    }

    override fun close() {
        presenter.close()
    }
}
