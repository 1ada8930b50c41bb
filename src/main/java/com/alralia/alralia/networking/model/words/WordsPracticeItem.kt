/*
 * Pairs an exercise type string with the payload Gson fills for it.
 */
package com.alralia.alralia.networking.model.words

data class WordsPracticeItem(
    val type: String,
    val data: WordsPracticeItemData
)
