/*
 * A wrapper whose data field holds the list of WhysItem entries.
 */
package com.alralia.alralia.networking.model.firstlaunch

data class WhysResponse (
    val data: List<WhysItem>
)
