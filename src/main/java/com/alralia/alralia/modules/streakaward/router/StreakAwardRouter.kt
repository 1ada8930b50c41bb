/*
 * Handles navigation for the streak award screen. close finishes the activity, and openUpdateModal
 * shows an UpdateNeededModal on its support fragment manager. Both do nothing once the weakly held
 * activity is gone.
 */
package com.alralia.alralia.modules.streakaward.router

import com.alralia.alralia.components.UpdateNeededModal
import com.alralia.alralia.modules.streakaward.activity.StreakAwardActivity

import java.lang.ref.WeakReference

/** An implementation of StreakAward Router Input */
class StreakAwardRouter(
    private val activity: WeakReference<StreakAwardActivity>
) : StreakAwardRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

    override fun openUpdateModal() {
        activity.get()?.let {
            UpdateNeededModal.newInstance().show(it.supportFragmentManager, "UpdateNeededModal")
        }
    }
}
