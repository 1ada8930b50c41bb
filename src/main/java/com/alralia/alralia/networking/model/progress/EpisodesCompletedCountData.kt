/*
 * Gson model holding the single count read from the JSON key episodes_completed.
 */
package com.alralia.alralia.networking.model.progress

import com.google.gson.annotations.SerializedName

data class EpisodesCompletedCountData(
  @SerializedName("episodes_completed")
  val episodesCompleted: Int
)
