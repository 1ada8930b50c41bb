/*
 * Describes one chat goal: its type, optional text and translation, a target count and nested
 * progress.
 */
package com.alralia.alralia.networking.model.chatpractice

import com.google.gson.annotations.SerializedName

data class FreeSpeakingChatGoal(
    val id: Int,
    @SerializedName("goal_type")
    val goalType: String,
    val text: String?,
    val translate: String?,
    val count: Int,
    val progress: FreeSpeakingChatGoalProgress
)
