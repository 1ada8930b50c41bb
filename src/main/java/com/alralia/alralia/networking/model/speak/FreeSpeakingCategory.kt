/*
 * A free-speaking category with its topics; both images and progress may be null, and position is
 * kept as received.
 */
package com.alralia.alralia.networking.model.speak

import com.google.gson.annotations.SerializedName

data class FreeSpeakingCategory(
    val id: Int,
    val name: String,
    val position: Int,
    val image: String?,
    @SerializedName("small_image")
    val smallImage: String?,
    val topics: List<FreeSpeakingTopic>,
    val progress: FreeSpeakingCategoryProgress?
)
