/*
 * Names the kinds of recent activity, each with a stored name and a display label resource;
 * fromDbName maps a stored name back to a kind.
 */
package com.alralia.alralia.modules.recent.model

import androidx.annotation.StringRes
import com.alralia.alralia.R

enum class RecentActivityKind(val dbName: String) {
    EPISODE("EPISODE"),
    TIP("TIP"),
    JOURNEY_VIDEO("JOURNEY_VIDEO"),
    INBOX_VIDEO("INBOX_VIDEO"),
    WATCH_VIDEO("WATCH_VIDEO"),
    JOURNEY_PRONUNCIATION_PACK("JOURNEY_PRONUNCIATION_PACK"),
    SPEAK_PRONUNCIATION_PACK("SPEAK_PRONUNCIATION_PACK");

    @get:StringRes
    val labelResId: Int
        get() {
            // The three video kinds share the watch label and both pronunciation packs share one
            // label, so a label cannot tell these kinds apart.
            return when (this) {
                EPISODE -> R.string.content_kind_episode
                TIP -> R.string.content_kind_tips
                JOURNEY_VIDEO -> R.string.content_kind_watch
                INBOX_VIDEO -> R.string.content_kind_watch
                WATCH_VIDEO -> R.string.content_kind_watch
                JOURNEY_PRONUNCIATION_PACK -> R.string.content_kind_pronunciation
                SPEAK_PRONUNCIATION_PACK -> R.string.content_kind_pronunciation
            }
        }

    companion object {
        // Unknown names fall back to EPISODE
        fun fromDbName(dbName: String): RecentActivityKind {
            // The match is exact and case-sensitive: "TIP" gives TIP, but "tip" gives EPISODE.
            return values().firstOrNull { it.dbName == dbName } ?: EPISODE
        }
    }
}
