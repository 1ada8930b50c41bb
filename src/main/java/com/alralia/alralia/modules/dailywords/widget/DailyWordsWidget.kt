/*
 * Shows a home-screen widget with one word, its translation or description, a streak count and
 * three buttons, all read from local storage when drawn. Adding the first widget schedules a
 * unique periodic job with DailyWordsWidgetUpdateWorker, and removing the last one cancels it.
 * Tapping skip sends a broadcast back to this provider. On an IO coroutine it then sends the
 * current word id, fetches new widget data into storage and triggers a redraw. Storage has to be
 * written before redrawWidgets runs, because rendering never reads from the network.
 */
package com.alralia.alralia.modules.dailywords.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.alralia.alralia.R
import com.alralia.alralia.modules.main.activity.MainActivity
import com.alralia.alralia.modules.wordstolearn.networking.WordsToLearnNetworking
import com.alralia.alralia.modules.wordstolearn.networking.WordsToLearnNetworkingInput
import com.alralia.alralia.networking.NetworkApi
import com.alralia.alralia.networking.model.words.WordSelectionAnswer
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalytics
import com.alralia.alralia.services.localstorage.LocalStorage
import com.alralia.alralia.services.localstorage.LocalStorageInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

class DailyWordsWidget : AppWidgetProvider() {
    override fun onEnabled(context: Context) {
        super.onEnabled(context)

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresBatteryNotLow(true)
            .build()

        // Fifteen minutes is the shortest period WorkManager accepts for periodic work, and the
        // job waits until the network is connected and the battery is not low.
        val updateWork = PeriodicWorkRequestBuilder<DailyWordsWidgetUpdateWorker>(15, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .build()

        // onDisabled uses this same unique name, so both strings must stay equal.
        // CANCEL_AND_REENQUEUE replaces any schedule that already exists, so enabling again
        // restarts the timing.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "DailyWordsWidgetUpdateWork",
            ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
            updateWork
        )
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        // The system calls onDisabled only when the last instance of this widget is removed.
        WorkManager.getInstance(context).cancelUniqueWork("DailyWordsWidgetUpdateWork")
    }

    /**
     * Draws only from the values already stored; no network call happens here.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        setWidgetsData(context, appWidgetManager, appWidgetIds)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // super.onReceive routes the standard widget broadcasts, including the update sent by
        // redrawWidgets, to onUpdate and the other callbacks. Only the custom skip action is
        // handled here, and a null context or any other action is ignored.
        super.onReceive(context, intent)
        if (context != null && intent?.action == ACTION_SKIP_WORD) {
            skipWordAndUpdateAllWidgets(context)
        }
    }

    private fun setWidgetsData(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val localStorage = getLocalStorage(context)
        // Non-English users see the translation, English users the description
        val needTranslation = localStorage.getCurrentLanguage() != "en"
        appWidgetIds.forEach { widgetId ->
            val views = RemoteViews(context.packageName, R.layout.daily_words_widget)
            val skipWordIntent = getSkipWordIntent(context)
            views.setOnClickPendingIntent(R.id.skipButton, skipWordIntent)
            // The journey and words-to-learn intents differ only in their extras, which
            // PendingIntent matching ignores. Their separate request codes keep them from
            // collapsing into one PendingIntent, where FLAG_UPDATE_CURRENT would overwrite the
            // extra.
            val openJourneyTabIntent = getMainActivityIntentWithExtra(context, "OPEN_JOURNEY_TAB_EXTRA", REQUEST_CODE_JOURNEY_TAB)
            views.setOnClickPendingIntent(R.id.streakButton, openJourneyTabIntent)
            val openWordsToLearnIntent = getMainActivityIntentWithExtra(context, "OPEN_WORDS_TO_LEARN_EXTRA", REQUEST_CODE_WORDS_TO_LEARN)
            views.setOnClickPendingIntent(R.id.practiceButton, openWordsToLearnIntent)
            views.setTextViewText(R.id.wordTextView, localStorage.getDailyWordsWidgetWordText())
            views.setTextViewText(
                R.id.translationTextView,
                if (needTranslation) {
                    localStorage.getDailyWordsWidgetWordTranslation()
                } else {
                    localStorage.getDailyWordsWidgetWordDescription()
                }
            )

            // The colored flame and label color mark a streak already counted today. Otherwise the
            // gray flame and its color are used.
            val streakActivated = localStorage.getDailyWordsWidgetTodayStreakActivated()
            if (streakActivated) {
                views.setImageViewResource(R.id.streakButtonIcon, R.drawable.ic_flame_40)
                views.setTextColor(R.id.streakButtonText, context.getColor(R.color.text_label01))
            } else {
                views.setImageViewResource(R.id.streakButtonIcon, R.drawable.ic_flame_gray_40)
                views.setTextColor(R.id.streakButtonText, context.getColor(R.color.interface_int04))
            }
            views.setTextViewText(R.id.streakButtonText, localStorage.getDailyWordsWidgetStreaksCount().toString())
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }

    private fun getSkipWordIntent(context: Context): PendingIntent {
        // The intent names this provider explicitly, so the skip broadcast comes back only to this
        // class's onReceive.
        val intent = Intent(context, DailyWordsWidget::class.java)
        intent.action = ACTION_SKIP_WORD
        return PendingIntent.getBroadcast(
            context, REQUEST_CODE_SKIP, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun getMainActivityIntentWithExtra(context: Context, extraName: String, requestCode: Int): PendingIntent {
        val mainActivityIntent = Intent(context, MainActivity::class.java).apply {
            putExtra(extraName, true)
            // If MainActivity is already in the task, CLEAR_TOP removes the activities above it
            // instead of stacking a new copy.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        return PendingIntent.getActivity(context, requestCode, mainActivityIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun skipWordAndUpdateAllWidgets(context: Context) {
        // onReceive returns right away while this coroutine does the network and storage work on
        // the IO dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            val localStorage = getLocalStorage(context)
            val networking = getNetworking()
            // The word id is read before updateWidgetsData overwrites it, so the word sent is the
            // one shown when skip was tapped.
            val wordSelectionAnswerData = WordSelectionAnswer(localStorage.getDailyWordsWidgetWordId(), true)
            networking.saveSelectedWords(listOf(wordSelectionAnswerData), false)
            // The order matters. If the redraw came before this fetch, it would show the old word
            // again.
            updateWidgetsData(localStorage)
            // The update broadcast is sent from the main dispatcher after the storage writes have
            // finished.
            withContext(Dispatchers.Main) {
                redrawWidgets(context)
            }
            // The skip event is logged only after the fetch and the redraw broadcast.
            MixpanelAnalytics.createInstance(context).WIDGET_WORD_SKIP()
        }
    }

    companion object {
        private const val ACTION_SKIP_WORD = "com.alralia.alralia.modules.dailywords.widget.action.SKIP_WORD"
        private const val REQUEST_CODE_SKIP = 0
        private const val REQUEST_CODE_JOURNEY_TAB = 1
        private const val REQUEST_CODE_WORDS_TO_LEARN = 2

        /**
         * Each call builds a new networking object on the shared NetworkApi.service.
         */
        internal fun getNetworking(): WordsToLearnNetworkingInput = WordsToLearnNetworking(NetworkApi.service)
        internal fun getLocalStorage(context: Context): LocalStorageInput = LocalStorage.createInstance(context)

