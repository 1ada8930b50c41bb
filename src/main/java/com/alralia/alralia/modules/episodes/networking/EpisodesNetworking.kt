package com.alralia.alralia.modules.episodes.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.episodes.CourseData
import kotlin.coroutines.cancellation.CancellationException

/**
 * Any exception from the request other than cancellation is turned into null, so callers see a failed request and an empty
 * response the same way.
 */
class EpisodesNetworking(private val apiService: NetworkApiService) : EpisodesNetworkingInput {
    override suspend fun getCourse(id: Int): CourseData? {
        return try {
            apiService.getCourse(id)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            null
        }
    }
}
