/*
 * Declares the one navigation action of the course details screen: closing it.
 */
package com.alralia.alralia.modules.moreaboutcourse.router

interface MoreAboutCourseRouterInput {

    fun close()
}
