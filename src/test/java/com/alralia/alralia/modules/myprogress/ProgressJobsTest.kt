/*
 * Covers the progress screen and the screens it leads to: streak day, achievement award,
 * achievement list, streak award and the app icon selector. practised resets ApiServer, signs in
 * and posts activity time once per day while moving the server clock back day by day, so the
 * server sees a streak of the requested length; openProgress then waits for the loader to hide.
 * Intents started by an activity are read from its Robolectric shadow, and open builds the target
 * by hand after checking its class. Each test walks the chain one screen at a time this way.
 */
package com.alralia.alralia.modules.myprogress

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.AppTest
import com.alralia.alralia.R
import com.alralia.alralia.modules.achievementaward.activity.AchievementAwardActivity
import com.alralia.alralia.modules.appiconselector.fragment.AppIconSelectorFragment
import com.alralia.alralia.modules.myprogress.activity.MyProgressActivity
import com.alralia.alralia.modules.myprogresslist.activity.MyProgressListActivity
import com.alralia.alralia.modules.settings.activity.SettingsActivity
import com.alralia.alralia.modules.favoriteslist.activity.FavoritesListActivity
import com.alralia.alralia.modules.streakaward.activity.StreakAwardActivity
import com.alralia.alralia.modules.streakdaycompleted.activity.StreakDayCompletedActivity
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.activitytime.ActivityTimeResponseData
import com.alralia.standins.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Clock
import java.time.Duration

class ProgressJobsTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication() as com.alralia.alralia.Application

    /** A fresh user who practised [seconds] a day over the last [days] days (today included). */
    private fun practised(days: Int, seconds: Int) = runBlocking {
        // Reset before signing in, so the user's history is only what this loop posts.
        ApiServer.reset()
        signIn()
        // For days = 3, ago runs 2, 1, 0: the server clock is set two days back, then one, then to
        // now, with one post at each, oldest first.
        for (ago in days - 1 downTo 0) {
            ApiServer.setClock(Clock.offset(Clock.systemUTC(), Duration.ofDays(-ago.toLong())))
            NetworkApi.service.increaseActivityTime(ActivityTimeResponseData(seconds))
        }
        // The clock is back on real time before any screen loads.
        ApiServer.setClock(Clock.systemUTC())
        // The session start is stored as the current time in whole seconds since the epoch.
        app.localStorage.userSessionStartTime = System.currentTimeMillis() / 1000L
    }

    private fun openProgress(): MyProgressActivity {
        val screen = Robolectric.buildActivity(MyProgressActivity::class.java, Intent()).setup().get()
        waitUntil { screen.findViewById<View>(R.id.loader).visibility == View.GONE }
        return screen
    }

    /**
     * Fails before building if the intent targets another class; the activity goes through setup
     * and is returned.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun next(activity: Activity): Intent {
        // peek leaves the intent queued; once one exists it is popped and returned.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** The screens [activity] started (at least [count]), first to last. */
    private fun started(activity: Activity, count: Int): List<Intent> {
        val all = mutableListOf<Intent>()
        waitUntil {
            // Each pass pops until the queue is empty, putting each intent at the front; all keeps
            // what earlier passes collected, so the wait ends once count intents have been seen in
            // total.
            while (true) all.add(0, shadowOf(activity).nextStartedActivity ?: break)
            all.size >= count
        }
        return all
    }

    /**
     * Returns the first intent whose target class matches, and throws if none does.
     */
    private fun List<Intent>.of(type: Class<*>) = first { it.component?.className == type.name }

    @Test
    fun progressShowsStreakTimeAndAchievementsAndOpensEachScreen() {
        // 660 seconds on one day make a one-day streak and 11 minutes of activity.
        practised(days = 1, seconds = 660)
        val screen = openProgress()
        // today's streak day and the Lord of Time level reached are announced
        val announced = started(screen, 2)
        // announced[0] is the first screen started, the streak day, ahead of the achievement
        // award.
        assertEquals(StreakDayCompletedActivity::class.java.name, announced[0].component!!.className)
        val award = announced.of(AchievementAwardActivity::class.java)
        assertTrue(award.getBooleanExtra("IS_NEW_ACHIEVEMENT_EXTRA", false))

        assertEquals("1", screen.findViewById<TextView>(R.id.daysOnStreak).text)
        assertEquals("0", screen.findViewById<TextView>(R.id.favoritesCountTextView).text)
        // 660 s are 11 minutes: the next Lord of Time level reads current/target.
        assertEquals("11", screen.findViewById<View>(R.id.activityTime).findViewById<TextView>(R.id.label).text)
        val lordOfTime = screen.findViewById<RecyclerView>(R.id.lordOfTimeRecyclerView)
        // Three Lord of Time levels; the row at 1 shows the next level as 11 of 60 minutes.
        assertEquals(3, lordOfTime.adapter!!.itemCount)
        assertEquals(listOf("11", "60"), listOf(R.id.achievementCurrent, R.id.achievementTotal).map { lordOfTime.itemAt(1).findViewById<TextView>(it).text.toString() })
        // The achievement headers' descriptions are plain text, none left empty.
        for (id in listOf(R.id.lordOfTimeContainer, R.id.pronunciationGuruContainer, R.id.speakingMasterContainer, R.id.streakPowerContainer))
            // The text itself is the assertion message, so a failure shows which description was
            // wrong.
            screen.findViewById<View>(id).findViewById<TextView>(R.id.descriptionTextView).text.toString().let { assertTrue(it, it.isNotBlank() && "%" !in it) }
        // a one-day streak has no icon to choose
        assertEquals(View.GONE, screen.findViewById<View>(R.id.chooseIconButton).visibility)

        screen.findViewById<View>(R.id.shareStreakButton).performClick()
        // Sharing starts a screen with the streak count as the string 1.
        assertEquals("1", next(screen).getStringExtra("STREAK_COUNT_EXTRA"))
        screen.findViewById<View>(R.id.settingsButton).performClick()
        assertEquals(SettingsActivity::class.java.name, next(screen).component!!.className)
        screen.findViewById<View>(R.id.favoritesButton).performClick()
        assertEquals(FavoritesListActivity::class.java.name, next(screen).component!!.className)
        screen.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun lockedAchievementOpensNothingAndTheListOpensACompletedOne() {
        practised(days = 1, seconds = 660)
        val screen = openProgress()
        // The two announcement screens are popped so the clicks below see only their own starts.
        next(screen); next(screen)
        val lordOfTime = screen.findViewById<RecyclerView>(R.id.lordOfTimeRecyclerView)
        // Row 1 is the level not yet reached: after idling, nothing has been started.
        lordOfTime.itemAt(1).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(screen).nextStartedActivity)
        // Row 0, the reached level, opens its award with IS_NEW_ACHIEVEMENT_EXTRA false; the
        // default true makes a missing extra fail.
        lordOfTime.itemAt(0).performClick()
        assertEquals(false, next(screen).getBooleanExtra("IS_NEW_ACHIEVEMENT_EXTRA", true))

        // The header opens the list screen with four rows; the row at 1 opens an award that shows
        // the earned text.
        screen.findViewById<View>(R.id.lordOfTimeContainer).findViewById<View>(R.id.headerContainer).performClick()
        val list = open(MyProgressListActivity::class.java, next(screen))
        val items = list.findViewById<RecyclerView>(R.id.awardsRecyclerView)
        waitUntil { (items.adapter?.itemCount ?: 0) == 4 }
        items.itemAt(1).performClick()
        val award = open(AchievementAwardActivity::class.java, next(list))
        assertEquals(View.VISIBLE, award.findViewById<View>(R.id.awardEarnedText).visibility)
        // An empty list has nothing to show: the screen closes.
        val empty = Intent(list, MyProgressListActivity::class.java).putExtra(MyProgressListActivity.ACHIEVEMENTS_LIST_EXTRA, arrayOf<android.os.Parcelable>())
        assertTrue(Robolectric.buildActivity(MyProgressListActivity::class.java, empty).setup().get().isFinishing)
    }

    @Test
    fun newAchievementAwardShowsItsLevelAndSharesItsImage() {
        practised(days = 1, seconds = 660)
        val screen = openProgress()
        // The award started by the progress screen is the new one: congratulations text shown,
        // earned text hidden, and level 1.
        val award = open(AchievementAwardActivity::class.java, started(screen, 2).of(AchievementAwardActivity::class.java))
        assertEquals(award.getString(R.string.episode_reward_congratulation_title), award.findViewById<TextView>(R.id.congratulationsText).text)
        assertEquals(View.VISIBLE, award.findViewById<View>(R.id.congratulationsText).visibility)
        assertEquals(View.GONE, award.findViewById<View>(R.id.awardEarnedText).visibility)
        assertNotNull(award.findViewById<ImageView>(R.id.starImage).drawable)
        assertEquals(award.getString(R.string.achievements_level, 1), award.findViewById<TextView>(R.id.achievementLevelText).text)
        award.findViewById<View>(R.id.shareButton).performClick()
        val share = next(award)
        // The share intent's IMAGE_URL_EXTRA ends with the level-1 lord_of_time share image name.
        assertTrue(share.getStringExtra("IMAGE_URL_EXTRA")!!.endsWith("achievement-lord_of_time-share-1.png"))
        award.findViewById<View>(R.id.noThanksTextView).performClick()
        assertTrue(award.isFinishing)
        // Without an item nothing is shown and sharing does nothing.
        val bare = Robolectric.buildActivity(AchievementAwardActivity::class.java, Intent()).setup().get()
        bare.findViewById<View>(R.id.shareButton).performClick()
        assertEquals(null, shadowOf(bare).nextStartedActivity)
    }

    @Test
    fun weekStreakDayLeadsToTheFreezeAwardAndShares() {
        // Seven days of 30 seconds make a seven-day streak; the progress screen starts at least
        // three screens, the streak day among them.
        practised(days = 7, seconds = 30)
        val screen = openProgress()
        val day = open(StreakDayCompletedActivity::class.java, started(screen, 3).of(StreakDayCompletedActivity::class.java))
        assertEquals("7", day.findViewById<TextView>(R.id.daysOnStreak).text)
        day.findViewById<View>(R.id.shareStreakButton).performClick()
        assertEquals("7", next(day).getStringExtra("STREAK_COUNT_EXTRA"))
        // Continue finishes the streak day and starts StreakAwardActivity, which shows day 7 and a
        // continue button.
        day.findViewById<View>(R.id.continueButton).performClick()
        assertTrue(day.isFinishing)
        val award = open(StreakAwardActivity::class.java, next(day))
        assertEquals("7", award.findViewById<TextView>(R.id.streakDayText).text)
        assertEquals(award.getString(R.string.common_continue), award.findViewById<Button>(R.id.continueButton).text)
        award.findViewById<View>(R.id.continueButton).performClick()
        assertTrue(award.isFinishing)
        // No goal reached: the award screen has nothing to show and closes.
        assertTrue(Robolectric.buildActivity(StreakAwardActivity::class.java, Intent()).setup().get().isFinishing)
    }

    @Test
    fun twoWeekStreakAwardPicturesTheIconItUnlocksWhichCanBeChosenAndApplied() {
        // Fourteen days of 30 seconds reach the two-week award, which pictures icon_lola_1, and
        // make the choose-icon button visible.
        practised(days = 14, seconds = 30)
        val screen = openProgress()
        val day = open(StreakDayCompletedActivity::class.java, started(screen, 3).of(StreakDayCompletedActivity::class.java))
        day.findViewById<View>(R.id.continueButton).performClick()
        val award = open(StreakAwardActivity::class.java, next(day))
        // createdFromResId tells which drawable resource the image was set from.
        assertEquals(R.drawable.icon_lola_1, shadowOf(award.findViewById<ImageView>(R.id.giftImageView).drawable).createdFromResId)

        val choose = screen.findViewById<View>(R.id.chooseIconButton)
        assertEquals(View.VISIBLE, choose.visibility)
        choose.performClick()
        // Idling commits the selector fragment's transaction so it can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val selector = screen.supportFragmentManager.findFragmentByTag(AppIconSelectorFragment.TAG) as AppIconSelectorFragment
        val icons = selector.requireView().findViewById<RecyclerView>(R.id.iconsRecyclerView)
        // Three icons are offered; the one at position 2 is picked and applied.
        waitUntil { (icons.adapter?.itemCount ?: 0) == 3 }
        icons.itemAt(2).performClick()
        selector.requireView().findViewById<View>(R.id.applyIconButton).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Picking position 2 stores icon id 1 and enables the MainActivityIcon1 alias in the
        // package manager.
        assertEquals(1, app.localStorage.currentIconId)
        val pm = screen.packageManager
        val alias = android.content.ComponentName(screen, "com.alralia.alralia.modules.main.activity.MainActivityIcon1")
        assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias))
    }
}
