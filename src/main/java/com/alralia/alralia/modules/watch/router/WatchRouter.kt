/*
 * Turns navigation requests from the watch screen into Android screen changes. Most destinations
 * are activities started from the fragment's host activity with an explicit Intent carrying
 * string-keyed extras, so each receiving activity must read those exact keys. The paywall is
 * handed to the host activity through MainActivityInput, and the locked gift hint is shown through
 * the parent fragment manager. The fragment is held weakly, and every method does nothing once it
 * has been collected.
 */
package com.alralia.alralia.modules.watch.router

import android.content.Intent
import com.alralia.alralia.R
import com.alralia.alralia.components.LockedContentHint
import com.alralia.alralia.modules.achievementaward.activity.AchievementAwardActivity
import com.alralia.alralia.modules.favoriteslist.activity.FavoritesListActivity
import com.alralia.alralia.modules.inbox.activity.InboxActivity
import com.alralia.alralia.modules.main.activity.MainActivityInput
import com.alralia.alralia.modules.myprogress.activity.MyProgressActivity
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.recent.activity.RecentActivity
import com.alralia.alralia.modules.streakdaycompleted.activity.StreakDayCompletedActivity
import com.alralia.alralia.modules.tips.activity.TipsActivity
import com.alralia.alralia.modules.tips.model.TipsSource
import com.alralia.alralia.modules.watch.fragment.WatchFragment
import com.alralia.alralia.modules.watchlist.activity.WatchListActivity
import com.alralia.alralia.modules.youtubelist.activity.YoutubeListActivity
import com.alralia.alralia.modules.youtubevideo.activity.YoutubeVideoActivity
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

class WatchRouter(
    private val fragment: WeakReference<WatchFragment>
) : WatchRouterInput {

    /**
     * The host activity must implement MainActivityInput. The nullable cast only tolerates a
     * missing fragment or activity; any other host type throws ClassCastException.
     */
    override fun openPaywall() {
        //Opened via MainActivity
        (fragment.get()?.activity as MainActivityInput?)?.paywallRequestedFromChildFragment(Source.WATCH)
    }

    override fun openWatchVideo(tipId: Int) {
        fragment.get()?.let { fragment ->

            val intent = Intent(fragment.activity, TipsActivity::class.java)
            // These key strings must match what the target activity reads, because a mismatch
            // still compiles but the extra is silently lost.
            intent.putExtra("TIP_ID_EXTRA", tipId)
            intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.WATCH)
            // Two separate source extras are sent: ACTIVITY_SOURCE_EXTRA carries Source.WATCH, and
            // TIPS_SOURCE_EXTRA carries TipsSource.WATCH_VIDEO.
            intent.putExtra("TIPS_SOURCE_EXTRA", TipsSource.WATCH_VIDEO)

            fragment.activity?.startActivity(intent)
        }
    }

    override fun openWatchPack(watchPackId: Int) {
        fragment.get()?.let { fragment ->

            val intent = Intent(fragment.activity, WatchListActivity::class.java)
            // Only the pack id travels with this Intent, and its key lacks the _EXTRA suffix that
            // most other keys here use.
            intent.putExtra("WATCH_PACK_ID", watchPackId)

            fragment.activity?.startActivity(intent)
        }
    }

    override fun openYoutubeVideo(youtubeVideo: YoutubeVideo) {
        fragment.get()?.let { fragment ->

            val intent = Intent(fragment.activity, YoutubeVideoActivity::class.java)
            // Only the id and the cover image are sent, not the whole YoutubeVideo object, unlike
            // the achievement and streak extras below.
            intent.putExtra("VIDEO_ID_EXTRA", youtubeVideo.videoId)
            intent.putExtra("VIDEO_COVER_EXTRA", youtubeVideo.image)

            fragment.activity?.startActivity(intent)
        }
    }

    override fun openYoutubePack() {
        fragment.get()?.let { fragment ->

            val intent = Intent(fragment.activity, YoutubeListActivity::class.java)

            fragment.activity?.startActivity(intent)
        }
    }

    override fun openRecent() {
        fragment.get()?.let { fragment ->

            val intent = Intent(fragment.activity, RecentActivity::class.java)

            fragment.activity?.startActivity(intent)
        }
    }

    override fun openInbox() {
        fragment.get()?.let { fragment ->

            val intent = Intent(fragment.activity, InboxActivity::class.java)

            fragment.activity?.startActivity(intent)
        }
    }

    /**
     * The host activity is resolved before the Intent is built, so a fragment without an activity
     * produces no launch.
     */
    override fun openAchievement(achievement: AchievementItem) {
        fragment.get()?.let { fragment ->
            fragment.activity?.let {
                val intent = Intent(
                    it,
                    AchievementAwardActivity::class.java
                )
                // AchievementItem is passed whole, so it must be Parcelable or Serializable for
                // this putExtra overload to compile.
                intent.putExtra("ACHIEVEMENT_ITEM_EXTRA", achievement)
                // This flag is always true here, so every award opened from this screen is marked
                // as new.
                intent.putExtra("IS_NEW_ACHIEVEMENT_EXTRA", true)
                it.startActivity(intent)
            }
        }
    }

    override fun openLockedGiftContentHint() {
        fragment.get()?.let { fragment ->
            val lockedContentHint = LockedContentHint.newInstance(
                iconResId = R.drawable.ic_gift_content_locked,
                textResId = R.string.screen_watch_modal_grow_your_streak
            )
            // parentFragmentManager throws IllegalStateException if the fragment is not attached
            // to a fragment manager. The tag lets that manager find the shown hint later.
            lockedContentHint.show(
                fragment.parentFragmentManager,
                "LockedContentHint"
            )
        }
    }

    override fun openStreakDayCompleted(streakProgress: StreakProgress) {
        fragment.get()?.let { fragment ->
            fragment.activity?.let {
                val intent = Intent(
                    it,
                    StreakDayCompletedActivity::class.java
                )
                // StreakProgress is passed whole, so it must be Parcelable or Serializable for
                // this putExtra overload.
                intent.putExtra("STREAK_PROGRESS_EXTRA", streakProgress)
                it.startActivity(intent)

            }
        }
    }

    override fun openFavoritesList() {
        fragment.get()?.let { fragment ->
            val intent = Intent(fragment.activity, FavoritesListActivity::class.java)
            // This key is the lowercase "source", unlike the *_SOURCE_EXTRA keys above, so
            // FavoritesListActivity must read it under that exact name.
            intent.putExtra("source", Source.WATCH)
            fragment.activity?.startActivity(intent)
        }
    }

    override fun openProfile() {
        fragment.get()?.let { fragment ->
            val intent = Intent(fragment.activity, MyProgressActivity::class.java)
            fragment.activity?.startActivity(intent)
        }
    }
}
