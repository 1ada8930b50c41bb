/*
 * Pairs a text label with a boolean outcome.
 */
package com.alralia.alralia.services.linking.model

data class LinkingResponse(val label: String, val result: Boolean)
