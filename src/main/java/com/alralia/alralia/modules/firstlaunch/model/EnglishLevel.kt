/*
 * Defines the three English proficiency levels, each bundling a drawable and two string resources
 * for the first-launch list, and rebuilds a level from its stored name.
 */
package com.alralia.alralia.modules.firstlaunch.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.alralia.alralia.R

enum class EnglishLevel(@DrawableRes val imageResource: Int,
                               @StringRes val titleResource: Int,
                               @StringRes val subtitleResource: Int) {
    BEGINNER(
        R.drawable.beginner,
        R.string.english_level_beginner,
        R.string.english_level_beginner_subtitle
    ),
    INTERMEDIATE(
        R.drawable.intermediate,
        R.string.english_level_intermediate,
        R.string.english_level_intermediate_subtitle
    ),
    ADVANCED(
        R.drawable.advanced,
        R.string.english_level_advanced,
        R.string.english_level_advanced_subtitle
    );

    companion object {
        /**
         * Matches only the exact upper-case constant names, so null, an empty string or "beginner"
         * in lower case all fall through to INTERMEDIATE instead of throwing as valueOf would.
         */
        fun parse(value: String?): EnglishLevel {
            return when (value) {
                "BEGINNER" -> BEGINNER
                "INTERMEDIATE" -> INTERMEDIATE
                "ADVANCED" -> ADVANCED
                else -> INTERMEDIATE
            }
        }
    }
}
