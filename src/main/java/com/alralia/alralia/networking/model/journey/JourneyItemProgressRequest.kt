/*
 * Gson writes this request body: an item id plus a flag asking for tips.
 */
package com.alralia.alralia.networking.model.journey

import com.google.gson.annotations.SerializedName

data class JourneyItemProgressRequest(
    @field:SerializedName("item_id")
    val itemId: Int,

    @field:SerializedName("include_tips")
    val includeTips: Boolean
)
