/*
 * Converts a period to approximate days, e.g. 2 MONTH gives 60, and UNKNOWN gives 0.
 */
package com.alralia.alralia.extensions

import com.revenuecat.purchases.models.Period

val Period.days get() = value * when (unit) {
    Period.Unit.DAY -> 1
    Period.Unit.WEEK -> 7
    Period.Unit.MONTH -> 30
    Period.Unit.YEAR -> 365
    Period.Unit.UNKNOWN -> 0
}
