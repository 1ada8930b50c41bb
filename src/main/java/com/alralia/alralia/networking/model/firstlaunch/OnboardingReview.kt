/*
 * One review holding an id, a name, a message and an optional image.
 */
package com.alralia.alralia.networking.model.firstlaunch

data class OnboardingReview(
    val id: Int,
    val name: String,
    val image: String?,
    val message: String
)
