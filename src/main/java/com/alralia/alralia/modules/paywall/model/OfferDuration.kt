/*
 * Lists the offer lengths with their month counts (1, 3, 12) and the label each one reports to
 * analytics.
 */
package com.alralia.alralia.modules.paywall.model

enum class OfferDuration(val months: Int) {

    ONE_MONTH(1), THREE_MONTH(3), ANNUAL(12);

    val getAnalyticsName: String
        get() = when(this) {
            ONE_MONTH -> "MONTHLY"
            THREE_MONTH -> "THREE_MONTH"
            ANNUAL -> "ANNUAL"
        }
}
