/*
 * Two display sizes for a message's video player.
 */
package com.alralia.alralia.modules.chatpractice.model

enum class MessageViewState {
    MINIMIZED_VIDEO_PLAYER,
    LARGE_VIDEO_PLAYER
}
