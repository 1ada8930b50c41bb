/*
 * Calls the shared API service for the languages screen and swallows any exception, so callers
 * never see a network failure thrown.
 */
package com.alralia.alralia.modules.languages.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.languages.LanguagesResponse
import com.alralia.alralia.networking.model.languages.UserPreferencesLanguage

class LanguagesNetworking(
    private val apiService: NetworkApiService
) : LanguagesNetworkingInput {

    override suspend fun getLanguages(): LanguagesResponse? =
        try {
            apiService.getLanguages()
        } catch (e: Exception) {
            null
        }

    override suspend fun saveLanguage(currentLanguageId: Int) {
        try {
            // The chosen id is wrapped in a UserPreferencesLanguage body, and a failed save is
            // dropped without retry.
            apiService.saveLanguage(UserPreferencesLanguage(currentLanguageId))
        } catch (e: Exception) {

        }
    }
}
