/*
 * Actions the selector fragment forwards: start, tap an icon, apply, close.
 */
package com.alralia.alralia.modules.appiconselector.interactor

interface AppIconSelectorInteractorInput {
    fun initialize()
    fun applySelectedIcon()
    fun setSelectedIconId(iconId: Int)
    fun close()
}
