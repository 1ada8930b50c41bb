package com.alralia.alralia.networking.model.gift

/**
 * The generated gift code; Gson can still leave the non-null code null if the key is absent.
 */
data class GiftCodeGenerationResponse(
    val code: String
)
