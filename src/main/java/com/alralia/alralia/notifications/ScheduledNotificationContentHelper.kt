/*
 * Builds the title and text for scheduled reminder notifications, in the language saved in local
 * storage. Each public getter first wraps the Context in one whose locale is that language, so
 * string resources resolve in the app's chosen language. It then decides from the server's
 * notification info, or from the days since the last activity, whether there is anything to show;
 * null means no notification. Errors from getNotificationInfo are caught and treated as no data.
 * updateLastActivity must be called on activity so that getPracticeNotificationContent can count
 * the elapsed days.
 */
package com.alralia.alralia.notifications

import android.app.AlarmManager
import android.content.Context
import android.content.res.Configuration
import com.alralia.alralia.R
import com.alralia.alralia.extensions.dayBefore
import com.alralia.alralia.extensions.startOfDay
import com.alralia.alralia.extensions.toShortDateString
import com.alralia.alralia.helpers.StringRandomizer
import com.alralia.alralia.modules.myprogress.model.UserStreakState
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.services.localstorage.LocalStorage
import com.alralia.alralia.services.localstorage.LocalStorageInput
import java.util.Date
import java.util.Locale

object ScheduledNotificationContentHelper {

    /**
     * Title and body text ready to be shown as one notification.
     */
    data class NotificationContent(val title: String, val text: String)

    /**
     * Stores midnight of the current day rather than the exact time, so the day count later runs
     * from the start of the day the user was last active.
     */
    fun updateLastActivity(localStorage: LocalStorageInput) {
        localStorage.lastActivityDayMillis = Date().startOfDay.time
    }

    /**
     * Returns a lose-streak warning only when today's entry parses as FUTURE and yesterday's was
     * ACTIVE or a freeze. It returns null if the request fails, if either day is missing from the
     * streak list, or if the condition is not met.
     */
    suspend fun getStreakNotificationContent(context: Context): NotificationContent? {
        val localStorage = LocalStorage.createInstance(context)
        val currentLanguage = localStorage.getCurrentLanguage()
        val localizedContext = getLocalizedContext(context, currentLanguage)

        val notificationInfo = try {
            NetworkApi.service.getNotificationInfo()
        } catch (e: Exception) { null }


        notificationInfo?.let { info ->
            val todayStreak = info.streaks.firstOrNull { it.date == Date().toShortDateString() }
            // Dates are matched by comparing toShortDateString strings, so server dates must use
            // exactly that format to be found.
            val beforeTodayStreak = info.streaks.firstOrNull { it.date == Date().dayBefore.toShortDateString() }

            if (todayStreak != null && beforeTodayStreak != null) {
                val currentState = UserStreakState.parse(todayStreak.state)
                val dayBeforeState = UserStreakState.parse(beforeTodayStreak.state)
                // Example: today FUTURE with yesterday ACTIVE gives the warning. Today FUTURE with
                // yesterday not ACTIVE and not frozen gives null.
                if (currentState == UserStreakState.FUTURE && (dayBeforeState == UserStreakState.ACTIVE || beforeTodayStreak.isFreeze)) {

                    // The title is picked at random from an array, while the subtitle is a single
                    // fixed string.
                    val title = StringRandomizer.getRandom(localizedContext.resources.getStringArray(R.array.notifications_lose_streak_title))
                    val text = localizedContext.getString(R.string.notifications_lose_streak_subtitle)

                    return NotificationContent(title, text)
                }
            }

        }

        return null

    }

