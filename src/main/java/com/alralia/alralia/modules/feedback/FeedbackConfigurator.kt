/*
 * Wires up a feedback screen. It builds a router, a presenter, two networking clients sharing
 * NetworkApi.service, and an interactor, then hands the interactor and router to the fragment. The
 * router and presenter hold the fragment only weakly. Every screen parameter is read from the
 * fragment's arguments under fixed keys and passed to the interactor by position, so the getter
 * order must match that constructor.
 */
package com.alralia.alralia.modules.feedback

import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment
import com.alralia.alralia.modules.feedback.interactor.FeedbackInteractor
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.feedback.model.IssueReportSource
import com.alralia.alralia.modules.feedback.networking.FeedbackNetworking
import com.alralia.alralia.modules.feedback.presenter.FeedbackPresenter
import com.alralia.alralia.modules.feedback.router.FeedbackRouter
import com.alralia.alralia.modules.journey.model.NewJourneyItemFeedback
import com.alralia.alralia.modules.universalfeedback.networking.UniversalFeedbackNetworking
import com.alralia.alralia.networking.NetworkApi

import java.lang.ref.WeakReference

object FeedbackConfigurator {

    fun configure(fragment: FeedbackFragment) {
        // A fragment that is not yet attached gets no configure call at all.
        val activity = fragment.activity ?: return
        val router = FeedbackRouter(WeakReference(fragment))
        val presenter = FeedbackPresenter(WeakReference(fragment))
        val networking = FeedbackNetworking(NetworkApi.service)
        val universalFeedbackNetworking = UniversalFeedbackNetworking(NetworkApi.service)
        // Throws ClassCastException unless the app's Application is
        // com.alralia.alralia.Application.
        val mixpanelAnalytics = (activity.application as com.alralia.alralia.Application).mixpanelAnalytics
        val interactor = FeedbackInteractor(presenter, networking, universalFeedbackNetworking, mixpanelAnalytics, getFeedbackDialogKind(fragment),
                getEpisodeId(fragment), getCourseId(fragment), getChatId(fragment),
            getIssueReportContentType(fragment), getIssueReportContentId(fragment),
            getIssueReportEnglishLevel(fragment), getIssueReportExtendedType(fragment),
            getIssueReportExtendedContent(fragment), getNewJourneyItemFeedback(fragment))
        fragment.configure(interactor, router)
    }

    private fun getFeedbackDialogKind(fragment: FeedbackFragment): FeedbackDialogKind {
        // A missing bundle, a missing key or a value of another type all fall back to
        // FEEDBACK_EPISODE.
        return (fragment.arguments?.getSerializable("DIALOG_KIND_PARAM") as? FeedbackDialogKind) ?: FeedbackDialogKind.FEEDBACK_EPISODE
    }

    private fun getEpisodeId(fragment: FeedbackFragment): Int? {
        // Bundle.getInt returns 0 for an absent key, so this is null only when there are no
        // arguments at all. An id that was never set reaches the interactor as 0, not null.
        return fragment.arguments?.getInt("EPISODE_ID_PARAM")
    }

    private fun getCourseId(fragment: FeedbackFragment): Int? {
        // As with getEpisodeId, an absent key yields 0 rather than null.
        return fragment.arguments?.getInt("COURSE_ID_PARAM")
    }

    private fun getChatId(fragment: FeedbackFragment): Int? {
        // As with getEpisodeId, an absent key yields 0 rather than null.
        return fragment.arguments?.getInt("CHAT_ID_PARAM")
    }

    private fun getIssueReportContentType(fragment: FeedbackFragment): IssueReportSource? {
        // The as? cast turns a missing or differently typed value into null instead of throwing.
        return (fragment.arguments?.getSerializable("CONTENT_TYPE_PARAM") as? IssueReportSource)
    }

    private fun getIssueReportContentId(fragment: FeedbackFragment): Int? {
        // As with getEpisodeId, an absent key yields 0 rather than null.
        return fragment.arguments?.getInt("CONTENT_ID_PARAM")
    }

    private fun getIssueReportEnglishLevel(fragment: FeedbackFragment): String? {
        // getString returns null for an absent key, so all three string parameters are genuinely
        // optional.
        return fragment.arguments?.getString("ENGLISH_LEVEL_PARAM")
    }

    private fun getIssueReportExtendedType(fragment: FeedbackFragment): String? {
        return fragment.arguments?.getString("EXTENDED_TYPE_PARAM")
    }

    private fun getIssueReportExtendedContent(fragment: FeedbackFragment): String? {
        return fragment.arguments?.getString("EXTENDED_CONTENT_PARAM")
    }

    private fun getNewJourneyItemFeedback(fragment: FeedbackFragment): NewJourneyItemFeedback? {
        // The Parcelable type is inferred from the return type, and absent arguments or an absent
        // key give null.
        return fragment.arguments?.getParcelable("NEW_JOURNEY_ITEM_FEEDBACK_PARAM")
    }
}
