/*
 * Calls the fragment accepts: close, show the sort-kind list, and publish the selected kind.
 */
package com.alralia.alralia.modules.sortkindselector.fragment

import com.alralia.alralia.modules.sortkindselector.model.SortKind
import com.alralia.alralia.modules.sortkindselector.model.SortKindItem

interface SortKindSelectorFragmentInput {

    fun close()

    fun displaySortKinds(items: List<SortKindItem>)

    fun displaySortKindResult(kind: SortKind)

}
