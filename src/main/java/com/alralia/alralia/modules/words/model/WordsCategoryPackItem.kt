/*
 * Screen model for one word pack. It flattens the networking model's progress counts into plain
 * fields and fills defaults for values that are absent.
 */
package com.alralia.alralia.modules.words.model

import com.alralia.alralia.networking.model.words.WordsCategoryPackItem as CategoryPackItemModel

data class WordsCategoryPackItem(
    val id: Int,
    val title: String,
    val cover: String,
    val wordsTotal: Int,
    val wordsCompleted: Int,
    val wordsInProgress: Int,
    val isAvailable: Boolean,
    val englishLevel: String
) {
    /**
     * A pack is available when it is free or the user is subscribed. A null cover becomes an empty
     * string, and a null or empty level becomes A1.
     */
    @Suppress("unused")
    constructor(model: CategoryPackItemModel, isSubscribed: Boolean) : this(
        id = model.id,
        title = model.title,
        cover = model.cover ?: "",
        wordsTotal = model.progress.total,
        wordsCompleted = model.progress.completed,
        wordsInProgress = model.progress.inProgress,
        isAvailable = model.availableForFree || isSubscribed,
        englishLevel = model.englishLevel.takeUnless { it.isNullOrEmpty() } ?: "A1"
    )
}
