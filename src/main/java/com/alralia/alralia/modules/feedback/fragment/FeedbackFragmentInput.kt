/*
 * Contract that a feedback screen implements so a caller can switch it among rating, email,
 * issue-report and in-app review views, show banners, and close it.
 */
package com.alralia.alralia.modules.feedback.fragment

interface FeedbackFragmentInput {

    /**
     * Controls whether feedback should be skipped when the dialog is dismissed.
     */
    fun setSkipOnDismiss(skipOnDismiss: Boolean)

    fun displayFeedbackEpisodeUI()

    fun displayFeedbackCourseUI()

    fun displayFeedbackChatUI()

    fun displayFeedbackWordsUI()

    fun displayFeedbackNewJourneyUI()

    fun displayEmailUI()

    fun displayReportIssueUI()

    fun displayEmailDialog()

    fun displayIncorrectEmailBanner()

    fun displayInAppReview()

    fun displayGratitudeBanner()

    fun close()
}
