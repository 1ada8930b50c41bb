/*
 * Pairs each chat playback speed multiplier with the drawable shown for it; SLOW plays at 0.75x.
 */
package com.alralia.alralia.modules.chatpractice.model

import androidx.annotation.DrawableRes
import com.alralia.alralia.R

enum class ChatMessagePlaybackSpeed(
    val value: Float,
    @DrawableRes val icon: Int
) {
    NORMAL(1f, R.drawable.ic_chats_speed_normal),
    SLOW(0.75f, R.drawable.ic_chats_speed_slow)
}
