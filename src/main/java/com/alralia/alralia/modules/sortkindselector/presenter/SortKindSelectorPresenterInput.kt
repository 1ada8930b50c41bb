/*
 * Output of the interactor: show the item list, hand back a chosen kind, close the picker.
 */
package com.alralia.alralia.modules.sortkindselector.presenter

import com.alralia.alralia.modules.sortkindselector.model.SortKind
import com.alralia.alralia.modules.sortkindselector.model.SortKindItem

interface SortKindSelectorPresenterInput {
    fun close()

    fun presentSortKinds(items: List<SortKindItem>)

    fun presentSortKindResult(kind: SortKind)
}
