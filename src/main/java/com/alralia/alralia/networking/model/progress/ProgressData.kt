/*
 * Gson model for the whole progress payload, combining streak history and counts, activity time,
 * word totals, achievements, per-category word statistics, freezes and challenge streak progress
 * into one object.
 */
package com.alralia.alralia.networking.model.progress

import com.google.gson.annotations.SerializedName
import com.alralia.alralia.networking.model.streak.StreakData

/**
 * Fields without SerializedName, such as streaks and achievements, are read from JSON keys equal
 * to their property names; lastAvailableIconNumber is the only nullable field.
 */
data class ProgressData(
  val streaks: List<StreakData>,
  @SerializedName("max_streaks_count")
  val maxStreaksCount: Int,
  @SerializedName("current_streaks_count")
  val currentStreaksCount: Int,
  @SerializedName("activity_time")
  val activityTime: Int,
  @SerializedName("total_words")
  val totalWords: Int,
  val achievements: AchievementsData,
  @SerializedName("unique_words_statistics")
  val uniqueWordsStatistics: WordStatisticData,
  @SerializedName("number_of_freezes")
  val numberOfFreezes: Int,
  @SerializedName("last_available_icon_number")
  val lastAvailableIconNumber: Int?,
  @SerializedName("challenge_streaks_progress")
  val challengeStreaksProgress: Int,
  @SerializedName("challenge_streaks_days")
  val challengeStreaksDays: List<Int>,
  @SerializedName("total_fav_count")
  val totalFavCount: Int,
)
