/*
 * Response body that carries a list of free-speaking topics under the JSON key "data".
 */
package com.alralia.alralia.networking.model.speak

data class FreeSpeakingCategoryTopicsResponse(
    val data: List<FreeSpeakingTopic>
)
