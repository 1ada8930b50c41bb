/*
 * Suspending contract for loading favorites and for deleting one by favoriteId. The overload
 * without lastItemId loads from the start, and the one with it continues after that item. A null
 * return means there is no result.
 */
package com.alralia.alralia.modules.favoriteslist.networking

import com.alralia.alralia.modules.favoriteslist.model.FavoritesItemKind
import com.alralia.alralia.modules.sortkindselector.model.SortKind
import com.alralia.alralia.networking.model.common.OkResponse
import com.alralia.alralia.networking.model.favorites.FavoritesData

interface FavoritesListNetworkingInput {
	suspend fun getFavorites(sortKind: SortKind, itemKind: FavoritesItemKind): FavoritesData?
	suspend fun getFavorites(lastItemId: Int, sortKind: SortKind, itemKind: FavoritesItemKind): FavoritesData?

	suspend fun deleteFavorite(favoriteId: Int): OkResponse?
}
