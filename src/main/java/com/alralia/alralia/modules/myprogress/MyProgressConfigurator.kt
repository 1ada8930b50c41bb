/*
 * Builds the progress screen's parts for a given activity. The router and presenter reference the
 * activity weakly, networking uses the shared API service, and local storage and analytics come
 * from the application object. A scroll flag is read from the launch intent. The assembled
 * interactor and the router are then handed back to the activity.
 */
package com.alralia.alralia.modules.myprogress

import com.alralia.alralia.Application
import com.alralia.alralia.modules.myprogress.activity.MyProgressActivity
import com.alralia.alralia.modules.myprogress.interactor.MyProgressInteractor
import com.alralia.alralia.modules.myprogress.networking.MyProgressNetworking
import com.alralia.alralia.modules.myprogress.presenter.MyProgressPresenter
import com.alralia.alralia.modules.myprogress.router.MyProgressRouter
import com.alralia.alralia.networking.NetworkApi
import java.lang.ref.WeakReference

object MyProgressConfigurator {

    fun configure(activity: MyProgressActivity) {
        val router = MyProgressRouter(activity = WeakReference(activity))

        val presenter = MyProgressPresenter(activity = WeakReference(activity))

        // This cast requires the activity's application to be this app's Application class. Any
        // other type throws ClassCastException.
        val localStorage = (activity.application as Application).localStorage

        val networking = MyProgressNetworking(apiService = NetworkApi.service)

        val scrollToStreak = getScrollToStreak(activity)

        val mixpanelAnalytics = (activity.application as Application).mixpanelAnalytics

        val interactor = MyProgressInteractor(presenter = presenter,
            localStorage = localStorage,
            networking = networking,
            scrollToStreak = scrollToStreak,
            mixpanelAnalytics = mixpanelAnalytics)

        activity.configure(interactor = interactor, router = router)
    }

    private fun getScrollToStreak(activity: MyProgressActivity): Boolean {
        val intent = activity.intent

        // A missing extra yields false, so the flag is true only if the launching intent set this
        // exact key to true.
        return intent.getBooleanExtra("SCROLL_TO_STREAK_EXTRA", false)
    }
}
