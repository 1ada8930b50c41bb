package com.alralia.alralia.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alralia.alralia.notifications.ScheduledNotificationHelper

class BootCompletedReceiver : BroadcastReceiver() {

    /**
     * Alarms are cleared on reboot, and this reschedules them. Other actions and a null context
     * are ignored.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (!(intent?.action.equals(Intent.ACTION_BOOT_COMPLETED))) return

        val context = context ?: return

        ScheduledNotificationHelper.scheduleDailyNotifications(context = context)
    }
}
