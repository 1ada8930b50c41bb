/*
 * Closes the cancel-subscription screen by finishing its activity, which is held weakly, so
 * nothing happens if it has already been collected.
 */
package com.alralia.alralia.modules.cancelsubscription.router

import com.alralia.alralia.modules.cancelsubscription.activity.CancelSubscriptionActivity
import java.lang.ref.WeakReference

class CancelSubscriptionRouter(private val activity: WeakReference<CancelSubscriptionActivity>)
    : CancelSubscriptionRouterInput {
    override fun close() {
        activity.get()?.finish()
    }
}
