/*
 * Gson model holding one flag read from the course_passed key.
 */
package com.alralia.alralia.networking.model.progress

import com.google.gson.annotations.SerializedName

data class CourseCompletedInfo(
    @SerializedName("course_passed")
    val coursePassed: Boolean
)
