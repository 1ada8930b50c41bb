/*
 * UI model for a favorites entry, built from the networking item; the playing and top-line flags
 * are local state that start as false.
 */
package com.alralia.alralia.modules.favoriteslist.model

data class FavoritesItem(
	val id: Int,
	val text: String,
	val translation: String?,
	val favoriteId: Int,

	var isPlaying: Boolean = false,
	var showTopLine: Boolean = false
) {

	// ---
	// Model convert
	// ---
	constructor(model: com.alralia.alralia.networking.model.favorites.FavoritesItem) : this (
		model.id,
		model.text,
		model.translation,
		model.favoriteId
	)
}
