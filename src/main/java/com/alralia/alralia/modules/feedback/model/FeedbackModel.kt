/*
 * Immutable record of one feedback entry; its text and emoji fields default to empty strings when
 * omitted.
 */
package com.alralia.alralia.modules.feedback.model

data class FeedbackModel(
    val type: String,
    val uuid: String,
    val date: Long,
    val episodeId: Int?,
    val courseId: Int?,
    val text: String = "",
    val courseText: String = "",
    val emoji: String = "",
    val courseEmoji: String = ""
)
