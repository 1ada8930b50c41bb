/*
 * Pairs an app icon with whether it is currently selected.
 */
package com.alralia.alralia.modules.appiconselector.model

data class AppIconItem(
    val appIcon: AppIcon,
    val isSelected: Boolean
)
