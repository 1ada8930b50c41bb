/*
 * Closes the picker by dismissing the fragment, and does nothing if the weakly held fragment is
 * gone.
 */
package com.alralia.alralia.modules.sortkindselector.router

import com.alralia.alralia.modules.sortkindselector.fragment.SortKindSelectorFragment
import java.lang.ref.WeakReference

class SortKindSelectorRouter(
    private val fragment: WeakReference<SortKindSelectorFragment>
) : SortKindSelectorRouterInput {
    override fun close() {
        fragment.get()?.dismiss()
    }
}
