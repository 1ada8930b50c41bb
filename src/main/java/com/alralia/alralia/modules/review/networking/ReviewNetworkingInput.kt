/*
 * Abstracts suspending episode lookup by id with a nullable result.
 */
package com.alralia.alralia.modules.review.networking

import com.alralia.alralia.networking.model.practice.EpisodeData

interface ReviewNetworkingInput {
    suspend fun getEpisodeData(episodeId: Int): EpisodeData?
}
