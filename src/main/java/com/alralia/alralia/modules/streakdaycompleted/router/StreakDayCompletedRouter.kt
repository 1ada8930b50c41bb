/*
 * Opens follow-up screens and finishes the streak-day screen through a weakly held activity, and
 * does nothing once that activity is gone. Share and award each start a new activity with one
 * intent extra carrying their value.
 */
package com.alralia.alralia.modules.streakdaycompleted.router

import android.content.Intent

import com.alralia.alralia.modules.shareimage.activity.ShareImageActivity
import com.alralia.alralia.modules.streakaward.activity.StreakAwardActivity
import com.alralia.alralia.modules.streakdaycompleted.activity.StreakDayCompletedActivity
import com.alralia.alralia.networking.model.streak.StreaksReachedGoal

import java.lang.ref.WeakReference

class StreakDayCompletedRouter(private val activity: WeakReference<StreakDayCompletedActivity?>) : StreakDayCompletedRouterInput {

    override fun openShareStreak(currentStreaksCount: Int) {

        activity.get()?.apply {
            val shareIntent = Intent(this, ShareImageActivity::class.java)
            // The count is sent as text, so the share-image screen must read it as a string extra
            // rather than an int.
            shareIntent.putExtra("STREAK_COUNT_EXTRA", currentStreaksCount.toString())
            startActivity(shareIntent)
        }
    }

    override fun openStreakAward(reachedGoal: StreaksReachedGoal) {
        activity.get()?.apply {
            val streakAwardIntent = Intent(this, StreakAwardActivity::class.java)
            // This putExtra call only compiles because StreaksReachedGoal is Parcelable or
            // Serializable, and the award screen must read it back under the same key.
            streakAwardIntent.putExtra("REACHED_GOAL_EXTRA", reachedGoal)
            startActivity(streakAwardIntent)
        }
    }

    override fun close() {
        activity.get()?.finish()
    }
}
