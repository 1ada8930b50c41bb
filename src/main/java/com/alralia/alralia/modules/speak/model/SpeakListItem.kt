/*
 * Turns four network models (free-speaking topics, reading chats, courses and phrase packs) into
 * one row type, so callers can handle them all the same way. Each secondary constructor copies the
 * fields its source has. Fields the source lacks get an empty string, zero or false. Each row is
 * tagged with the SpeakPracticeType that matches its source.
 */
package com.alralia.alralia.modules.speak.model

import com.alralia.alralia.networking.model.speak.Course
import com.alralia.alralia.networking.model.speak.FreeSpeakingTopic
import com.alralia.alralia.networking.model.speak.PhrasePack
import com.alralia.alralia.networking.model.speak.SpeakReadingChat

data class SpeakListItem(
    val id: Int,
    val title: String,
    val subtitle: String,
    val coverImage: String,
    val titleImage: String,
    val level: String,
    val available: Boolean,
    val completed: Boolean,
    val completedCount: Int,
    val totalCount: Int,
    val hasLoscar: Boolean,
    val type: SpeakPracticeType,
    val position: Int,
) {
    /**
     * Only this constructor takes availability and position from the caller; the others read
     * availability from the model and fix position at 0. A null description or image becomes an
     * empty string, and a missing progress counts as not completed.
     */
    constructor(model: FreeSpeakingTopic, available: Boolean, position: Int) : this(
        id = model.id,
        title = model.description ?: "",
        subtitle = "",
        coverImage = model.image ?: "",
        titleImage = "",
        level = "",
        available = available,
        completed = model.progress?.completed ?: false,
        completedCount = 0,
        totalCount = 0,
        hasLoscar = false,
        type = SpeakPracticeType.FREE_SPEAKING,
        position = position,
    )

    /**
     * The title comes from the partner's name and the subtitle from the chat's own title; only the
     * partner cover is null-checked.
     */
    constructor(model: SpeakReadingChat) : this(
        id = model.id,
        title = model.partner.name,
        subtitle = model.title,
        coverImage = model.partner.cover ?: "",
        titleImage = "",
        level = model.level,
        available = model.available,
        completed = model.completed,
        completedCount = 0,
        totalCount = 0,
        hasLoscar = false,
        type = SpeakPracticeType.READING_CHATS,
        position = 0,
    )

    /**
     * Only course rows fill titleImage, the episode counts and hasLoscar, while their title and
     * subtitle stay empty.
     */
    constructor(model: Course) : this(
        id = model.id,
        title = "",
        subtitle = "",
        coverImage = model.coverImage ?: "",
        titleImage = model.titleImage ?: "",
        level = "",
        available = model.available,
        completed = model.completed,
        completedCount = model.completedEpisodesCount,
        totalCount = model.episodesCount,
        hasLoscar = model.hasLoscar,
        type = SpeakPracticeType.EXPERIENCES,
        position = 0,
    )

    /**
     * Phrase packs are tagged PRONUNCIATION; a null cover becomes an empty string.
     */
    constructor(model: PhrasePack) : this(
        id = model.id,
        title = model.title,
        subtitle = "",
        coverImage = model.cover ?: "",
        titleImage = "",
        level = model.level,
        available = model.available,
        completed = model.completed,
        completedCount = 0,
        totalCount = 0,
        hasLoscar = false,
        type = SpeakPracticeType.PRONUNCIATION,
        position = 0,
    )
}
