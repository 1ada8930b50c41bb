/*
 * Wires the streak day completed screen by building a router, presenter and interactor around the
 * activity. It hands the interactor and router back through activity.configure, which must happen
 * before the activity uses either lateinit field.
 */
package com.alralia.alralia.modules.streakdaycompleted

import com.alralia.alralia.Application
import com.alralia.alralia.modules.streakdaycompleted.activity.StreakDayCompletedActivity
import com.alralia.alralia.modules.streakdaycompleted.activity.StreakDayCompletedActivityInput
import com.alralia.alralia.modules.streakdaycompleted.interactor.StreakDayCompletedInteractor
import com.alralia.alralia.modules.streakdaycompleted.presenter.StreakDayCompletedPresenter
import com.alralia.alralia.modules.streakdaycompleted.router.StreakDayCompletedRouter
import com.alralia.alralia.networking.model.streak.StreakProgress

import java.lang.ref.WeakReference

object StreakDayCompletedConfigurator {

    /**
     * Configures the activity by creating all necessary presenters, interactors and router
     *
     * @param activity the activity that is being created
     */
    fun configure(activity: StreakDayCompletedActivity) {
        // The presenter sees the activity only through its Input interface, while the router gets
        // its own weak reference to the concrete activity.
        val weakActivity = WeakReference<StreakDayCompletedActivityInput?>(activity)
        val router = StreakDayCompletedRouter(WeakReference(activity))
        val presenter = StreakDayCompletedPresenter(weakActivity)
        val mixpanelAnalytics =
            (activity.application as Application).mixpanelAnalytics
        val streakProgress = getStreakProgress(activity)
        val interactor = StreakDayCompletedInteractor(
            presenter,
            mixpanelAnalytics,
            streakProgress
        )
        activity.configure(interactor, router)
    }

    // MARK: - Helper Functions (Private)

    private fun getStreakProgress(activity: StreakDayCompletedActivity): StreakProgress? {
        // Returns null when the launching intent has no parcelable under STREAK_PROGRESS_EXTRA,
        // and the interactor then receives that null.
        return activity.intent.getParcelableExtra(StreakDayCompletedActivity.STREAK_PROGRESS_EXTRA)
    }
}
