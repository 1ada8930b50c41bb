/*
 * Request body for rating a course; courseId is serialized under the key "course".
 */
package com.alralia.alralia.networking.model.feedbacks

import com.google.gson.annotations.SerializedName

data class CourseFeedbackRequestData(
  @SerializedName("course") val courseId: Int,
  val text: String?,
  val rate: Int?
)
