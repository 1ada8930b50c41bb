/*
 * Navigation the icon selector can request: closing only.
 */
package com.alralia.alralia.modules.appiconselector.router

interface AppIconSelectorRouterInput {
    fun close()
}
