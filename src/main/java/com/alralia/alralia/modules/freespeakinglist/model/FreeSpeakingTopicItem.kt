/*
 * Builds a topic list item from a networking topic, its optional parent category and an
 * availability flag from the caller, filling missing text with empty strings.
 */
package com.alralia.alralia.modules.freespeakinglist.model

import com.alralia.alralia.networking.model.speak.FreeSpeakingCategory
import com.alralia.alralia.networking.model.speak.FreeSpeakingTopic

data class FreeSpeakingTopicItem(
    val id: Int,
    val image: String,
    val smallImage: String,
    val categoryImage: String,
    val categorySmallImage: String,
    val description: String,
    val categoryName: String,
    val goalsCount: Int,
    val goalsPassed: Int,
    val started: Boolean,
    val completed: Boolean,
    val available: Boolean
) {
    /**
     * started is true whenever a progress object exists, even with zero goals passed; without one,
     * completed is false and goalsPassed is 0. A null category leaves the category name and images
     * empty.
     */
    constructor(
        model: FreeSpeakingTopic,
        category: FreeSpeakingCategory?,
        freeSpeakingAvailable: Boolean
    ) : this(
        id = model.id,
        image = model.image ?: "",
        smallImage = model.smallImage ?: "",
        categoryImage = category?.image ?: "",
        categorySmallImage = category?.smallImage ?: "",
        description = model.description ?: "",
        categoryName = category?.name ?: "",
        goalsCount = model.goalsCount,
        goalsPassed = model.progress?.goalsPassed ?: 0,
        started = model.progress != null,
        completed = model.progress?.completed ?: false,
        available = freeSpeakingAvailable
    )
}
