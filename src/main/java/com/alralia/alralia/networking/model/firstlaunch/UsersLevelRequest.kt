/*
 * Wraps a single level string in an object with one field.
 */
package com.alralia.alralia.networking.model.firstlaunch

data class UsersLevelRequest(
    val level: String
)
