/*
 * Adapts NetworkApiService for the favorites list, converting the sort and kind enums to their
 * string values before each call. Every call catches any exception and returns null instead, so
 * callers see a null result rather than an error.
 */
package com.alralia.alralia.modules.favoriteslist.networking

import com.alralia.alralia.modules.favoriteslist.model.FavoritesItemKind
import com.alralia.alralia.modules.sortkindselector.model.SortKind
import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.common.OkResponse
import com.alralia.alralia.networking.model.favorites.FavoritesData

class FavoritesListNetworking(
	private val apiService: NetworkApiService
) : FavoritesListNetworkingInput {

	override suspend fun getFavorites(sortKind: SortKind, itemKind: FavoritesItemKind): FavoritesData? {
		return try {
			apiService.getFavorites(sortKind.value, itemKind.value)
		} catch (e: Exception) {
			null
		}
	}

	/**
	 * Fetches the page that follows lastItemId, using the same sort and kind strings as the
	 * first-page request.
	 */
	override suspend fun getFavorites(lastItemId: Int, sortKind: SortKind, itemKind: FavoritesItemKind): FavoritesData? {
		return try {
			apiService.getFavorites(lastItemId, sortKind.value, itemKind.value)
		} catch (e: Exception) {
			null
		}
	}

	override suspend fun deleteFavorite(favoriteId: Int): OkResponse? {
		return try {
			apiService.deleteFavorite(favoriteId)
		} catch (e: Exception) {
			null
		}
	}
}
