/*
 * Describes one selectable row on a first-launch page: either server-backed (id, label, iconUrl)
 * or resource-backed (value, labelResource, iconResource).
 */
package com.alralia.alralia.modules.firstlaunch.model

data class FirstLaunchListItem(val id: Int,
                               val value: String,
                               val label: String,
                               val labelResource: Int,
                               val selected: Boolean,
                               val iconUrl: String,
                               val iconResource: Int,
                               val centerText: Boolean = false)
