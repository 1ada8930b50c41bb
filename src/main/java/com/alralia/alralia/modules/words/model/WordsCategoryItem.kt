/*
 * Screen model for a category of word packs. It is built from the networking model by mapping each
 * pack into a WordsCategoryPackItem, passing the same subscription flag to every pack.
 */
package com.alralia.alralia.modules.words.model

import com.alralia.alralia.networking.model.words.WordsCategoryItem as WordsCategoryItemModel

data class WordsCategoryItem(
    val id: Int,
    val title: String,
    val packs: List<WordsCategoryPackItem>
) {
    @Suppress("unused")
    constructor(model: WordsCategoryItemModel, isSubscribed: Boolean) : this(
        id = model.id,
        title = model.title,
        packs = model.packs.map { WordsCategoryPackItem(it, isSubscribed) }
    )
}
