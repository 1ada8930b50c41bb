package com.alralia.alralia.networking.model.firstlaunch

/**
 * Sent as JSON with key "username"; renaming the property renames the key.
 */
class UsernameRequest(
    val username: String
)
