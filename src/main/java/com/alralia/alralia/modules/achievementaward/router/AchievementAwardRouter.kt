/*
 * Performs the award screen's navigation through a weak reference to its activity, either
 * finishing it or starting ShareImageActivity with the share image under the IMAGE_URL_EXTRA key.
 * Both calls do nothing once the activity is gone.
 */
package com.alralia.alralia.modules.achievementaward.router

import android.content.Intent

import com.alralia.alralia.modules.achievementaward.activity.AchievementAwardActivity
import com.alralia.alralia.modules.shareimage.activity.ShareImageActivity

import java.lang.ref.WeakReference

class AchievementAwardRouter(private val activity: WeakReference<AchievementAwardActivity>,): AchievementAwardRouterInput {
    override fun close() {
        activity.get()?.finish()
    }

    override fun openShareAchievement(shareImage: String) {
        activity.get()?.let {
            val intent = Intent(it, ShareImageActivity::class.java)
            // The receiving activity must read this same key to get the image.
            intent.putExtra("IMAGE_URL_EXTRA", shareImage)
            it.startActivity(intent)
        }
    }
}
