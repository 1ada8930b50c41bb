package com.alralia.alralia.networking.model.users

/**
 * Request body; sent as JSON with key "email".
 */
data class UsersEmailRequestData(
    val email: String
)
