/*
 * Runs the sort picker. On start it sends the item list to the presenter, or closes at once if the
 * list is empty. When a kind is chosen, it reports that kind and then closes.
 */
package com.alralia.alralia.modules.sortkindselector.interactor

import com.alralia.alralia.modules.sortkindselector.model.SortKind
import com.alralia.alralia.modules.sortkindselector.model.SortKindItem
import com.alralia.alralia.modules.sortkindselector.presenter.SortKindSelectorPresenterInput

class SortKindSelectorInteractor(
    private val presenter: SortKindSelectorPresenterInput,
    private val items: List<SortKindItem>
) : SortKindSelectorInteractorInput {
    override fun initialize() {
        if (items.isNotEmpty()) {
            presenter.presentSortKinds(items)
        } else {
            presenter.close()
        }
    }

    override fun selectSortKind(kind: SortKind) {
        // The result goes out before close. Swapping the order would close the picker before the
        // chosen kind is handed on.
        presenter.presentSortKindResult(kind)
        presenter.close()
    }
}
