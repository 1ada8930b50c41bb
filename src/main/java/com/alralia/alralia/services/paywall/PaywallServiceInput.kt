/*
 * Defines what a paywall service offers: checking subscription state and country, formatting
 * prices for a language, fetching and exposing the current paywall info, buying subscriptions or
 * consumables, and controlling a winback timer and a personal offer. Most members suspend, so
 * callers need a coroutine. The current paywall info may be null.
 */
package com.alralia.alralia.services.paywall

import android.app.Activity
import com.alralia.alralia.services.paywall.model.ConsumablePurchaseResult
import com.alralia.alralia.services.paywall.model.PaywallInfo
import com.alralia.alralia.services.paywall.model.SubscriptionPurchaseResult
import java.text.NumberFormat

interface PaywallServiceInput {
    suspend fun startWinbackTimer()
    suspend fun cancelPersonalOffer()
    suspend fun notifyWasSubscribed(): Boolean
    val countryCode: String
    fun getPriceFormatter(currentLanguage: String): NumberFormat
    suspend fun fetchCurrentPaywallInfo()

    /**
     * Needs the Activity that starts the purchase and a RevenueCat Package, plus the paywall
     * session id.
     */
    suspend fun purchaseSubscription(
        activity: Activity,
        aPackage: com.revenuecat.purchases.Package,
        notificationRequired: Boolean,
        paywallSessionId: String
    ): SubscriptionPurchaseResult

    suspend fun purchaseConsumable(
        activity: Activity,
        aPackage: com.revenuecat.purchases.Package
    ): ConsumablePurchaseResult

    suspend fun isSubscribed(): Boolean
    val currentPaywallInfo: PaywallInfo?
}
