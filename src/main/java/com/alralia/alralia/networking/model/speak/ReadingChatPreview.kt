/*
 * One chat inside a ReadingChatPartner, carrying its progress records; SerializedName maps the
 * snake_case preview_first_frame key.
 */
package com.alralia.alralia.networking.model.speak

import com.google.gson.annotations.SerializedName

data class ReadingChatPreview(
    val id: Int,
    val title: String,
    val cover: String?,
    val preview: String?,
    @SerializedName("preview_first_frame") val previewFirstFrame: String?,
    val progress: List<ReadingChatPreviewProgress>,
    val available: Boolean
)
