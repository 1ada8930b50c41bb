/*
 * Per-pack progress counts that Gson fills from JSON, mapping in_progress to inProgress.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

data class WordsCategoryPackItemProgress(
    val total: Int,
    val completed: Int,
    @SerializedName("in_progress")
    val inProgress: Int,
)
