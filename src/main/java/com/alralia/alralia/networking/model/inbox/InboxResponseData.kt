/*
 * Wraps a list of inbox entries in one field named data.
 */
package com.alralia.alralia.networking.model.inbox

data class InboxResponseData (
    val data: List<InboxPreviewData>
)
