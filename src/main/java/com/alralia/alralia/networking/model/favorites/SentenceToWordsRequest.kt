package com.alralia.alralia.networking.model.favorites

import com.google.gson.annotations.SerializedName

/**
 * Request body; by default, Gson leaves out the null fields.
 */
data class SentenceToWordsRequest(
    val sentence: String?,
    @SerializedName("phrase_id")
    val phraseId: Int?,
    @SerializedName("english_level")
    val englishLevel: String?
)
