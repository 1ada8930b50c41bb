/*
 * Handles inbox navigation through a weakly held activity. Closing finishes the activity, and
 * opening a tip starts the tips screen with the tip id and inbox source markers as extras.
 */
package com.alralia.alralia.modules.inbox.router

import android.content.Intent

import com.alralia.alralia.modules.inbox.activity.InboxActivity
import com.alralia.alralia.modules.tips.activity.TipsActivity
import com.alralia.alralia.modules.tips.model.TipsSource
import com.alralia.alralia.services.analytics.mixpanel.model.Source

import java.lang.ref.WeakReference

class InboxRouter(private val activity: WeakReference<InboxActivity>) : InboxRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

    override fun openTipsActivity(tipId: Int) {
        val intent = Intent(activity.get(), TipsActivity::class.java)
        intent.putExtra("TIP_ID_EXTRA", tipId)
        // The Source and TipsSource values travel as serializable extras, and the receiving screen
        // reads them by these string keys.
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.INBOX)
        intent.putExtra("TIPS_SOURCE_EXTRA", TipsSource.INBOX_VIDEO)
        activity.get()?.startActivity(intent)
    }
}
