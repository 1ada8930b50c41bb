/*
 * Closes the grammar-details screen by finishing the weakly held activity, and does nothing if it
 * is gone.
 */
package com.alralia.alralia.modules.grammardetails.router

import com.alralia.alralia.modules.grammardetails.activity.GrammarDetailsActivity
import java.lang.ref.WeakReference

class GrammarDetailsRouter(
    private val activity: WeakReference<GrammarDetailsActivity>
) : GrammarDetailsRouterInput {

    override fun close() {
        activity.get()?.finish()
    }
}
