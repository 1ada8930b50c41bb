package com.alralia.alralia.modules.settings.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.firstlaunch.NotificationRequest

/**
 * Failures of saveNotifications are caught here, so callers never see an error from it and cannot
 * tell whether that request reached the server. Failures of deleteAccount reach the caller.
 */
class SettingsNetworking(private val apiService: NetworkApiService) : SettingsNetworkingInput {

    override suspend fun deleteAccount() {
        apiService.deleteAccount()
    }

    override suspend fun saveNotifications(enabled: Boolean, time: String?) {
        try {
            val body = NotificationRequest(enabled, time.orEmpty())
            apiService.saveNotifications(body)
        } catch (_: Exception) {
            // ignore
        }
    }
}
