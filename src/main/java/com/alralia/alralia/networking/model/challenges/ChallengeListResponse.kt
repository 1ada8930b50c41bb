/*
 * Wraps the list of challenge summaries held in the data field.
 */
package com.alralia.alralia.networking.model.challenges

data class ChallengeListResponse(val data: List<ChallengeListItem>)
