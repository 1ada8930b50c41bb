/*
 * Opens the course feedback modal for the last episode and course; both ids must be non-null, or
 * `!!` throws.
 */
package com.alralia.alralia.modules.journey.interactor

import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind

fun JourneyInteractor.checkOldJourneyFeedbackNeeded() {
    presenter.presentFeedbackModal(
        FeedbackDialogKind.FEEDBACK_COURSE,
        lastEpisodeId!!,
        lastCourseId!!
    )
}
