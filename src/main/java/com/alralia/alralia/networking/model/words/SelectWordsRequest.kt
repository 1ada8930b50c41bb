/*
 * Gson request body holding per-word selection answers plus a prepare_batch flag.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

data class SelectWordsRequest(
    val words: List<WordSelectionAnswer>,
    @SerializedName("prepare_batch")
    val prepareBatch: Boolean
)
