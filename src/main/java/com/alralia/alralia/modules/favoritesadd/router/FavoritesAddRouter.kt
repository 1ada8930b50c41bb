/*
 * Closes the favorites-add screen by finishing its activity through a weak reference, and does
 * nothing if the activity is already gone.
 */
package com.alralia.alralia.modules.favoritesadd.router

import com.alralia.alralia.modules.favoritesadd.activity.FavoritesAddActivity
import java.lang.ref.WeakReference

class FavoritesAddRouter(private val activity: WeakReference<FavoritesAddActivity>) :
    FavoritesAddRouterInput {

    override fun close() {
        activity.get()?.finish()
    }
}
