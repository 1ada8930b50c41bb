/*
 * Closes the course details screen by finishing the activity. The activity is held weakly, so
 * closing after it is gone does nothing.
 */
package com.alralia.alralia.modules.moreaboutcourse.router

import com.alralia.alralia.modules.moreaboutcourse.activity.MoreAboutCourseActivity
import java.lang.ref.WeakReference

class MoreAboutCourseRouter(private val activity: WeakReference<MoreAboutCourseActivity>) : MoreAboutCourseRouterInput {

    override fun close() {
        activity.get()?.apply {
            finish()
        }
    }
}
