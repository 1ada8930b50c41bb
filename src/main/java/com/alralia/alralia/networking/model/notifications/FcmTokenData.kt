/*
 * Pairs a token string with a device label that defaults to "ANDROID".
 */
package com.alralia.alralia.networking.model.notifications

data class FcmTokenData(val token: String, val device: String = "ANDROID")
