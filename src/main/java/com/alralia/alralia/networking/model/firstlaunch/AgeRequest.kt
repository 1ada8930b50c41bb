/*
 * Request body holding one integer age.
 */
package com.alralia.alralia.networking.model.firstlaunch

class AgeRequest(
    val age: Int
)
