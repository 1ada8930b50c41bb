/*
 * Holds one selectable app icon: numeric id, component class name and drawable resource.
 */
package com.alralia.alralia.modules.appiconselector.model

data class AppIcon(
    val id: Int,
    val component: String,
    val iconResource: Int
)
