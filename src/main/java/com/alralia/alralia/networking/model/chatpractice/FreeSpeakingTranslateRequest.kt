/*
 * Request body that sends one text to be translated as origin_text.
 */
package com.alralia.alralia.networking.model.chatpractice

import com.google.gson.annotations.SerializedName

data class FreeSpeakingTranslateRequest(
    @SerializedName("origin_text") val originText: String,
)
