/*
 * Wires the streak award screen together. It builds a router and a presenter that hold the
 * activity only through weak references, and an interactor fed by that presenter, the app's
 * analytics object and the goal read from the launching intent. It then hands the interactor and
 * router back to the activity.
 */
package com.alralia.alralia.modules.streakaward

import com.alralia.alralia.Application
import com.alralia.alralia.modules.streakaward.activity.StreakAwardActivity
import com.alralia.alralia.modules.streakaward.interactor.StreakAwardInteractor
import com.alralia.alralia.modules.streakaward.presenter.StreakAwardPresenter
import com.alralia.alralia.modules.streakaward.router.StreakAwardRouter
import com.alralia.alralia.networking.model.streak.StreaksReachedGoal
import java.lang.ref.WeakReference

object StreakAwardConfigurator {
    fun configure(activity: StreakAwardActivity) {
        val router = StreakAwardRouter(WeakReference(activity))
        val presenter = StreakAwardPresenter(WeakReference(activity))
        val interactor = StreakAwardInteractor(
            presenter,
            (activity.application as Application).mixpanelAnalytics,
            getStreakGoal(activity)
        )
        activity.configure(interactor, router)
    }

    /**
     * Returns null when the intent has no parcelable under REACHED_GOAL_EXTRA, and the interactor
     * receives that null unchanged.
     */
    private fun getStreakGoal(activity: StreakAwardActivity): StreaksReachedGoal? {
        return activity.intent.getParcelableExtra(StreakAwardActivity.REACHED_GOAL_EXTRA)
    }
}
