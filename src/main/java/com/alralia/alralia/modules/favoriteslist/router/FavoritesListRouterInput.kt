/*
 * Declares the two navigation actions the favorites list router performs.
 */
package com.alralia.alralia.modules.favoriteslist.router

import com.alralia.alralia.modules.sortkindselector.model.SortKindItem

interface FavoritesListRouterInput {
    fun close()
    fun openSortModal(sortOptions: List<SortKindItem>)
}
