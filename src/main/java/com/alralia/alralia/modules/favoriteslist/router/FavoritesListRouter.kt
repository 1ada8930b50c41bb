/*
 * Handles navigation for the favorites list. Closing finishes the weakly held activity, and the
 * sort modal is a new SortKindSelectorFragment shown on the activity's supportFragmentManager.
 * Both calls do nothing once the activity is gone.
 */
package com.alralia.alralia.modules.favoriteslist.router

import com.alralia.alralia.modules.favoriteslist.activity.FavoritesListActivity
import com.alralia.alralia.modules.sortkindselector.fragment.SortKindSelectorFragment
import com.alralia.alralia.modules.sortkindselector.model.SortKindItem

import java.lang.ref.WeakReference

class FavoritesListRouter(private val activity: WeakReference<FavoritesListActivity>): FavoritesListRouterInput {
    override fun close() {
        activity.get()?.finish()
    }

    override fun openSortModal(sortOptions: List<SortKindItem>) {
        activity.get()?.apply {
            SortKindSelectorFragment.newInstance(sortOptions).show(supportFragmentManager, "SortKindSelectorFragment")
        }
    }

}
