/*
 * Display calls the selector fragment receives: show icons, apply an icon change, close.
 */
package com.alralia.alralia.modules.appiconselector.fragment

import com.alralia.alralia.modules.appiconselector.model.AppIconItem

interface AppIconSelectorFragmentInput {
    fun displayIcons(models: List<AppIconItem>)
    fun displayIconChange(selectedIconId: Int)
    fun close()
}