    /**
     * Returns a used-freeze message when yesterday's streak entry is marked as a freeze. Title and
     * text are each drawn at random, independently, so any title may pair with any subtitle.
     */
    suspend fun getFreezeNotificationContent(context: Context): NotificationContent? {
        val localStorage = LocalStorage.createInstance(context)
        val currentLanguage = localStorage.getCurrentLanguage()
        val localizedContext = getLocalizedContext(context, currentLanguage)

        val notificationInfo = try {
            NetworkApi.service.getNotificationInfo()
        } catch (e: Exception) { null }

        notificationInfo?.let { info ->
            val dayBeforeStreak = info.streaks.firstOrNull { it.date == Date().dayBefore.toShortDateString() }
            if (dayBeforeStreak != null && dayBeforeStreak.isFreeze) {
                val title = StringRandomizer.getRandom(localizedContext.resources.getStringArray(R.array.notifications_used_freeze_title))
                val text = StringRandomizer.getRandom(localizedContext.resources.getStringArray(R.array.notifications_used_freeze_subtitle))
                return NotificationContent(title, text)
            }
        }

        return null

    }

    /**
     * Picks the daily practice message. Inactivity outside one to three days goes to milestone
     * texts. Otherwise the server's content type chooses a template, and a random fallback is used
     * when the request fails or the template is missing.
     */
    suspend fun getPracticeNotificationContent(context: Context): NotificationContent? {
        val localStorage = LocalStorage.createInstance(context)
        val currentLanguage = localStorage.getCurrentLanguage()
        val localizedContext = getLocalizedContext(context, currentLanguage)

        val dayAfterLastActivity = getDaysCountAfterLastActivity(localStorage.getLastActivityDayMillis())

        // Counts outside one to three go to the milestone lookup, which returns null unless the
        // count is a listed milestone. This includes 0, when the user was active today. Example: 8
        // idle days gives fallback entry 0, and 9 days gives null.
        if (dayAfterLastActivity !in 1..3) {
            return getFallbackNotificationContent8DaysPlus(localizedContext, dayAfterLastActivity)
        }

        val notificationInfo = try {
            NetworkApi.service.getNotificationInfo()
        } catch (e: Exception) { null }

        if (notificationInfo == null) {
            return getFallbackNotificationContent(localizedContext)
        }

        // The else branch returns null straight from the function, skipping the fallback after the
        // elvis. Only known types whose helper returns null fall back to random content.
        // WATCH_VIDEOS and TIPS share the same template.
        return when(notificationInfo.type) {
            "WATCH_VIDEOS" -> getTipsContent(localizedContext, notificationInfo.title, dayAfterLastActivity)
            "PHRASES" -> getPronunciationContent(localizedContext, notificationInfo.title, dayAfterLastActivity)
            "EPISODES" -> getEpisodeContent(localizedContext, notificationInfo.title, dayAfterLastActivity)
            "TIPS" -> getTipsContent(localizedContext, notificationInfo.title, dayAfterLastActivity)
            else -> return null
        } ?: getFallbackNotificationContent(localizedContext)

    }

