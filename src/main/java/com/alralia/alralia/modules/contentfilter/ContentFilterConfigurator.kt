/*
 * Wires the content filter screen together. It builds a router and a presenter that each hold the
 * activity only through a WeakReference, then an interactor that reports to that presenter. It
 * hands the interactor and router back to the activity. The activity must call configure before
 * touching either one, because both are lateinit there.
 */
package com.alralia.alralia.modules.contentfilter

import com.alralia.alralia.Application
import com.alralia.alralia.modules.contentfilter.activity.ContentFilterActivity
import com.alralia.alralia.modules.contentfilter.interactor.ContentFilterInteractor
import com.alralia.alralia.modules.contentfilter.model.ContentFilterRequest
import com.alralia.alralia.modules.contentfilter.presenter.ContentFilterPresenter
import com.alralia.alralia.modules.contentfilter.router.ContentFilterRouter

import java.lang.ref.WeakReference

object ContentFilterConfigurator {
    fun configure(activity: ContentFilterActivity) {
        val router = ContentFilterRouter(WeakReference(activity))
        val presenter = ContentFilterPresenter(WeakReference(activity))
        val application = activity.application as Application
        val interactor = ContentFilterInteractor(
            presenter,
            application.mixpanelAnalytics,
            getContentFilterRequest(activity)
        )

        activity.configure(interactor = interactor, router = router)
    }

    /**
     * Reads the request that the launching contract put into the intent; this is null when the
     * extra is absent.
     */
    private fun getContentFilterRequest(activity: ContentFilterActivity): ContentFilterRequest? =
        activity.intent.getParcelableExtra(
            ContentFilterActivity.CONTENT_FILTER_REQUEST_EXTRA
        )
}
