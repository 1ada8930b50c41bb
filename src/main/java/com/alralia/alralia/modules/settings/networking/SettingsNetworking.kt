package com.alralia.alralia.modules.settings.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.firstlaunch.NotificationRequest

/**
 * Failures of both calls are caught here, so callers never see an error and cannot tell whether
 * the request reached the server.
 */
class SettingsNetworking(private val apiService: NetworkApiService) : SettingsNetworkingInput {

    override suspend fun deleteAccount() {
        try {
            apiService.deleteAccount()
        } catch (_: Exception) {
            // ignore
        }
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
