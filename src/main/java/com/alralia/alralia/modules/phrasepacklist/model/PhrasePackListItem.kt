/*
 * Holds what the phrase pack list shows for one pack, copied from the network PhrasePack, plus the
 * pack's position in the list.
 */
package com.alralia.alralia.modules.phrasepacklist.model

import com.alralia.alralia.networking.model.speak.PhrasePack

data class PhrasePackListItem(
    val id: Int,
    val title: String,
    val cover: String,
    val categories: List<Int>,
    val level: String,
    val phrasesCount: Int,
    val completedPhrasesCount: Int,
    val available: Boolean,
    val completed: Boolean,
    val position: Int
) {

    /**
     * Maps a network PhrasePack, turning a null cover into an empty string so the item's cover is
     * never null; the caller supplies the position.
     */
    constructor(pack: PhrasePack, position: Int) : this(
        pack.id,
        pack.title,
        pack.cover ?: "",
        pack.categories,
        pack.level,
        pack.phrasesCount,
        pack.completedPhrasesCount,
        pack.available,
        pack.completed,
        position = position
    )
}
