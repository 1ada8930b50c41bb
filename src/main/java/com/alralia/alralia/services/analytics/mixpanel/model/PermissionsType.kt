/*
 * Permission kinds named in analytics: microphone, camera, media and notifications.
 */
package com.alralia.alralia.services.analytics.mixpanel.model

enum class PermissionsType {
    MICROPHONE,
    CAMERA,
    MEDIA,
    NOTIFICATIONS,
}
