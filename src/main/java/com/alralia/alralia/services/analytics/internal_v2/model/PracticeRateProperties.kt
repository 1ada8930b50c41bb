/*
 * Practice-rating payload; Gson writes the source enum by constant name, and rate and both journey
 * fields may be null.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

data class PracticeRateProperties(
        val source: PracticeRateSource,
        val rate: Int?,
        @SerializedName("journey_item_id")
        val journeyItemId: Int?,
        @SerializedName("journey_practice_type")
        val journeyPracticeType: String?
)
