/*
 * Declares the two calls the course details interactor accepts: initialize and close.
 */
package com.alralia.alralia.modules.moreaboutcourse.interactor

interface MoreAboutCourseInteractorInput {
    fun initialize()

    fun close()
}
