/*
 * Dismisses the fragment, reached through a weak reference; does nothing once it is collected.
 */
package com.alralia.alralia.modules.appiconselector.router

import com.alralia.alralia.modules.appiconselector.fragment.AppIconSelectorFragment

import java.lang.ref.WeakReference

class AppIconSelectorRouter(private val fragment: WeakReference<AppIconSelectorFragment>) :
    AppIconSelectorRouterInput {
    override fun close() {
        fragment.get()?.dismiss()
    }
}
