/*
 * Tracks a goal's progress as a completed flag plus an integer progress value.
 */
package com.alralia.alralia.networking.model.chatpractice

data class FreeSpeakingChatGoalProgress(
    val completed: Boolean,
    val progress: Int
)
