/*
 * Passes presenter calls on to a weakly held fragment. Once that fragment has been collected,
 * every call does nothing.
 */
package com.alralia.alralia.modules.sortkindselector.presenter

import com.alralia.alralia.modules.sortkindselector.fragment.SortKindSelectorFragmentInput
import com.alralia.alralia.modules.sortkindselector.model.SortKind
import com.alralia.alralia.modules.sortkindselector.model.SortKindItem
import java.lang.ref.WeakReference

/**
 * Holding the fragment weakly keeps this presenter from keeping it alive.
 */
class SortKindSelectorPresenter(
    private val fragment: WeakReference<SortKindSelectorFragmentInput>
) : SortKindSelectorPresenterInput {
    override fun close() {
        fragment.get()?.close()
    }

    override fun presentSortKinds(items: List<SortKindItem>) {
        fragment.get()?.displaySortKinds(items)
    }

    override fun presentSortKindResult(kind: SortKind) {
        fragment.get()?.displaySortKindResult(kind)
    }
}
