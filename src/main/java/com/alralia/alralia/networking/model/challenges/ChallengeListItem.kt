/*
 * Summarizes one challenge for listing, with position, started and available flags, without chat
 * details.
 */
package com.alralia.alralia.networking.model.challenges

data class ChallengeListItem(
    val cover: String?,
    val description: String?,
    val id: Int,
    val name: String,
    val position: Int,
    val started: Boolean,
    val available: Boolean
)
