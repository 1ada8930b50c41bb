/*
 * Lists every screen update the favorites-list activity accepts: closing, the loader, the starting
 * item kind, full and partial list refreshes, the translation toggle, speech start and stop, and
 * opening the sort picker.
 */
package com.alralia.alralia.modules.favoriteslist.activity

import com.alralia.alralia.modules.favoriteslist.model.FavoritesItem
import com.alralia.alralia.modules.favoriteslist.model.FavoritesItemKind
import com.alralia.alralia.modules.sortkindselector.model.SortKindItem

interface FavoritesListActivityInput {

    fun close()

    fun displayLoaderState(visible: Boolean)

    fun displayInitialItemKind(itemKind: FavoritesItemKind)

    fun displayFavoritesItems(
        itemKind: FavoritesItemKind,
        items: List<FavoritesItem>,
        totalCount: Int
    )

    fun displayShowTranslations(value: Boolean)

    fun displayItemUpdate(items: List<FavoritesItem>)

    fun displayPlay(text: String)

    fun displayStop()

    fun displaySortModal(sortOptions: List<SortKindItem>)
}
