/*
 * Builds the estimated-results module for an activity. It reads the launch extras, wraps the
 * activity in weak references for the router, presenter and analytics, gives the interactor the
 * app's shared storage and analytics, and hands interactor and router back through configure.
 */
package com.alralia.alralia.modules.estimatedresults

import com.alralia.alralia.Application
import com.alralia.alralia.modules.estimatedresults.activity.EstimatedResultsActivity
import com.alralia.alralia.modules.estimatedresults.interactor.EstimatedResultsInteractor
import com.alralia.alralia.modules.estimatedresults.interactor.EstimatedResultsInteractorInput
import com.alralia.alralia.modules.estimatedresults.presenter.EstimatedResultsPresenter
import com.alralia.alralia.modules.estimatedresults.presenter.EstimatedResultsPresenterInput
import com.alralia.alralia.modules.estimatedresults.router.EstimatedResultsRouter
import com.alralia.alralia.modules.firstlaunch.model.PracticeGoal
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2
import com.alralia.alralia.services.paywall.PaywallService
import java.lang.ref.WeakReference

object EstimatedResultsConfigurator {
    fun configure(activity: EstimatedResultsActivity) {
        val router = EstimatedResultsRouter(WeakReference(activity))
        val presenter: EstimatedResultsPresenterInput =
            EstimatedResultsPresenter(WeakReference(activity))
        // Assumes the activity's application is the app's own Application subclass; the cast
        // throws otherwise.
        val app = activity.application as Application
        val interactor: EstimatedResultsInteractorInput = EstimatedResultsInteractor(
            presenter,
            app.localStorage,
            app.mixpanelAnalytics,
            InternalAnalyticsV2(WeakReference(activity)),
            PaywallService(NetworkApi.service),
            getPracticeGoal(activity),
            getEngagementRate(activity),
            getAge(activity),
            getHow(activity),
            getUserLevel(activity)
        )
        // Must run before the activity touches its lateinit interactor or router.
        activity.configure(interactor, router)
    }

    /**
     * Falls back to MINUTES_15 when the extra is missing or holds another type.
     */
    private fun getPracticeGoal(activity: EstimatedResultsActivity): PracticeGoal =
        activity.intent.getSerializableExtra(EstimatedResultsActivity.PRACTICE_GOAL_EXTRA)
            .let { it as? PracticeGoal }
            ?: PracticeGoal.MINUTES_15

    /**
     * A missing extra reads as 0.0f, the same as an explicit zero.
     */
    private fun getEngagementRate(activity: EstimatedResultsActivity): Float =
        activity.intent.getFloatExtra(EstimatedResultsActivity.ENGAGEMENT_RATE_EXTRA, 0.0f)

    private fun getAge(activity: EstimatedResultsActivity): String? =
        activity.intent.getStringExtra(EstimatedResultsActivity.AGE_EXTRA)

    /**
     * hasExtra is checked first so that an absent value gives null rather than the default 0.
     */
    private fun getHow(activity: EstimatedResultsActivity): Int? =
        if (activity.intent.hasExtra(EstimatedResultsActivity.HOW_EXTRA)) activity.intent.getIntExtra(
            EstimatedResultsActivity.HOW_EXTRA,
            0
        ) else null

    /**
     * A missing level becomes an empty string, never null.
     */
    private fun getUserLevel(activity: EstimatedResultsActivity): String =
        activity.intent.getStringExtra(EstimatedResultsActivity.USER_LEVEL_EXTRA) ?: ""
}
