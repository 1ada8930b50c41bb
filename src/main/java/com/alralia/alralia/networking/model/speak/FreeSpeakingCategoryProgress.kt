/*
 * Total and completed counts for a category's progress, kept as received with no range checks.
 */
package com.alralia.alralia.networking.model.speak

data class FreeSpeakingCategoryProgress(
    val total: Int,
    val completed: Int
)
