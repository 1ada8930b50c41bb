/*
 * Bundles a user's personal offer with the purchasable packages, free-trial terms, prices and
 * discounts needed to show a paywall. The constructor reads the offer once to fix the expiry time,
 * the subscription flag and the paywall type, and currentDiscount maps that type to one of the
 * private discounts. The nested data classes group the inputs passed to the constructor.
 */
package com.alralia.alralia.services.paywall.model

import com.alralia.alralia.modules.paywall.model.PaywallType
import com.alralia.alralia.networking.model.gift.GiftPromo
import com.alralia.alralia.networking.model.purchases.PersonalOffersData
import com.revenuecat.purchases.Package

class PaywallInfo(
    offer: PersonalOffersData,
    val products: ProductPackageData,
    val freeTrial: FreeTrialData,
    val prices: PriceData,
    private val discounts: DiscountData,
    val giftPromoList: List<GiftPromo>,
) {

    /**
     * expirationAt is treated as seconds and scaled to milliseconds, so 120 becomes 120000; a null
     * expiry becomes 0.
     */
    val offerExpiresMillis: Long = (offer.expirationAt ?: 0L) * 1000
    val isSubscribed = offer.isSubscribed
    /**
     * Any missing required package forces NONE, whatever the offer state.
     */
    val paywallType =
        if (products.isNotEmpty()) {
            // An unrecognised state falls back to FREE_TRIAL for non-subscribers and NONE for
            // subscribers.
            when (offer.state) {
                "OFFER_30" -> PaywallType.SPECIAL_OFFER
                "OFFER_50" -> PaywallType.BEST_OFFER
                "WINBACK" -> PaywallType.WINBACK_OFFER
                else -> if (isSubscribed) PaywallType.NONE else PaywallType.FREE_TRIAL
            }
        } else PaywallType.NONE


    /**
     * The discounts field is private, so this getter is the only way out for it; FREE_TRIAL and
     * NONE carry no discount.
     */
    val currentDiscount: Int
        get() = when (paywallType) {
            PaywallType.FREE_TRIAL -> 0
            PaywallType.SPECIAL_OFFER -> discounts.specialOfferDiscount
            PaywallType.BEST_OFFER -> discounts.bestOfferDiscount
            PaywallType.WINBACK_OFFER -> discounts.winbackOfferDiscount
            PaywallType.NONE -> 0
        }

    data class ProductPackageData(
        val baseMonthlyPackage: Package? = null,
        val baseThreeMonthPackage: Package? = null,
        val baseAnnualPackage: Package? = null,
        val specialOfferPackage: Package? = null,
        val bestOfferPackage: Package? = null,
        val winbackOfferPackage: Package? = null,
        val giftAnnualPackage: Package? = null,
        val giftThreeMonthPackage: Package? = null,
    ) {
        /**
         * Only the six base and offer packages are checked; the two gift packages may be null
         * without emptying the data.
         */
        fun isNotEmpty(): Boolean {
            return baseMonthlyPackage != null &&
                baseThreeMonthPackage != null &&
                baseAnnualPackage != null &&
                specialOfferPackage != null &&
                bestOfferPackage != null &&
                winbackOfferPackage != null
        }
    }

    data class FreeTrialData(
        val isAvailable: Boolean,
        val days: Int,
    )

    /**
     * Each price lines up with the same-named package in ProductPackageData.
     */
    data class PriceData(
        val baseMonthlyPrice: Float,
        val baseThreeMonthPrice: Float,
        val baseAnnualPrice: Float,
        val specialOfferPrice: Float,
        val bestOfferPrice: Float,
        val winbackOfferPrice: Float,
        val giftAnnualPrice: Float,
        val giftThreeMonthPrice: Float,
        val currencyCode: String,
    )

    data class DiscountData(
        val specialOfferDiscount: Int,
        val bestOfferDiscount: Int,
        val winbackOfferDiscount: Int,
    )
}
