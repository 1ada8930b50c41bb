/*
 * Handles navigation away from the pronunciation details screen: it either finishes the screen, or
 * opens the tips screen with the video ID and two source markers as intent extras. The activity is
 * held through a weak reference, so both actions do nothing once it has been garbage-collected.
 */
package com.alralia.alralia.modules.pronunciationdetails.router

import android.content.Intent
import com.alralia.alralia.modules.pronunciationdetails.activity.PronunciationDetailsActivity
import com.alralia.alralia.modules.tips.activity.TipsActivity
import com.alralia.alralia.modules.tips.model.TipsSource
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

class PronunciationDetailsRouter(private val activity: WeakReference<PronunciationDetailsActivity>) : PronunciationDetailsRouterInput {
    override fun close() {
        activity.get()?.finish()
    }

    override fun openSymbolWatchVideo(watchVideoId: Int) {
        // When get() returns null, no intent is built and nothing is started.
        activity.get()?.let {
            val intent = Intent(it, TipsActivity::class.java).apply {
                putExtra("TIP_ID_EXTRA", watchVideoId)
                putExtra("ACTIVITY_SOURCE_EXTRA", Source.PRONUNCIATION_DETAILS)
                putExtra("TIPS_SOURCE_EXTRA", TipsSource.WATCH_VIDEO)
            }
            it.startActivity(intent)
        }

    }
}
