/*
 * Wires the FAQ item screen by building its router, presenter and interactor around the given
 * activity, then handing the interactor and router back to it. The router and presenter hold the
 * activity only weakly. The interactor gets the presenter, the application's Mixpanel analytics, a
 * fresh internal analytics instance and the FAQ item read from the launching intent.
 */
package com.alralia.alralia.modules.faqitem

import com.alralia.alralia.Application
import com.alralia.alralia.modules.faqitem.activity.FaqItemActivity
import com.alralia.alralia.modules.faqitem.interactor.FaqItemInteractor
import com.alralia.alralia.modules.faqitem.interactor.FaqItemInteractorInput
import com.alralia.alralia.modules.faqitem.presenter.FaqItemPresenter
import com.alralia.alralia.modules.faqitem.presenter.FaqItemPresenterInput
import com.alralia.alralia.modules.faqitem.router.FaqItemRouter
import com.alralia.alralia.networking.model.faq.FaqItem
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2

import java.lang.ref.WeakReference

object FaqItemConfigurator {

    fun configure(activity: FaqItemActivity) {

        val router = FaqItemRouter(WeakReference(activity))

        val presenter: FaqItemPresenterInput =
            FaqItemPresenter(WeakReference(activity))

        // This cast throws if the activity's application is not this app's Application class.
        val alraliaApplication = activity.application as Application

        val interactor: FaqItemInteractorInput =
            FaqItemInteractor(presenter,
                alraliaApplication.mixpanelAnalytics,
                InternalAnalyticsV2(WeakReference(activity)),
                getFaqItem(activity))

        activity.configure(interactor, router)
    }

    private fun getFaqItem(activity: FaqItemActivity): FaqItem? {
        // Returns null when the intent has no FAQ_ITEM_EXTRA, and the interactor receives that
        // null unchanged.
        return activity.intent.getParcelableExtra("FAQ_ITEM_EXTRA")
    }
}
