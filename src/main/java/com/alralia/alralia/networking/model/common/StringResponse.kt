package com.alralia.alralia.networking.model.common

/**
 * Maps a body like {"result": "..."}; Gson can still leave the non-null result null if the key is
 * absent.
 */
data class StringResponse(
    val result: String
)
