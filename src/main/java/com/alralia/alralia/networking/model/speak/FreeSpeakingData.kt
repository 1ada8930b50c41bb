/*
 * Holds the free-speaking topic list and a flag saying whether it is available.
 */
package com.alralia.alralia.networking.model.speak

data class FreeSpeakingData(
    val data: List<FreeSpeakingTopic>,
    val available: Boolean
)
