/*
 * Request body carrying a list of integer ids under hows.
 */
package com.alralia.alralia.networking.model.firstlaunch

class HowsRequest(
    val hows: List<Int>
)
