/*
 * Ends the screen by finishing the weakly held activity, and does nothing if that activity has
 * already been collected.
 */
package com.alralia.alralia.modules.faqitem.router

import com.alralia.alralia.modules.faqitem.activity.FaqItemActivity
import java.lang.ref.WeakReference

class FaqItemRouter(
        private val activity: WeakReference<FaqItemActivity>) : FaqItemRouterInput {

    override fun close() {
        activity.get()?.finish()
    }
}
