/*
 * Completed-out-of-total counts for one section, plus a completion flag read from is_completed.
 */
package com.alralia.alralia.networking.model.journey_v4

import com.google.gson.annotations.SerializedName

data class JourneySectionsItemProgress(
        val total: Int,
        val completed: Int,
        @SerializedName("is_completed")
        val isCompleted: Boolean
)
