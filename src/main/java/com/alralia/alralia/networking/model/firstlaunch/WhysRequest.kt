/*
 * Wraps a list of integer ids under the whys field; a plain class, so equals compares identity.
 */
package com.alralia.alralia.networking.model.firstlaunch

class WhysRequest(
    val whys: List<Int>
)
