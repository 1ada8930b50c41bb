/*
 * Fills the course details screen. On initialize it takes the optional course data, logs an
 * analytics event with the course id, and then passes the title image, description, benefits,
 * English level and four statistics counts to the presenter, in that order. close only forwards to
 * the presenter.
 */
package com.alralia.alralia.modules.moreaboutcourse.interactor

import com.alralia.alralia.modules.moreaboutcourse.presenter.MoreAboutCoursePresenterInput
import com.alralia.alralia.networking.model.episodes.CourseData
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput

class MoreAboutCourseInteractor(
    private val presenter: MoreAboutCoursePresenterInput,
    private val courseData: CourseData?,
    private val mixpanelAnalytics: MixpanelAnalyticsInput) : MoreAboutCourseInteractorInput {

    override fun initialize() {
        // With no course data, nothing is logged or presented.
        courseData?.let {
            mixpanelAnalytics.SPEAK_EXPERIENCES_COURSE_DETAILS(it.id)

            // A missing title image URL becomes an empty string because the presenter accepts only
            // non-null strings.
            presenter.presentTitleImage(courseData.courseTitleImage_190_80 ?: "")

            presenter.presentCourseDescription(courseData.description)

            presenter.presentBenefitsList(courseData.benefits)

            // No English level image URL is available yet
            presenter.presentEnglishLevel(courseData.englishLevel ?: "", "")

            presenter.presentStatistics(courseStatsPhrasalVerbs = courseData.courseStatsPhrasalVerbs,
                courseStatsAdvancedVocabulary = courseData.courseStatsAdvancedVocabulary,
                courseStatsSlang = courseData.courseStatsSlang,
                courseStatsIdioms = courseData.courseStatsIdioms)
        }
    }

    override fun close() {
        presenter.close()
    }
}
