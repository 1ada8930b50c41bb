/*
 * Wires up the universal feedback screen by building its router, presenter, networking and
 * interactor. It reads the interactor's starting values from the activity's launch intent extras.
 * The router and presenter hold the activity only weakly. The activity receives the interactor and
 * router through configure, so this must run before the activity uses either of them.
 */
package com.alralia.alralia.modules.universalfeedback

import com.alralia.alralia.modules.universalfeedback.activity.UniversalFeedbackActivity
import com.alralia.alralia.modules.universalfeedback.interactor.UniversalFeedbackInteractor
import com.alralia.alralia.modules.universalfeedback.model.FeedbackKind
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReason
import com.alralia.alralia.modules.universalfeedback.networking.UniversalFeedbackNetworking
import com.alralia.alralia.modules.universalfeedback.presenter.UniversalFeedbackPresenter
import com.alralia.alralia.modules.universalfeedback.router.UniversalFeedbackRouter
import com.alralia.alralia.networking.NetworkApi
import java.lang.ref.WeakReference

object UniversalFeedbackConfigurator {
    fun configure(
        activity: UniversalFeedbackActivity
    ) {
        val router = UniversalFeedbackRouter(WeakReference(activity))
        val presenter = UniversalFeedbackPresenter(WeakReference(activity))
        val interactor =
            UniversalFeedbackInteractor(
                presenter,
                UniversalFeedbackNetworking(NetworkApi.service),
                getRate(activity),
                getItemId(activity),
                getContainerId(activity),
                getFeedbackKind(activity),
                getReasons(activity)
            )

        activity.configure(interactor, router)
    }

    /**
     * Defaults to 0 when the rate extra is absent.
     */
    private fun getRate(activity: UniversalFeedbackActivity): Int {
        return activity.intent.getIntExtra(
            UniversalFeedbackActivity.RATE_EXTRA,
            0
        )
    }

    /**
     * hasExtra is checked first so that a missing container id becomes null instead of 0, while a
     * present value of 0 stays 0.
     */
    private fun getContainerId(activity: UniversalFeedbackActivity): Int? {
        return if (activity.intent.hasExtra(UniversalFeedbackActivity.CONTAINER_ID_EXTRA)) {
            activity.intent.getIntExtra(
                UniversalFeedbackActivity.CONTAINER_ID_EXTRA,
                0
            )
        } else {
            null
        }
    }

    /**
     * A missing item id becomes 0, not null.
     */
    private fun getItemId(activity: UniversalFeedbackActivity): Int {
        return activity.intent.getIntExtra(
            UniversalFeedbackActivity.ITEM_ID_EXTRA,
            0
        )
    }

    /**
     * The feedback source extra is required: if it is absent, casting null to the non-null
     * FeedbackKind throws and configuration fails.
     */
    private fun getFeedbackKind(activity: UniversalFeedbackActivity): FeedbackKind {
        return activity.intent.getSerializableExtra(UniversalFeedbackActivity.FEEDBACK_SOURCE_EXTRA) as FeedbackKind
    }

    /**
     * A missing or mistyped reasons extra falls back to an empty list instead of failing.
     */
    private fun getReasons(activity: UniversalFeedbackActivity): List<UserComplaintReason> {
        return try {
            activity.intent.getSerializableExtra(UniversalFeedbackActivity.REASONS_EXTRA) as Array<UserComplaintReason>
        } catch (exception: Exception) {
            emptyArray()
        }.toList()
    }
}
