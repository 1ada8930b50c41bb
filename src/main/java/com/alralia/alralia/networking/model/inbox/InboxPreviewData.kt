/*
 * One inbox entry: id, name, optional cover and description, and a viewed flag.
 */
package com.alralia.alralia.networking.model.inbox

data class InboxPreviewData(
    val id: Int,
    val name: String,
    val cover: String?,
    val description: String?,
    val viewed: Boolean
)
