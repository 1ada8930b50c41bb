/*
 * A plain class rather than a data class, so equals compares identity; image and selected can be
 * null.
 */
package com.alralia.alralia.networking.model.firstlaunch

class WhysItem(
    val id: Int,
    val title: String,
    val position: Int,
    val image: String?,
    val published: Boolean,
    val selected: Boolean?
)
