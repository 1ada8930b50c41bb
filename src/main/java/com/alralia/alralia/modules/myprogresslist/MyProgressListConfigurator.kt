/*
 * Wires the achievements list screen. It builds a router and a presenter that both hold the
 * activity weakly, and an interactor fed with that presenter, the application's analytics and
 * local storage, and the achievements from the launch intent. It then hands the interactor and the
 * router to the activity.
 */
package com.alralia.alralia.modules.myprogresslist

import android.os.Parcelable
import com.alralia.alralia.Application
import com.alralia.alralia.modules.myprogresslist.activity.MyProgressListActivity
import com.alralia.alralia.modules.myprogresslist.interactor.MyProgressListInteractor
import com.alralia.alralia.modules.myprogresslist.presenter.MyProgressListPresenter
import com.alralia.alralia.modules.myprogresslist.router.MyProgressListRouter
import java.lang.ref.WeakReference

object MyProgressListConfigurator {
    fun configure(activity: MyProgressListActivity) {
        val router = MyProgressListRouter(WeakReference(activity))
        val presenter = MyProgressListPresenter(WeakReference(activity))
        val application = activity.application as Application

        val interactor = MyProgressListInteractor(
            presenter,
            application.mixpanelAnalytics,
            application.localStorage,
            getAchievements(activity)
        )

        activity.configure(interactor = interactor, router = router)
    }

    private fun getAchievements(activity: MyProgressListActivity): List<Parcelable> {
        // A missing extra yields an empty list instead of null, so the interactor always receives
        // a list.
        return activity.intent.getParcelableArrayExtra(MyProgressListActivity.ACHIEVEMENTS_LIST_EXTRA)?.toList() ?: emptyList()
    }
}
