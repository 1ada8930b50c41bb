/*
 * Defines the three daily practice goals the user can pick. Each goal bundles its minutes per day,
 * two drawable ids, a description string id and three fixed projection figures. getTitle turns the
 * minutes into a localized, pluralized label.
 */
package com.alralia.alralia.modules.firstlaunch.model

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.alralia.alralia.R

enum class PracticeGoal(
    val minutesPerDay: Int,
    @DrawableRes val iconResource: Int,
    @DrawableRes val graphResource: Int,
    @StringRes val descriptionResource: Int,
    val wordsOneWeek: Int,
    val phrasesFourWeeks: Int,
    val minutesTwelveWeeks: Int
) {
    /**
     * All three figures scale with minutesPerDay: 210/30 = 105/15 = 35/5 = 7, 288/30 = 9.6 and
     * 2160/30 = 72, so a new goal should keep these ratios.
     */
    MINUTES_30(
        30,
        R.drawable.minutes_30_per_day,
        R.drawable.first_launch_30_minutes_per_day,
        R.string.onboarding_goals_30minutes_description,
        210,
        288,
        2160
    ),
    MINUTES_15(
        15,
        R.drawable.minutes_15_per_day,
        R.drawable.first_launch_15_minutes_per_day,
        R.string.onboarding_goals_15minutes_description,
        105,
        144,
        1080
    ),
    MINUTES_5(
        5,
        R.drawable.minutes_5_per_day,
        R.drawable.first_launch_5_minutes_per_day,
        R.string.onboarding_goals_5minutes_description,
        35,
        48,
        360
    );

    /**
     * minutesPerDay is passed twice: first to choose the plural form, then as the number that
     * fills the format, so MINUTES_5 picks the form for 5 and shows 5.
     */
    fun getTitle(context: Context): String = context.resources.getQuantityString(
        R.plurals.practice_goal_minutes,
        minutesPerDay,
        minutesPerDay
    )
}
