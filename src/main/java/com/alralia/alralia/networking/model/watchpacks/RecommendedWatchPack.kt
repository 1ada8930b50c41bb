/*
 * Minimal pack reference, an id and a title, nested in a recommended video.
 */
package com.alralia.alralia.networking.model.watchpacks

data class RecommendedWatchPack(
    val id: Int,
    val title: String
)