    private fun getLocalizedContext(context: Context, currentLanguage: String): Context {
        // Copies the configuration so the caller's context is left unchanged; only the returned
        // context uses the stored locale.
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale(currentLanguage))
        return context.createConfigurationContext(config)
    }

    private fun getEpisodeContent(localizedContext: Context, contentText: String, dayAfterLastActivity: Int): NotificationContent? {
        // Days 1 and 3 use entry 1 and day 2 uses entry 0, for both title and text.
        val index = if (dayAfterLastActivity == 1 || dayAfterLastActivity == 3) 1 else 0
        val titles = localizedContext.resources.getStringArray(R.array.notifications_daily_episode_title)
        val texts = localizedContext.resources.getStringArray(R.array.notifications_daily_episode_text)

        val title = titles.getOrNull(index)
        val text = texts.getOrNull(index)

        if (title != null && text != null) {
            // The server's title is substituted into the placeholder of the resource text.
            return NotificationContent(title, text.format(contentText))
        }
        return null
    }

    private fun getPronunciationContent(localizedContext: Context, contentText: String, dayAfterLastActivity: Int): NotificationContent? {
        // Example: day 1 gives title 2 with text 2, day 2 gives title 0 with text 0, and day 3
        // gives title 1 with text 2.
        val titleIndex = if (dayAfterLastActivity == 1) 2 else if (dayAfterLastActivity == 2) 0 else 1
        val textIndex = if (dayAfterLastActivity == 1 || dayAfterLastActivity == 3) 2 else 0
        val titles = localizedContext.resources.getStringArray(R.array.notifications_daily_pronunciation_title)
        val texts = localizedContext.resources.getStringArray(R.array.notifications_daily_pronunciation_text)

        val title = titles.getOrNull(titleIndex)
        val text = texts.getOrNull(textIndex)

        if (title != null && text != null) {
            return NotificationContent(title, text.format(contentText))
        }
        return null
    }

    private fun getTipsContent(localizedContext: Context, contentText: String, dayAfterLastActivity: Int): NotificationContent? {
        // Example: day 1 gives title 0 with text 0, day 2 gives title 1 with text 2, and day 3
        // gives title 2 with text 2.
        val titleIndex = dayAfterLastActivity - 1
        val textIndex = if (dayAfterLastActivity == 1) 0 else 2
        val titles = localizedContext.resources.getStringArray(R.array.notifications_daily_watch_title)
        val texts = localizedContext.resources.getStringArray(R.array.notifications_daily_watch_text)

        val title = titles.getOrNull(titleIndex)
        val text = texts.getOrNull(textIndex)

        if (title != null && text != null) {
            return NotificationContent(title, text.format(contentText))
        }
        return null
    }

    private fun getFallbackNotificationContent(localizedContext: Context): NotificationContent? {
        // A single random index from 0 to 5 inclusive is used for both arrays, so title and text
        // stay paired. If either array is shorter, getOrNull yields null and no content is
        // returned.
        val index = (0..5).random()

        val titles = localizedContext.resources.getStringArray(R.array.notifications_daily_fallback_title)
        val texts = localizedContext.resources.getStringArray(R.array.notifications_daily_fallback_text)

        val title = titles.getOrNull(index)
        val text = texts.getOrNull(index)

        if (title != null && text != null) {
            return NotificationContent(title, text)
        }
        return null
    }

    private fun getFallbackNotificationContent8DaysPlus(localizedContext: Context, dayAfterLastActivity: Int): NotificationContent? {
        // Maps milestone idle-day counts to fallback entries, and days 200, 300 and 400 reuse
        // entries 3 to 5. Direct indexing is used, so an array with fewer than six entries throws
        // for the higher milestones instead of returning null.
        val getTitleByDay = { day: Int ->
            val array = localizedContext.resources.getStringArray(R.array.notifications_daily_fallback_title)
            when (day) {
                8 -> array[0]
                20 -> array[1]
                40 -> array[2]
                60 -> array[3]
                80 -> array[4]
                120 -> array[5]
                200 -> array[3]
                300 -> array[4]
                400 -> array[5]
                else -> null
            }
        }

        val getTextByDay = { day: Int ->
            val array = localizedContext.resources.getStringArray(R.array.notifications_daily_fallback_text)
            when (day) {
                8 -> array[0]
                20 -> array[1]
                40 -> array[2]
                60 -> array[3]
                80 -> array[4]
                120 -> array[5]
                200 -> array[3]
                300 -> array[4]
                400 -> array[5]
                else -> null
            }
        }

        // Both lookups use the same day, so for any listed milestone the title and text come from
        // the same index.
        val title = getTitleByDay(dayAfterLastActivity)
        val text = getTextByDay(dayAfterLastActivity)

        if (title != null && text != null) {
            return NotificationContent(title, text)
        }
        return null
    }

    /**
     * Activity recorded earlier today yields 0, which the practice path routes to the milestone
     * lookup.
     */
    private fun getDaysCountAfterLastActivity(lastActivityDayMillis: Long): Int {
        // Whole elapsed days, truncated by integer division. Example: a last activity at midnight,
        // checked 60 hours later, gives 2.
        return ((Date().time - lastActivityDayMillis) / AlarmManager.INTERVAL_DAY).toInt()
    }

}