        /**
         * Returns true only when no instance is placed and the launcher supports pinning; with one
         * widget already placed it returns false.
         */
        fun canShowWidgetPicker(context: Context): Boolean {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetProvider = ComponentName(context, DailyWordsWidget::class.java)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(appWidgetProvider)
            return appWidgetIds.isEmpty() && appWidgetManager.isRequestPinAppWidgetSupported
        }

        /**
         * ignoreWidgetAdded skips the "no widget yet" check, but pinning support is still
         * required. Without it the call does nothing and gives no feedback.
         */
        fun showWidgetPicker(context: Context, ignoreWidgetAdded: Boolean = false) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetProvider = ComponentName(context, DailyWordsWidget::class.java)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(appWidgetProvider)
            if (appWidgetIds.isEmpty() || ignoreWidgetAdded) {
                if (appWidgetManager.isRequestPinAppWidgetSupported) {
                    // With null extras and a null callback, the app is not told whether the user
                    // accepted the pin request.
                    appWidgetManager.requestPinAppWidget(appWidgetProvider, null, null)
                }
            }
        }

        /**
         * Redraws by broadcasting ACTION_APPWIDGET_UPDATE with every current widget id to this
         * provider, which reaches onUpdate through super.onReceive. If no widget is placed, the
         * array is empty.
         */
        fun redrawWidgets(context: Context) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetProvider = ComponentName(context, DailyWordsWidget::class.java)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(appWidgetProvider)
            val updateIntent = Intent(context, DailyWordsWidget::class.java)
            updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
            context.sendBroadcast(updateIntent)
        }

        /**
         * A null response leaves all stored values unchanged, so the widgets keep showing the
         * previous word and streak.
         */
        suspend fun updateWidgetsData(localStorage: LocalStorageInput) {
            val dailyWordsWidgetLoadResponse = getNetworking().getDailyWordsWidgetData()
            if (dailyWordsWidgetLoadResponse != null) {
                localStorage.setDailyWordsWidgetWordId(dailyWordsWidgetLoadResponse.word.id)
                localStorage.setDailyWordsWidgetWordText(dailyWordsWidgetLoadResponse.word.word)
                localStorage.setDailyWordsWidgetWordTranslation(dailyWordsWidgetLoadResponse.word.translation)
                // Description lines are joined with newlines, so ["a", "b"] becomes "a\nb", and a
                // null list is stored as an empty string.
                localStorage.setDailyWordsWidgetWordDescription(dailyWordsWidgetLoadResponse.word.description?.joinToString("\n") ?: "")
                localStorage.setDailyWordsWidgetStreaksCount(dailyWordsWidgetLoadResponse.streaksCount)
                localStorage.setDailyWordsWidgetTodayStreakActivated(dailyWordsWidgetLoadResponse.todayStreakActivated)
            }
        }
    }
}
