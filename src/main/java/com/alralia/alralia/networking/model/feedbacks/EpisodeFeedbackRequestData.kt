/*
 * Request body for rating an episode; episodeId is serialized as "episode", and text and rate may
 * be null.
 */
package com.alralia.alralia.networking.model.feedbacks

import com.google.gson.annotations.SerializedName

data class EpisodeFeedbackRequestData(
  @SerializedName("episode") val episodeId: Int,
  val text: String?,
  val rate: Int?
)
