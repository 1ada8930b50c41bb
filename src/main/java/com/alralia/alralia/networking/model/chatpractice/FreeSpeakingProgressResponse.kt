/*
 * Response body that Gson maps into a progress report for free-speaking practice. It carries a
 * completion flag, the goal list and the number of passed goals. It also carries optional results
 * such as quality, words spoken, nativeness percent and average level.
 */
package com.alralia.alralia.networking.model.chatpractice

import com.google.gson.annotations.SerializedName

data class FreeSpeakingProgressResponse(
    val completed: Boolean,
    val goals: List<FreeSpeakingChatGoal>,
    @SerializedName("passed_goals") val passedGoals: Int,
    @SerializedName("all_goals_achieved") val allGoalsAchieved: Boolean?,
    @SerializedName("quality_avg") val quality: Float?,
    @SerializedName("words_spoken") val wordsSpoken: Int?,
    val message: FreeSpeakingChatMessage?,
    val available: Boolean?,
    @SerializedName("nativeness_percent") val nativeness: Float?,
    @SerializedName("avg_cefr") val averageLevel: String?,
)
