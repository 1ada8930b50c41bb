/*
 * Declares the requests a favorites list can make: playing and stopping speech by item position,
 * deleting items, switching item kind and sort order, closing, and paging by last visible
 * position.
 */
package com.alralia.alralia.modules.favoriteslist.interactor

import com.alralia.alralia.modules.favoriteslist.model.FavoritesItemKind
import com.alralia.alralia.modules.sortkindselector.model.SortKind

interface FavoritesListInteractorInput {
    fun initialize()

    fun requestPlay(position: Int)
    fun requestStop()
    fun requestSpeechFinished()

    fun requestDeleteItem(position: Int)

    fun requestItemKind(itemKind: FavoritesItemKind)

    fun requestSort(sortKind: SortKind)
    fun requestSortModal()
    fun close()

    fun checkNewPageNeeded(lastVisibleItemPosition: Int)
}
