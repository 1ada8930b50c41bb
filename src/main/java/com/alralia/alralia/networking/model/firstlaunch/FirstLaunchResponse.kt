/*
 * Pairs a list of Topic entries with a list of OnboardingReview entries in a single response.
 */
package com.alralia.alralia.networking.model.firstlaunch

data class FirstLaunchResponse(
    val topics: List<Topic>,
    val reviews: List<OnboardingReview>
)
