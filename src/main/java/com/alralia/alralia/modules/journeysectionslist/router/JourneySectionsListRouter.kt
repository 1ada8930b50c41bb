/*
 * Handles navigation for the sections screen through a weak reference to the activity. Closing
 * finishes the activity, and the locked-content hint is shown through its fragment manager.
 */
package com.alralia.alralia.modules.journeysectionslist.router

import com.alralia.alralia.R
import com.alralia.alralia.components.LockedContentHint
import com.alralia.alralia.modules.journeysectionslist.activity.JourneySectionsListActivity
import java.lang.ref.WeakReference

class JourneySectionsListRouter(private val activity: WeakReference<JourneySectionsListActivity>) : JourneySectionsListRouterInput {
    override fun close() {
        activity.get()?.finish()
    }

    override fun openFutureContentHint() {
        val fragmentManager = activity.get()?.supportFragmentManager
        // The hint is skipped when the activity is gone, since there is no fragment manager to
        // attach it to.
        if (fragmentManager != null) {
            LockedContentHint.newInstance(R.drawable.ic_journey_locked_content, R.string.screen_journey_locked_content_hint_text)
                .show(fragmentManager, "LockedContentHint")
        }
    }
}
