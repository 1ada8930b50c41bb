/*
 * Navigates away from the unit-completed screen, either by finishing it or by opening the
 * image-sharing screen. The weak reference turns each call into a no-op after the activity is
 * gone.
 */
package com.alralia.alralia.modules.unitcompleted.router

import android.content.Intent
import com.alralia.alralia.modules.shareimage.activity.ShareImageActivity
import com.alralia.alralia.modules.unitcompleted.activity.UnitCompletedActivity
import java.lang.ref.WeakReference

class UnitCompletedRouter(private val activity: WeakReference<UnitCompletedActivity>) :
    UnitCompletedRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

    override fun openShareAchievement(shareImage: String) {
        activity.get()?.let {
            val shareAchievementIntent =
                Intent(it, ShareImageActivity::class.java).apply {
                    // This is a literal key, so the receiving screen must read the same string.
                    putExtra("IMAGE_URL_EXTRA", shareImage)
                }

            it.startActivity(shareAchievementIntent)
        }
    }
}
