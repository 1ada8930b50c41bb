/*
 * Describes one struggle by id, title and optional image, plus a TipData that Gson reads from the
 * watch_video key.
 */
package com.alralia.alralia.networking.model.firstlaunch

import com.google.gson.annotations.SerializedName
import com.alralia.alralia.networking.model.tips.TipData

data class Struggle(
    val id: Int,
    val title: String,
    val image: String?,
    @SerializedName("watch_video")
    val watchVideo: TipData
)
