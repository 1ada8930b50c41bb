/*
 * Gson model combining one word to learn with the streak count and today's activation flag.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

data class DailyWordsWidgetData(
    val word: WordsToLearnItem,
    @SerializedName("streaks_count")
    val streaksCount: Int,
    @SerializedName("today_streak_activated")
    val todayStreakActivated: Boolean
)
