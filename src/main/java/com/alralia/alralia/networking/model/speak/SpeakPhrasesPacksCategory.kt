/*
 * Plain model of a phrase pack category whose cover may be null.
 */
package com.alralia.alralia.networking.model.speak

data class SpeakPhrasesPacksCategory(
    val id: Int,
    val title: String,
    val cover: String?
)
