/*
 * Wires a sort-kind selector fragment to its router, presenter and interactor. The router and
 * presenter hold the fragment only weakly, so they do not keep it alive. The interactor gets the
 * presenter and the item list read from the fragment's arguments. The fragment itself receives
 * only the interactor and router.
 */
package com.alralia.alralia.modules.sortkindselector

import com.alralia.alralia.modules.sortkindselector.fragment.SortKindSelectorFragment
import com.alralia.alralia.modules.sortkindselector.interactor.SortKindSelectorInteractor
import com.alralia.alralia.modules.sortkindselector.model.SortKindItem
import com.alralia.alralia.modules.sortkindselector.presenter.SortKindSelectorPresenter
import com.alralia.alralia.modules.sortkindselector.router.SortKindSelectorRouter
import java.lang.ref.WeakReference

object SortKindSelectorConfigurator {

    fun configure(fragment: SortKindSelectorFragment) {
        val router = SortKindSelectorRouter(WeakReference(fragment))
        val presenter = SortKindSelectorPresenter(WeakReference(fragment))
        val interactor = SortKindSelectorInteractor(presenter, fragment.getSortKindItems())

        fragment.configure(interactor, router)
    }

    private fun SortKindSelectorFragment.getSortKindItems(): List<SortKindItem> {
        // Missing arguments or a missing list give an empty list instead of null, so the
        // interactor always receives a list.
        return arguments?.getParcelableArrayList(SortKindSelectorFragment.SORT_KINDS_PARAM) ?: emptyList()
    }
}
