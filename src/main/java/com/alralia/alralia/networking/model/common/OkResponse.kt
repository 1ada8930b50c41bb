/*
 * Response body that holds a single boolean ok flag.
 */
package com.alralia.alralia.networking.model.common

data class OkResponse(
    val ok: Boolean
)
