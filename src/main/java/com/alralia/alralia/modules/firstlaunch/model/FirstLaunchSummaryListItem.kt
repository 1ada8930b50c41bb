/*
 * Holds one summary-step row: its title text and an icon, both plain strings.
 */
package com.alralia.alralia.modules.firstlaunch.model

data class FirstLaunchSummaryListItem(
    val title: String,
    val icon: String
)
