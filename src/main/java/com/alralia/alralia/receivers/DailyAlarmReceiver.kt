package com.alralia.alralia.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alralia.alralia.notifications.ScheduledNotificationContentHelper
import com.alralia.alralia.notifications.ScheduledNotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DailyAlarmReceiver : BroadcastReceiver() {

    /**
     * Builds the content for the alarm's type and posts it. The content helpers return null when
     * there is nothing to remind of, and then nothing is posted. goAsync keeps the receiver alive
     * while the content is fetched.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val alarmType = intent.getIntExtra(ScheduledNotificationHelper.ALARM_TYPE_EXTRA, -1)
        val pendingResult = goAsync()

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val content = when (alarmType) {
                    ScheduledNotificationHelper.ALARM_TYPE_PRACTICE ->
                        ScheduledNotificationContentHelper.getPracticeNotificationContent(context)
                    ScheduledNotificationHelper.ALARM_TYPE_STREAK ->
                        ScheduledNotificationContentHelper.getStreakNotificationContent(context)
                    ScheduledNotificationHelper.ALARM_TYPE_FREEZE ->
                        ScheduledNotificationContentHelper.getFreezeNotificationContent(context)
                    else -> null
                }

                content?.let {
                    ScheduledNotificationHelper.sendNotification(
                        context = context,
                        requestCode = alarmType,
                        title = it.title,
                        text = it.text,
                        channelId = CHANNEL_ID
                    )
                }
            } finally {
                pendingResult.finish()
            }
        }
    }

    companion object {
        // The channel FirstLaunchActivity and SettingsActivity create when notifications are allowed.
        private const val CHANNEL_ID = "lola.lola.local"
    }
}
