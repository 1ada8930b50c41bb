/*
 * Request body carrying a list of integer ids under struggles.
 */
package com.alralia.alralia.networking.model.firstlaunch

class StrugglesRequest(
    val struggles: List<Int>
)
