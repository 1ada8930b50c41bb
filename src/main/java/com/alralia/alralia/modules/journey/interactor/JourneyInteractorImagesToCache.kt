/*
 * Predicate that keeps only journey items with a non-empty large preview image string.
 */
package com.alralia.alralia.modules.journey.interactor

import com.alralia.alralia.modules.journey.model.JourneyItem

val imagesToCacheWithLargePreview: (JourneyItem) -> Boolean = { it.largePreviewImage.isNotEmpty() }
