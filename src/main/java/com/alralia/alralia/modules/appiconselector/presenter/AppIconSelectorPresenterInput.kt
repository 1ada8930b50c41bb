/*
 * Calls the presenter accepts: show icon items, show a new selection, close.
 */
package com.alralia.alralia.modules.appiconselector.presenter

import com.alralia.alralia.modules.appiconselector.model.AppIconItem

interface AppIconSelectorPresenterInput {
    fun presentIcons(models: List<AppIconItem>)
    fun presentIconChange(selectedIconId: Int)
    fun close()
}
