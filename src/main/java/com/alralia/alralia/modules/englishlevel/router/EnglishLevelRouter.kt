/*
 * Closes the English level screen by finishing its activity, or does nothing if that activity is
 * already gone.
 */
package com.alralia.alralia.modules.englishlevel.router

import com.alralia.alralia.modules.englishlevel.activity.EnglishLevelActivity

import java.lang.ref.WeakReference

class EnglishLevelRouter(private val activity: WeakReference<EnglishLevelActivity>) : EnglishLevelRouterInput {

    override fun close() {
        activity.get()?.finish()
    }
}
