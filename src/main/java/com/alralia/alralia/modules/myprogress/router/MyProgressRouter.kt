/*
 * Turns navigation requests from the progress screen into screen launches: each method builds an
 * Intent for a target activity, attaches the extras that screen expects, and starts it from the
 * held activity, while the icon picker is shown as a fragment instead. The activity is held
 * through a WeakReference, so every call first resolves it and does nothing once it has been
 * collected. Extra keys are mostly string literals, but the achievements list key comes from
 * MyProgressListActivity, so the sender and the reader share one constant.
 */
package com.alralia.alralia.modules.myprogress.router

import android.content.Intent
import android.os.Parcelable
import com.alralia.alralia.modules.achievementaward.activity.AchievementAwardActivity
import com.alralia.alralia.modules.appiconselector.fragment.AppIconSelectorFragment
import com.alralia.alralia.modules.episodes.activity.EpisodesActivity
import com.alralia.alralia.modules.favoriteslist.activity.FavoritesListActivity
import com.alralia.alralia.modules.myprogress.activity.MyProgressActivity
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.myprogresslist.activity.MyProgressListActivity
import com.alralia.alralia.modules.settings.activity.SettingsActivity
import com.alralia.alralia.modules.settings.model.SettingsMenuType
import com.alralia.alralia.modules.shareimage.activity.ShareImageActivity
import com.alralia.alralia.modules.streakdaycompleted.activity.StreakDayCompletedActivity
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

class MyProgressRouter(private val activity: WeakReference<MyProgressActivity>) : MyProgressRouterInput {
    override fun openFavoritesList() {
        activity.get()?.let {
            val intent = Intent(it, FavoritesListActivity::class.java)
            // The key "source" is a plain literal, so renaming it here means changing the
            // receiving screen's lookup as well.
            intent.putExtra("source", Source.PROFILE)
            it.startActivity(intent)
        }
    }

    override fun close() {
        // Finishes the held activity itself; if the reference is already cleared, nothing happens.
        activity.get()?.finish()
    }

    override fun openSettings() {
        activity.get()?.let {
            val settingsIntent = Intent(it, SettingsActivity::class.java)
            settingsIntent.putExtra("MENU_TYPE_EXTRA", SettingsMenuType.LOLA_SPEAK)
            it.startActivity(settingsIntent)
        }
    }

    override fun openCourse(id: Int) {
        activity.get()?.let {
            val intent = Intent(it, EpisodesActivity::class.java)
            intent.putExtra("COURSE_ID_EXTRA", id)
            it.startActivity(intent)
        }
    }

    override fun openAchievementsList(achievementsList: List<Parcelable>) {
        activity.get()?.let {
            val targetIntent = Intent(it, MyProgressListActivity::class.java)
            // Intent extras take a Parcelable array rather than a List, so the list is copied into
            // an array; MyProgressListConfigurator reads it back with getParcelableArrayExtra
            // under the same constant.
            targetIntent.putExtra(
                MyProgressListActivity.ACHIEVEMENTS_LIST_EXTRA,
                achievementsList.toTypedArray()
            )
            it.startActivity(targetIntent)
        }
    }

    override fun openAchievement(item: AchievementItem, isNew: Boolean) {
        activity.get()?.let {
            val targetIntent = Intent(it, AchievementAwardActivity::class.java)
            targetIntent.putExtra("ACHIEVEMENT_ITEM_EXTRA", item)
            targetIntent.putExtra("IS_NEW_ACHIEVEMENT_EXTRA", isNew)
            it.startActivity(targetIntent)
        }
    }

    override fun openStreakDayCompleted(streakProgress: StreakProgress) {
        activity.get()?.let {
            val targetIntent = Intent(it, StreakDayCompletedActivity::class.java)
            targetIntent.putExtra("STREAK_PROGRESS_EXTRA", streakProgress)
            it.startActivity(targetIntent)
        }
    }

    override fun openShareStreak(streakCount: Int) {
        activity.get()?.let {
            val targetIntent = Intent(it, ShareImageActivity::class.java)
            // The count travels as a String, so 7 becomes "7", and the receiver has to read a
            // string extra rather than an int.
            targetIntent.putExtra("STREAK_COUNT_EXTRA", streakCount.toString())
            it.startActivity(targetIntent)
        }
    }

    override fun openIconChangeModal(lastAvailableIconNumber: Int) {
        activity.get()?.let {
            val modal = AppIconSelectorFragment.newInstance(lastAvailableIconNumber)
            // Shown as a fragment on the held activity's supportFragmentManager rather than
            // started as an activity; the tag names the fragment within that manager.
            modal.show(it.supportFragmentManager, "AppIconSelectorFragment")
        }
    }
}
