/*
 * Declares the settings server calls: account deletion and saving the notification preference.
 */
package com.alralia.alralia.modules.settings.networking

interface SettingsNetworkingInput {
    suspend fun deleteAccount()
    suspend fun saveNotifications(enabled: Boolean, time: String?)
}
