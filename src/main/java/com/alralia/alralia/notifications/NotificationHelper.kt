package com.alralia.alralia.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import com.alralia.alralia.R
import com.permissionx.guolindev.PermissionX

/**
 * Notification permission, channel and posting. Notifications use the app's icon.
 */
object NotificationHelper {

    /**
     * Asks for the notification permission (PermissionX handles Android versions without a runtime
     * permission by checking whether notifications are enabled). With forwardToSettings, a
     * permanently denied permission offers the system settings; otherwise it just reports false.
     */
    fun requestPermission(
        activity: FragmentActivity,
        forwardToSettings: Boolean,
        onResult: (Boolean) -> Unit
    ) {
        PermissionX.init(activity)
            .permissions(PermissionX.permission.POST_NOTIFICATIONS)
            .onForwardToSettings { scope, deniedList ->
                if (forwardToSettings) {
                    scope.showForwardToSettingsDialog(
                        deniedList,
                        activity.getString(R.string.screen_setting_toggle_notification_label),
                        activity.getString(R.string.common_settings),
                        activity.getString(R.string.common_cancel)
                    )
                }
            }
            .request { allGranted, _, _ ->
                onResult(allGranted)
            }
    }

    /**
     * Channels exist from Android 8 (API O); creating an existing channel again only updates its
     * name.
     */
    fun createNotificationChannel(context: Context, channelId: String, channelName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
    }

    /**
     * Posts a notification that opens pendingIntent when tapped and then goes away. Each call gets
     * its own id, so earlier notifications stay. Nothing is posted while notifications are off.
     */
    fun notify(
        context: Context,
        pendingIntent: PendingIntent,
        notificationTitle: String,
        notificationText: String,
        channelId: String
    ) {
        val notificationManager = NotificationManagerCompat.from(context)
        if (!notificationManager.areNotificationsEnabled()) return

        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(notificationTitle)
            .setContentText(notificationText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notificationText))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        try {
            notificationManager.notify((System.currentTimeMillis() % Int.MAX_VALUE).toInt(), notification)
        } catch (e: SecurityException) {
        }
    }
}
