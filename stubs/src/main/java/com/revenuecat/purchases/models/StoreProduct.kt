// Stand-in for RevenueCat's store product models (StoreProduct, Price, SubscriptionOptions,
// SubscriptionOption, PricingPhase, Period, StoreTransaction; billing that can't be had here): plain
// values that a test builds for its offerings and purchases.
package com.revenuecat.purchases.models

class StoreProduct(val id: String, val price: Price, val subscriptionOptions: SubscriptionOptions?)

class Price(val formatted: String, val amountMicros: Long, val currencyCode: String)

class SubscriptionOptions(options: List<SubscriptionOption>) : List<SubscriptionOption> by options {
    /** The first option that starts with a free phase. */
    val freeTrial: SubscriptionOption?
        get() = firstOrNull { it.freePhase != null }
}

class SubscriptionOption(val id: String, val pricingPhases: List<PricingPhase>) {
    val freePhase: PricingPhase?
        get() = pricingPhases.firstOrNull { it.price.amountMicros == 0L }
}

class PricingPhase(val billingPeriod: Period, val price: Price)

class Period(val value: Int, val unit: Unit) {
    enum class Unit { DAY, WEEK, MONTH, YEAR, UNKNOWN }
}

class StoreTransaction(val orderId: String?, val productIds: List<String>)
