/*
 * Declares the presentation calls that FavoritesListPresenter implements. Every call returns Unit,
 * so callers learn nothing about whether a screen was still there to show the result. The calls
 * cover loading, item lists and updates, playback and the sort modal.
 */
package com.alralia.alralia.modules.favoriteslist.presenter

import com.alralia.alralia.modules.favoriteslist.model.FavoritesItem
import com.alralia.alralia.modules.favoriteslist.model.FavoritesItemKind
import com.alralia.alralia.modules.sortkindselector.model.SortKindItem

interface FavoritesListPresenterInput {
    fun close()
    fun presentLoaderState(visible: Boolean)
    fun presentInitialItemKind(itemKind: FavoritesItemKind)
    fun presentFavoritesItems(itemKind: FavoritesItemKind, items: List<FavoritesItem>, totalCount: Int)
    fun presentShowTranslations(value: Boolean)
    fun presentItemUpdate(items: List<FavoritesItem>)
    fun presentPlay(text: String)
    fun presentStop()
    fun presentSortModal(sortOptions: List<SortKindItem>)
}
