/*
 * Enumerates three streak goal kinds and parses their exact, case-sensitive names back into them.
 */
package com.alralia.alralia.modules.achievementaward.model

enum class StreaksReachedGoalType {
    VIDEOS,
    ICONS,
    FREEZES;

    companion object {
        /**
         * Any other string, such as "videos", gives FREEZES.
         */
        fun parse(value: String): StreaksReachedGoalType {
            return when (value) {
                VIDEOS.name -> VIDEOS
                ICONS.name -> ICONS
                else -> FREEZES
            }
        }
    }
}
