/*
 * Declares the suspend fetch of journey sections, which may return null.
 */
package com.alralia.alralia.modules.journeysectionslist.networking

import com.alralia.alralia.networking.model.journey_v4.JourneySectionsResponse

interface JourneySectionsListNetworkingInput {
    suspend fun getJourneySections(): JourneySectionsResponse?
}
