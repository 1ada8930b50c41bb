/*
 * Response body that lists courses under the JSON key "courses".
 */
package com.alralia.alralia.networking.model.speak

data class CoursesResponse(
    val courses: List<Course>
)
