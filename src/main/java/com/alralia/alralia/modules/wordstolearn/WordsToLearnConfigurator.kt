/*
 * Builds the words-to-learn screen's objects for one activity. The router and presenter hold the
 * activity weakly. The interactor gets networking, app-wide storage and analytics, and two launch
 * options read from the intent. The activity receives the interactor and router only through its
 * configure call.
 */
package com.alralia.alralia.modules.wordstolearn

import com.alralia.alralia.Application
import com.alralia.alralia.modules.wordstolearn.activity.WordsToLearnActivity
import com.alralia.alralia.modules.wordstolearn.interactor.WordsToLearnInteractor
import com.alralia.alralia.modules.wordstolearn.networking.WordsToLearnNetworking
import com.alralia.alralia.modules.wordstolearn.presenter.WordsToLearnPresenter
import com.alralia.alralia.modules.wordstolearn.router.WordsToLearnRouter
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2
import java.lang.ref.WeakReference

object WordsToLearnConfigurator {

    fun configure(activity: WordsToLearnActivity) {
        val router = WordsToLearnRouter(activity = WeakReference(activity))
        val presenter = WordsToLearnPresenter(activity = WeakReference(activity))

        // Both application casts throw if the activity's application is not this app's Application
        // class.
        activity.configure(
            interactor = WordsToLearnInteractor(
                presenter = presenter,
                networking = WordsToLearnNetworking(apiService = NetworkApi.service),
                localStorage = (activity.application as Application).localStorage,
                mixpanelAnalytics = (activity.application as Application).mixpanelAnalytics,
                internalAnalyticsV2 = InternalAnalyticsV2(WeakReference(activity)),
                journeyItemId = getJourneyItemId(activity),
                useWordFromWidget = getUseWordFromWidget(activity)
            ),
            router = router
        )
    }

    private fun getJourneyItemId(activity: WordsToLearnActivity): Int {
        // Without the extra, the id is 0.
        return activity.intent.getIntExtra("JOURNEY_ITEM_ID_EXTRA", 0)
    }

    private fun getUseWordFromWidget(activity: WordsToLearnActivity): Boolean {
        // Defaults to false when the intent lacks the extra.
        return activity.intent.getBooleanExtra("USE_WORD_FROM_WIDGET_EXTRA", false)
    }

}
