/*
 * Gson reads the journey reply: the sections, which nest their units, an inbox status, activity
 * and streak data, and whether a congratulation is due.
 */
package com.alralia.alralia.networking.model.journey

import com.google.gson.annotations.SerializedName

/**
 * The JSON key today_streak_activated fills streakActivated; each other key maps by its snake_case
 * annotation.
 */
data class JourneyResponse(
    @field:SerializedName("journey_sections")
    val journeySections: List<JourneySection>,

    @field:SerializedName("inbox_status")
    val inboxStatus: String,

    @field:SerializedName("has_recent_activity")
    val hasRecentActivity: Boolean,

    @field:SerializedName("streaks_count")
    val streaksCount: Int,

    @field:SerializedName("today_streak_activated")
    val streakActivated: Boolean,

    @field:SerializedName("congratulation_needed")
    val congratulationNeeded: Boolean,

    @field:SerializedName("units_passed_count")
    val unitsPassedCount: Int
)
