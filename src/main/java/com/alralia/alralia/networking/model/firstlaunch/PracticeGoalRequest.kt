/*
 * Sends the practice goal as a String under the practice_goal key.
 */
package com.alralia.alralia.networking.model.firstlaunch

import com.google.gson.annotations.SerializedName

data class PracticeGoalRequest(
    @SerializedName("practice_goal")
    val practiceGoal: String
)
