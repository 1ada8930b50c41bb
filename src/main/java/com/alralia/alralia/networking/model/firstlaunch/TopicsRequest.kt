/*
 * Wraps the chosen topic ids, which Gson writes under the favorite_topics JSON key.
 */
package com.alralia.alralia.networking.model.firstlaunch

import com.google.gson.annotations.SerializedName

data class TopicsRequest(
    @SerializedName("favorite_topics")
    val favoriteTopics: List<Int>
)
