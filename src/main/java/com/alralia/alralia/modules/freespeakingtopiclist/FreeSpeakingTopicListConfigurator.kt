/*
 * Wires up the topic list screen. It builds the router and presenter, each holding the activity
 * only through a weak reference. It then gives the activity an interactor made from the presenter,
 * networking and paywall services, the application's analytics and local storage, and the category
 * values read from the launching intent. The activity calls configure from onCreate, and its
 * lateinit interactor and router fields are set only by this call.
 */
package com.alralia.alralia.modules.freespeakingtopiclist

import com.alralia.alralia.Application
import com.alralia.alralia.modules.freespeakingtopiclist.activity.FreeSpeakingTopicListActivity
import com.alralia.alralia.modules.freespeakingtopiclist.activity.FreeSpeakingTopicListActivity.Companion.CATEGORY_ID_EXTRA
import com.alralia.alralia.modules.freespeakingtopiclist.activity.FreeSpeakingTopicListActivity.Companion.CATEGORY_IMAGE_EXTRA
import com.alralia.alralia.modules.freespeakingtopiclist.activity.FreeSpeakingTopicListActivity.Companion.CATEGORY_NAME_EXTRA
import com.alralia.alralia.modules.freespeakingtopiclist.interactor.FreeSpeakingTopicListInteractor
import com.alralia.alralia.modules.freespeakingtopiclist.networking.FreeSpeakingTopicListNetworking
import com.alralia.alralia.modules.freespeakingtopiclist.presenter.FreeSpeakingTopicListPresenter
import com.alralia.alralia.modules.freespeakingtopiclist.router.FreeSpeakingTopicListRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.paywall.PaywallService
import java.lang.ref.WeakReference

object FreeSpeakingTopicListConfigurator {

    fun configure(activity: FreeSpeakingTopicListActivity) {
        val router = FreeSpeakingTopicListRouter(WeakReference(activity))
        val presenter = FreeSpeakingTopicListPresenter(WeakReference(activity))
        // Throws ClassCastException unless the running application object is this app's
        // Application class.
        val application = activity.application as Application
        activity.configure(
            FreeSpeakingTopicListInteractor(
                presenter,
                FreeSpeakingTopicListNetworking(NetworkApi.service),
                application.mixpanelAnalytics,
                application.localStorage,
                PaywallService(NetworkApi.service),
                getCategoryId(activity),
                getCategoryName(activity),
                getCategoryImage(activity)
            ),
            router
        )
    }

    /**
     * Missing extras fall back to defaults rather than failing: 0 for the id here, and an empty
     * string for the name and image below.
     */
    private fun getCategoryId(activity: FreeSpeakingTopicListActivity) =
        activity.intent.getIntExtra(CATEGORY_ID_EXTRA, 0)

    private fun getCategoryName(activity: FreeSpeakingTopicListActivity) =
        activity.intent.getStringExtra(CATEGORY_NAME_EXTRA) ?: ""

    private fun getCategoryImage(activity: FreeSpeakingTopicListActivity) =
        activity.intent.getStringExtra(CATEGORY_IMAGE_EXTRA) ?: ""
}
