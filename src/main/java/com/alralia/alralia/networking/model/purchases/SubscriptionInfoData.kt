/*
 * Gson-mapped response holding only the is_subscribed flag as a Boolean.
 */
package com.alralia.alralia.networking.model.purchases

import com.google.gson.annotations.SerializedName

data class SubscriptionInfoData(
    @SerializedName("is_subscribed") val isSubscribed: Boolean,
)
