/*
 * Fetches journey sections from the API service and turns any thrown Exception into null, so
 * callers only need to check for null.
 */
package com.alralia.alralia.modules.journeysectionslist.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.journey_v4.JourneySectionsResponse

class JourneySectionsListNetworking(private val apiService: NetworkApiService) : JourneySectionsListNetworkingInput {
    override suspend fun getJourneySections(): JourneySectionsResponse? =
        try {
            apiService.getJourneysSections()
        } catch (e: Exception) {
            null
        }
}
