/*
 * Forwards every presentation request to the feedback fragment, held through a weak reference, and
 * adds no logic of its own. Each method resolves the reference at call time. Once the fragment has
 * been collected, the safe call drops the request silently. Callers therefore get no signal that
 * nothing was shown.
 */
package com.alralia.alralia.modules.feedback.presenter

import com.alralia.alralia.modules.feedback.fragment.FeedbackFragmentInput
import java.lang.ref.WeakReference

/**
 * FeedbackPresenter holds a logic for preparing data for display at view level
 */
class FeedbackPresenter(private val fragment: WeakReference<FeedbackFragmentInput>) : FeedbackPresenterInput {

    override fun close() {
        fragment.get()?.close()
    }

    /**
     * The flag is handed on unchanged, and the presenter neither stores it nor applies any
     * condition to it.
     */
    override fun setSkipOnDismiss(skipOnDismiss: Boolean) {
        fragment.get()?.setSkipOnDismiss(skipOnDismiss)
    }

    override fun presentFeedbackEpisodeUI() {
        fragment.get()?.displayFeedbackEpisodeUI()
    }

    override fun presentFeedbackWordsUI() {
        fragment.get()?.displayFeedbackWordsUI()
    }

    override fun presentFeedbackCourseUI() {
        fragment.get()?.displayFeedbackCourseUI()
    }

    override fun presentFeedbackChatUI() {
        fragment.get()?.displayFeedbackChatUI()
    }

    override fun presentFeedbackNewJourneyUI() {
        fragment.get()?.displayFeedbackNewJourneyUI()
    }

    override fun presentReportIssueUI() {
        fragment.get()?.displayReportIssueUI()
    }

    /**
     * This follows the same pattern as the UI methods, and the presenter keeps no record of
     * whether the review prompt was shown.
     */
    override fun presentInAppReview() {
        fragment.get()?.displayInAppReview()
    }

    override fun presentGratitudeBanner() {
        fragment.get()?.displayGratitudeBanner()
    }

    override fun presentIncorrectEmailBanner() {
        fragment.get()?.displayIncorrectEmailBanner()
    }

    override fun presentEmailDialog() {
        fragment.get()?.displayEmailDialog()
    }

    override fun presentEmailUI() {
        fragment.get()?.displayEmailUI()
    }

}
