/*
 * Builds the FAQ list screen's collaborators and hands the interactor and router to the activity.
 * The router, the presenter and the internal analytics service hold the activity weakly. Both
 * networking objects share NetworkApi.service, and Mixpanel analytics comes from the Application
 * instance. Call this before the activity uses its interactor or router.
 */
package com.alralia.alralia.modules.faqlist

import com.alralia.alralia.Application
import com.alralia.alralia.modules.faqlist.activity.FaqListActivity
import com.alralia.alralia.modules.faqlist.interactor.FaqListInteractor
import com.alralia.alralia.modules.faqlist.networking.FaqListNetworking
import com.alralia.alralia.modules.faqlist.presenter.FaqListPresenter
import com.alralia.alralia.modules.faqlist.router.FaqListRouter
import com.alralia.alralia.modules.feedback.networking.FeedbackNetworking
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2
import java.lang.ref.WeakReference

object FaqListConfigurator {
    fun configure(activity: FaqListActivity) {
        val router = FaqListRouter(WeakReference(activity))
        val presenter = FaqListPresenter(WeakReference(activity))
        // The cast throws ClassCastException if the app's Application object is not this class.
        val application = activity.application as Application
        val networking = FaqListNetworking(NetworkApi.service)
        val feedbackNetworking = FeedbackNetworking(NetworkApi.service)
        val mixpanelAnalytics = application.mixpanelAnalytics
        val internalAnalyticsV2 = InternalAnalyticsV2(WeakReference(activity))
        val interactor = FaqListInteractor(presenter, networking, feedbackNetworking, mixpanelAnalytics, internalAnalyticsV2)
        activity.configure(interactor, router)
    }
}
