/*
 * Forwards each presentation call for the favorites list to the activity's matching display
 * method, passing the arguments through unchanged. The activity is held through a weak reference,
 * so once it has been collected every call quietly does nothing.
 */
package com.alralia.alralia.modules.favoriteslist.presenter

import com.alralia.alralia.modules.favoriteslist.activity.FavoritesListActivityInput
import com.alralia.alralia.modules.favoriteslist.model.FavoritesItem
import com.alralia.alralia.modules.favoriteslist.model.FavoritesItemKind
import com.alralia.alralia.modules.sortkindselector.model.SortKindItem

import java.lang.ref.WeakReference

/**
 * The presenter never stores or transforms data itself. Its only state is the weak reference it
 * was given.
 */
class FavoritesListPresenter(private val activity: WeakReference<FavoritesListActivityInput>): FavoritesListPresenterInput {
    override fun close() {
        activity.get()?.close()
    }

    override fun presentLoaderState(visible: Boolean) {
        activity.get()?.displayLoaderState(visible)
    }

    override fun presentInitialItemKind(itemKind: FavoritesItemKind) {
        activity.get()?.displayInitialItemKind(itemKind)
    }

    /**
     * totalCount travels separately from items and is never checked against items.size.
     */
    override fun presentFavoritesItems(itemKind: FavoritesItemKind, items: List<FavoritesItem>, totalCount: Int) {
        activity.get()?.displayFavoritesItems(itemKind, items, totalCount)
    }

    override fun presentShowTranslations(value: Boolean) {
        activity.get()?.displayShowTranslations(value)
    }

    override fun presentItemUpdate(items: List<FavoritesItem>) {
        activity.get()?.displayItemUpdate(items)
    }

    override fun presentPlay(text: String) {
        activity.get()?.displayPlay(text)
    }

    override fun presentStop() {
        activity.get()?.displayStop()
    }

    override fun presentSortModal(sortOptions: List<SortKindItem>) {
        activity.get()?.displaySortModal(sortOptions)
    }
}
