/*
 * Declares the one navigation action the favorites-add screen's router must provide: closing it.
 */
package com.alralia.alralia.modules.favoritesadd.router

interface FavoritesAddRouterInput {
    fun close()
}
