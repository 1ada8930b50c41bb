/*
 * Carries one estimated-results card: its period, color, result count, and Android resource ids
 * for its text and image.
 */
package com.alralia.alralia.modules.estimatedresults.model

data class EstimatedResultItem(
    val position: Int,
    val periodRes: Int,
    val periodValue: Int,
    val resultColor: String,
    val resultValue: Int,
    val coverImage: Int,
    val resultDescription: Int,
    val learnToText: Int
)
