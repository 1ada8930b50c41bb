/*
 * Holds one row of the free speaking topic list. It flattens a FreeSpeakingTopic into display
 * fields that are never null and adds a flag for whether the topic is available.
 */
package com.alralia.alralia.modules.freespeakingtopiclist.model

import com.alralia.alralia.networking.model.speak.FreeSpeakingTopic

data class FreeSpeakingTopicListItem(
    val id: Int,
    val description: String,
    val image: String,
    val goalsCount: Int,
    val goalsPassed: Int,
    val available: Boolean,
) {
    /**
     * A null description or small image becomes an empty string, and missing progress counts as
     * zero goals passed; availability comes from the caller, not the model.
     */
    constructor(model: FreeSpeakingTopic, available: Boolean) : this(
        id = model.id,
        description = model.description ?: "",
        image = model.smallImage ?: "",
        goalsCount = model.goalsCount,
        goalsPassed = model.progress?.goalsPassed ?: 0,
        available = available
    )
}
