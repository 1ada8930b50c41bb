/*
 * Lists three playback rates, each with an icon, a label and the multiplier passed to the player,
 * plus the order in which they cycle.
 */
package com.alralia.alralia.modules.tips.model

import com.alralia.alralia.R

enum class TipsPlaybackSpeed(
    val iconRes: Int,
    val textRes: Int,
    val value: Float,
) {
    SLOW(R.drawable.ic_speed_slow, R.string.playback_speed_0_75x, 0.75f),
    NORMAL(R.drawable.ic_speed_normal, R.string.playback_speed_1x, 1f),
    FAST(R.drawable.ic_speed_fast, R.string.playback_speed_1_25x, 1.25f);

    /**
     * Cycles NORMAL to SLOW to FAST and back to NORMAL, so three steps from 1x return to 1x.
     */
    val next: TipsPlaybackSpeed
        get() {
            return when (this) {
                NORMAL -> SLOW
                SLOW -> FAST
                FAST -> NORMAL
            }
        }
}
