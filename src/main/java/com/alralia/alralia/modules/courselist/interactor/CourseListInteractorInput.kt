/*
 * Actions that the course list view sends to its interactor.
 */
package com.alralia.alralia.modules.courselist.interactor

import com.alralia.alralia.networking.model.speak.Course

interface CourseListInteractorInput {
    fun onResume()
    fun requestCourse(course: Course)
    fun close()
}
