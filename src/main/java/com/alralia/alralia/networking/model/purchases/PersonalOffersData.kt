/*
 * Gson-mapped subscription flag, with an optional state string and an optional Long expiration
 * value.
 */
package com.alralia.alralia.networking.model.purchases

import com.google.gson.annotations.SerializedName

data class PersonalOffersData(
    @SerializedName("is_subscribed") val isSubscribed: Boolean,
    val state: String?,
    @SerializedName("expiration_at") val expirationAt: Long?
)
