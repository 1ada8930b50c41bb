/*
 * Turns a networking category into a list item, replacing a missing image with empty text and
 * missing progress with zero counts.
 */
package com.alralia.alralia.modules.freespeakinglist.model

import com.alralia.alralia.networking.model.speak.FreeSpeakingCategory

data class FreeSpeakingCategoryListItem(
    val id: Int,
    val name: String,
    val image: String,
    val totalTopics: Int,
    val completedTopics: Int
) {
    /**
     * Without a progress object both counts become 0, so the category shows zero of zero topics
     * completed.
     */
    constructor(model: FreeSpeakingCategory) : this(
        id = model.id,
        name = model.name,
        image = model.image ?: "",
        totalTopics = model.progress?.total ?: 0,
        completedTopics = model.progress?.completed ?: 0
    )
}
