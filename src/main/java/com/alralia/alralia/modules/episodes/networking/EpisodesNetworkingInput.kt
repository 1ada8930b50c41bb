/*
 * Contract for fetching course data by id, nullable on failure.
 */
package com.alralia.alralia.modules.episodes.networking

import com.alralia.alralia.networking.model.episodes.CourseData

interface EpisodesNetworkingInput {
    suspend fun getCourse(id: Int): CourseData?
}
