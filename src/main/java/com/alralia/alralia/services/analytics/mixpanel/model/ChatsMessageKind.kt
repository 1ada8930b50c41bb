/*
 * Kinds of chat message for analytics: user audio, user video, partner video.
 */
package com.alralia.alralia.services.analytics.mixpanel.model

enum class ChatsMessageKind {
    USER_AUDIO,
    USER_VIDEO,
    PARTNER_VIDEO,
}
