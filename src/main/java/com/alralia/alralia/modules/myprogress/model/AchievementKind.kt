/*
 * Lists the achievement categories, each paired with the type name the network data uses.
 */
package com.alralia.alralia.modules.myprogress.model

enum class AchievementKind(val dbName: String) {
    LOSCAR_AWARDS("LOSCAR_AWARDS"),
    LORD_OF_TIME("LORD_OF_TIME"),
    PRONUNCIATION_GURU("PRONUNCIATION_GURU"),
    SPEAKING_MASTER("SPEAKING_MASTER"),
    STREAKS_POWER("STREAKS_POWER"),
    UNSPEAKABLE("UNSPEAKABLE");

    companion object {
        /**
         * An unmatched name falls back to LOSCAR_AWARDS instead of returning null.
         */
        fun fromDbName(dbName: String) = AchievementKind.values().firstOrNull { it.dbName == dbName }
            ?: LOSCAR_AWARDS
    }
}
