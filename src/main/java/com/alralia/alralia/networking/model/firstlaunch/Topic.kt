/*
 * Gson model for one topic, where the cover_image JSON key maps to coverImage and both images are
 * nullable.
 */
package com.alralia.alralia.networking.model.firstlaunch

import com.google.gson.annotations.SerializedName

data class Topic(
    val id: Int,
    val title: String,
    val icon: String?,
    @SerializedName("cover_image")
    val coverImage: String?
)
