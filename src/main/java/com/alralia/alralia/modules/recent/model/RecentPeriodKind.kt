/*
 * Names the periods used to group recent activity under section headings, each with a stored name
 * and a label resource.
 */
package com.alralia.alralia.modules.recent.model

import androidx.annotation.StringRes
import com.alralia.alralia.R

enum class RecentPeriodKind(val dbName: String) {
    TODAY("TODAY"),
    YESTERDAY("YESTERDAY"),
    EARLIER("EARLIER");

    @get:StringRes
    val labelResId: Int
        get() {
            return when (this) {
                TODAY -> R.string.screen_recent_section_today_label
                YESTERDAY -> R.string.screen_recent_section_yesterday_label
                EARLIER -> R.string.screen_recent_section_earlier_label
            }
        }

    companion object {
        // Unknown names fall back to EARLIER
        fun fromDbName(dbName: String): RecentPeriodKind {
            // The match is exact and case-sensitive, so "Today" is treated as EARLIER, not TODAY.
            return values().firstOrNull { it.dbName == dbName } ?: EARLIER
        }
    }
}
