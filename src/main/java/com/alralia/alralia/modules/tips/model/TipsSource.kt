/*
 * Distinguishes five kinds of content a tips screen can show.
 */
package com.alralia.alralia.modules.tips.model

enum class TipsSource {
    EPISODE_TIPS,
    TIP,
    JOURNEY_VIDEO,
    INBOX_VIDEO,
    WATCH_VIDEO
}
