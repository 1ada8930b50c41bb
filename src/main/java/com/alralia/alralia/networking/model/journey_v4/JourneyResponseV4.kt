/*
 * Top-level Gson model for the journey response. It bundles the current and next sections with
 * inbox, recent-activity, streak, congratulation and passed-unit fields, each mapped from a
 * snake_case JSON key.
 */
package com.alralia.alralia.networking.model.journey_v4

import com.google.gson.annotations.SerializedName

/**
 * Property streakActivated is read from the today_streak_activated key.
 */
data class JourneyResponseV4(
        @SerializedName("journey_sections")
        val journeySections: JourneySectionsData,
        @SerializedName("inbox_status")
        val inboxStatus: String,
        @SerializedName("has_recent_activity")
        val hasRecentActivity: Boolean,
        @SerializedName("streaks_count")
        val streaksCount: Int,
        @SerializedName("today_streak_activated")
        val streakActivated: Boolean,
        @SerializedName("congratulation_needed")
        val congratulationNeeded: Boolean,
        @SerializedName("units_passed_count")
        val unitsPassedCount: Int
)
