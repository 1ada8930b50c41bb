/*
 * Entry points of the sort picker: initialize once, then pass the chosen sort kind.
 */
package com.alralia.alralia.modules.sortkindselector.interactor

import com.alralia.alralia.modules.sortkindselector.model.SortKind

interface SortKindSelectorInteractorInput {
    fun initialize()

    fun selectSortKind(kind: SortKind)
}
