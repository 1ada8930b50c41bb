/*
 * Wires the more-about-course screen together. The router and presenter hold weak references to
 * the activity. The interactor gets the presenter, the course data from the launching intent and
 * the app's Mixpanel analytics. The activity then receives the interactor and the router, so this
 * must run before the activity uses its interactor.
 */
package com.alralia.alralia.modules.moreaboutcourse

import com.alralia.alralia.Application
import com.alralia.alralia.modules.moreaboutcourse.activity.MoreAboutCourseActivity
import com.alralia.alralia.modules.moreaboutcourse.interactor.MoreAboutCourseInteractor
import com.alralia.alralia.modules.moreaboutcourse.presenter.MoreAboutCoursePresenter
import com.alralia.alralia.modules.moreaboutcourse.router.MoreAboutCourseRouter
import com.alralia.alralia.networking.model.episodes.CourseData
import java.lang.ref.WeakReference

object MoreAboutCourseConfigurator {

    fun configure(activity: MoreAboutCourseActivity) {
        val router = MoreAboutCourseRouter(WeakReference(activity))
        val presenter = MoreAboutCoursePresenter(WeakReference(activity))
        val application = activity.application as Application
        val interactor = MoreAboutCourseInteractor(presenter, getCourseData(activity), application.mixpanelAnalytics)
        activity.configure(interactor, router)
    }

    private fun getCourseData(activity: MoreAboutCourseActivity): CourseData? {
        // Yields null when the launching intent has no extra under COURSE_DATA_EXTRA.
        return activity.intent.getParcelableExtra(MoreAboutCourseActivity.COURSE_DATA_EXTRA)
    }
}
