/*
 * Response that wraps a list of HowsItem under data.
 */
package com.alralia.alralia.networking.model.firstlaunch

data class HowsResponse(
    val data: List<HowsItem>
)
