/*
 * Declares the calls that drive the feedback screen's view. One closes it, one passes a dismissal
 * flag, and each of the rest asks for a single feedback panel, banner, dialog or review prompt to
 * be shown.
 */
package com.alralia.alralia.modules.feedback.presenter

/**
 * FeedbackPresenterInput provides interface for preparing data for display
 */
interface FeedbackPresenterInput {
    fun close()
    fun setSkipOnDismiss(skipOnDismiss: Boolean)
    fun presentFeedbackEpisodeUI()
    fun presentFeedbackWordsUI()
    fun presentFeedbackCourseUI()
    fun presentFeedbackChatUI()
    fun presentFeedbackNewJourneyUI()
    fun presentReportIssueUI()
    fun presentInAppReview()
    fun presentGratitudeBanner()
    fun presentIncorrectEmailBanner()
    fun presentEmailDialog()
    fun presentEmailUI()
}
