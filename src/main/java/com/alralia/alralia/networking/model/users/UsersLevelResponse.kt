/*
 * Response carrying the user's level as an optional string.
 */
package com.alralia.alralia.networking.model.users

data class UsersLevelResponse (
    val level: String?
)
