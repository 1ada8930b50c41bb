/*
 * A word shown on a card, where isAdded is the only mutable field.
 */
package com.alralia.alralia.modules.favoritesadd.model

data class FavoritesWordItem(
    val text: String,
    val translation: String,
    val description: String,
    var isAdded: Boolean,
    val indexInData: Int
)
