/*
 * Keeps the fixed list of app icons and answers lookups against it by id. Lookups match on id, and
 * the range query relies on the list's order.
 */
package com.alralia.alralia.modules.appiconselector.model

import com.alralia.alralia.R

object AppIconSelectorHelper {

    /**
     * Ids run in ascending order from -1; getAvailableIcons depends on this order.
     */
    private val appIcons = listOf(
        AppIcon(
            id = -1,
            component = "com.alralia.alralia.modules.main.activity.MainActivityDefaultIcon",
            iconResource = R.drawable.icon_lola_default
        ),
        AppIcon(
            id = 0,
            component = "com.alralia.alralia.modules.main.activity.MainActivityIcon0",
            iconResource = R.drawable.icon_lola_0
        ),
        AppIcon(
            id = 1,
            component = "com.alralia.alralia.modules.main.activity.MainActivityIcon1",
            iconResource = R.drawable.icon_lola_1
        ),
        AppIcon(
            id = 2,
            component = "com.alralia.alralia.modules.main.activity.MainActivityIcon2",
            iconResource = R.drawable.icon_lola_2,
        ),
        AppIcon(
            id = 3,
            component = "com.alralia.alralia.modules.main.activity.MainActivityIcon3",
            iconResource = R.drawable.icon_lola_3,
        ),
        AppIcon(
            id = 4,
            component = "com.alralia.alralia.modules.main.activity.MainActivityIcon4",
            iconResource = R.drawable.icon_lola_4,
        ),
    )

    fun getAppIcons() = appIcons

    fun hasIcon(iconId: Int) = appIcons.any { it.id == iconId }

    /**
     * An unknown id falls back to the first entry (id -1), so callers always get an icon.
     */
    fun getIconData(iconId: Int): AppIcon {
        return appIcons.firstOrNull { it.id == iconId } ?: appIcons.first()
    }

    /**
     * takeWhile stops at the first id above the limit, so 2 yields ids -1, 0, 1, 2. Any negative
     * limit yields an empty list, which also leaves out the id -1 icon.
     */
    fun getAvailableIcons(lastAvailableIconNumber: Int): List<AppIcon> {
        return if (lastAvailableIconNumber >= 0) {
            appIcons.takeWhile { it.id <= lastAvailableIconNumber }
        } else {
            emptyList()
        }
    }
}
