/*
 * Response that wraps a list of Struggle under data.
 */
package com.alralia.alralia.networking.model.firstlaunch

data class StruggleResponse(
    val data: List<Struggle>
)
