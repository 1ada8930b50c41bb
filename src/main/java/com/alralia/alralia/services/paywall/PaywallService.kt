/*
 * Builds and caches the data a paywall screen needs, and runs purchases through the RevenueCat
 * SDK. fetchCurrentPaywallInfo loads personal offers and gift promos from the backend and packages
 * from RevenueCat at the same time. It picks packages by offering identifier and period, then
 * derives prices, free-trial length and rounded discounts, and stores the result in a companion
 * field shared by every instance. currentPaywallInfo and getPriceFormatter read that field, so
 * they see null, or the locale's currency, until a fetch has succeeded. Backend and store failures
 * are caught and turned into null, empty, false or failed-result values rather than thrown.
 */
package com.alralia.alralia.services.paywall

import android.app.Activity
import com.alralia.alralia.extensions.days
import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.gift.GiftPromo
import com.alralia.alralia.networking.model.purchases.PersonalOffersData
import com.alralia.alralia.services.paywall.model.ConsumablePurchaseResult
import com.alralia.alralia.services.paywall.model.PaywallInfo
import com.alralia.alralia.services.paywall.model.SubscriptionPurchaseResult
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PackageType
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesTransactionException
import com.revenuecat.purchases.awaitOfferings
import com.revenuecat.purchases.awaitPurchase
import com.revenuecat.purchases.models.SubscriptionOption
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlin.math.roundToInt

class PaywallService(private val apiService: NetworkApiService) : PaywallServiceInput {

    /**
     * Reads the companion cache, so every PaywallService instance sees the same value, and it is
     * null until fetchCurrentPaywallInfo has stored one.
     */
    override val currentPaywallInfo: PaywallInfo?
        get() = Companion.currentPaywallInfo

    /**
     * Falls back to an empty string when the SDK reports no storefront country.
     */
    override val countryCode: String
        get() = Purchases.sharedInstance.storefrontCountryCode ?: ""

    override suspend fun fetchCurrentPaywallInfo() = coroutineScope {
        //get offering data async
        val personalOffer: PaywallInfo? = try {
            // The three loads run concurrently inside coroutineScope, so the function returns only
            // after all of them finish.
            val currentOfferDeferred = async { getPersonalOffers() }
            val productsDeferred = async { getProductPackages() }
            val giftPromoListDeferred = async { getGiftPromoList() }

            val currentOffer = currentOfferDeferred.await()
            val products = productsDeferred.await()
            val giftPromoList = giftPromoListDeferred.await()

            // Without personal offers no PaywallInfo is built, even when packages and gift promos
            // loaded.
            if (currentOffer != null) {
                PaywallInfo(
                    currentOffer,
                    products,
                    getFreeTrialData(products.baseAnnualPackage),
                    getPriceData(products),
                    getDiscountData(getPriceData(products)),
                    giftPromoList
                )
            } else null
        } catch (e: Exception) {
            // Any failure while assembling the info also leaves the result null.
            null
        }
        // The cache is overwritten on every call, so a failed fetch clears a previously stored
        // PaywallInfo.
        Companion.currentPaywallInfo = personalOffer
    }

    private suspend fun getGiftPromoList(): List<GiftPromo> = try {
        val response = apiService.getGiftPromoList()
        response.giftPromoList
    } catch (e: Exception) {
        // A failed gift-promo request yields an empty list, so the paywall can still be built.
        emptyList()
    }

    private suspend fun getPersonalOffers(): PersonalOffersData? = try {
        apiService.getPersonalOffers()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /**
     * On any SDK failure this returns the no-argument ProductPackageData instead of throwing.
     */
    private suspend fun getProductPackages() = try {
        val offerings = Purchases.sharedInstance.awaitOfferings()
        // Packages from all offerings are merged into one list; getPackage tells them apart by
        // offering identifier.
        val packages = offerings.all.values.map { it.availablePackages }.flatten()
        PaywallInfo.ProductPackageData(
            baseMonthlyPackage = getPackage(
                packages,
                FREE_TRIAL_OFFERING_TAG,
                PackageType.MONTHLY
            ),
            baseThreeMonthPackage = getPackage(
                packages,
                FREE_TRIAL_OFFERING_TAG,
                PackageType.THREE_MONTH,
            ),
            baseAnnualPackage = getPackage(
                packages,
                FREE_TRIAL_OFFERING_TAG,
                PackageType.ANNUAL
            ),
            specialOfferPackage = getPackage(
                packages,
                SPECIAL_OFFERING_TAG,
                PackageType.ANNUAL
            ),
            bestOfferPackage = getPackage(
                packages,
                BEST_OFFERING_TAG,
                PackageType.ANNUAL
            ),
            winbackOfferPackage = getPackage(
                packages,
                WINBACK_OFFER_TAG,
                PackageType.THREE_MONTH
            ),
            giftAnnualPackage = getPackage(
                packages,
                GIFT_OFFERING_TAG,
                PackageType.ANNUAL
            ),
            giftThreeMonthPackage = getPackage(
                packages,
                GIFT_OFFERING_TAG,
                PackageType.THREE_MONTH
            )
        )
    } catch (e: Exception) {
        PaywallInfo.ProductPackageData()
    }

    /**
     * Returns the first package whose offering identifier and package type both match, or null
     * when none does.
     */
    private fun getPackage(
        packages: List<Package>,
        offeringIdentifier: String,
        packageType: PackageType,
    ): Package? {
        val filteredPackages = packages.filter {
            it.presentedOfferingContext.offeringIdentifier == offeringIdentifier
        }
        return filteredPackages.firstOrNull { it.packageType == packageType }
    }

    /**
     * Counts free-trial days in the annual base package; the days extension converts the free
     * phase's billing period.
     */
    private fun getFreeTrialData(productPackage: Package?): PaywallInfo.FreeTrialData {
        var freeTrialDays = 0
        if (productPackage != null) {
            val countryCode = productPackage.product.price.currencyCode
            val offerOption: SubscriptionOption? = productPackage.product.subscriptionOptions?.freeTrial
            // The trial is treated as absent when there is no free-trial option or when the price
            // currency is "INR", leaving the count at zero.
            if (offerOption != null && countryCode != "INR") {
                freeTrialDays = offerOption.freePhase?.billingPeriod?.let {
                    it.days
                } ?: 0
            }
        }

        // isAvailable is true only for a positive day count, so a package without a free phase
        // reports an unavailable trial.
        return PaywallInfo.FreeTrialData(
            isAvailable = freeTrialDays > 0, days = freeTrialDays
        )
    }

    /**
     * Every price comes from getPrice, so a missing package gives 0. The currency code is taken
     * from the annual base package alone and is empty when that package is missing.
     */
    private fun getPriceData(products: PaywallInfo.ProductPackageData): PaywallInfo.PriceData {
        return PaywallInfo.PriceData(
            baseMonthlyPrice = getPrice(products.baseMonthlyPackage),
            baseThreeMonthPrice = getPrice(products.baseThreeMonthPackage),
            baseAnnualPrice = getPrice(products.baseAnnualPackage),
            specialOfferPrice = getPrice(products.specialOfferPackage),
            bestOfferPrice = getPrice(products.bestOfferPackage),
            winbackOfferPrice = getPrice(products.winbackOfferPackage),
            giftAnnualPrice = getPrice(products.giftAnnualPackage),
            giftThreeMonthPrice = getPrice(products.giftThreeMonthPackage),
            currencyCode = products.baseAnnualPackage?.product?.price?.currencyCode ?: "",
        )
    }

    /**
     * Converts micro-units to a unit price, for example 9990000 micros becomes 9.99, and a null
     * package gives 0.
     */
    private fun getPrice(price: Package?): Float {
        return (price?.product?.price?.amountMicros ?: 0) / 1000000f
    }

    /**
     * Discounts are percentages against the matching base price. A zero base price yields 0
     * instead of dividing by zero.
     */
    private fun getDiscountData(priceData: PaywallInfo.PriceData): PaywallInfo.DiscountData {

        //winback offer covers three months, so its price is compared to three base months:
        //1 - (winback price / base monthly price / 3)
        val baseMonthPrice = priceData.baseMonthlyPrice

        // Example: special 39.99 against base annual 59.99 gives 100 * (1 - 0.667) = 33.3, rounded
        // to 30. A missing special package has price 0, which gives 100.
        val discountData = PaywallInfo.DiscountData(
            specialOfferDiscount = if (priceData.baseAnnualPrice == 0f) 0 else roundDiscount((100 * (1 - priceData.specialOfferPrice / priceData.baseAnnualPrice))),
            bestOfferDiscount = if (priceData.baseAnnualPrice == 0f) 0 else roundDiscount((100 * (1 - priceData.bestOfferPrice / priceData.baseAnnualPrice))),
            winbackOfferDiscount = if (baseMonthPrice != 0f) roundDiscount((100 * (1 - (priceData.winbackOfferPrice / baseMonthPrice / 3f)))) else 0
        )

        return discountData
    }

    /**
     * Values of 30 and above are rounded to the nearest integer and then floored to a multiple of
     * 5, so 43.7 becomes 44 and then 40. Lower values snap down to a fixed step, so 28.9 becomes
     * 27. Anything under 7, including negative values, becomes 5.
     */
    private fun roundDiscount(discount: Float): Int {
       return when {
            (discount >= 30f) -> 5 * (discount.roundToInt() / 5)
            (discount >= 27f) -> 27
            (discount >= 25f) -> 25
            (discount >= 22f) -> 22
            (discount >= 20f) -> 20
            (discount >= 17f) -> 17
            (discount >= 15f) -> 15
            (discount >= 12f) -> 12
            (discount >= 10f) -> 10
            (discount >= 7f) -> 7
            else -> 5
        }
    }

    /**
     * Errors are only printed, so callers cannot tell whether the backend accepted the
     * cancellation.
     */
    override suspend fun cancelPersonalOffer() {
        try {
            apiService.cancelPersonalOffer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * As with cancelPersonalOffer, a failed request is printed and swallowed.
     */
    override suspend fun startWinbackTimer() {
        try {
            apiService.startWinbackTimer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A failed request reports false, the same as an unsubscribed user.
     */
    override suspend fun isSubscribed(): Boolean {
        return try {
            apiService.isSubscribed().isSubscribed
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns the backend's isSubscribed flag, or false on any failure.
     */
    override suspend fun notifyWasSubscribed(): Boolean {
        return try {
            apiService.notifyWasSubscribed().isSubscribed
        } catch (e: Exception) {
            false
        }
    }

    override suspend fun purchaseSubscription(
        activity: Activity,
        aPackage: Package,
        notificationRequired: Boolean,
        paywallSessionId: String,
    ): SubscriptionPurchaseResult {
        // The attributes are set before the purchase starts, so they are already on the customer
        // record when the transaction happens.
        return try {
            //add attributes to subscription
            val attrus = mapOf("notification_required" to if (notificationRequired) "1" else "0", "paywall_session_id" to paywallSessionId)
            Purchases.sharedInstance.setAttributes(attrus)
            // Success means at least one entitlement is active after the purchase, not merely that
            // the transaction completed.
            val result = Purchases.sharedInstance.awaitPurchase(PurchaseParams.Builder(activity, aPackage).build())
            SubscriptionPurchaseResult(
                result.customerInfo.entitlements.active.isNotEmpty(), false
            )
        } catch (e: PurchasesTransactionException) {
            SubscriptionPurchaseResult(
                false, e.userCancelled
            )
        } catch (e: Exception) {
            SubscriptionPurchaseResult(
                false, false
            )
        }
    }

    override suspend fun purchaseConsumable(
        activity: Activity,
        aPackage: Package
    ):ConsumablePurchaseResult {
        return try {
            // A consumable counts as purchased only when the store transaction has a non-empty
            // order id, which is also returned.
            val result = Purchases.sharedInstance.awaitPurchase(PurchaseParams.Builder(activity, aPackage).build())
            ConsumablePurchaseResult(
                success = !result.storeTransaction.orderId.isNullOrEmpty(),
                orderId = result.storeTransaction.orderId,
                false
            )
        } catch (e: PurchasesTransactionException) {
            ConsumablePurchaseResult(
                success = false,
                orderId = null,
                userCancelled = e.userCancelled
            )
        } catch (e: Exception) {
            ConsumablePurchaseResult(
                success = false,
                orderId = null,
                userCancelled = false
            )
        }
    }

    /**
     * For "ar" the formatter uses the English locale's formatting, and otherwise the device
     * default. Both are fixed to exactly two fraction digits.
     */
    override fun getPriceFormatter(currentLanguage: String): NumberFormat {
        var numberFormater = if (currentLanguage == "ar")
            NumberFormat.getCurrencyInstance(Locale("en"))
        else NumberFormat.getCurrencyInstance()
        numberFormater.minimumFractionDigits = 2
        numberFormater.maximumFractionDigits = 2
        // Currency.getInstance throws on an unrecognised code. That is swallowed, and the
        // formatter keeps its locale's currency.
        try {
            currentPaywallInfo?.let {
                numberFormater.currency = Currency.getInstance(it.prices.currencyCode)
            }
        } catch (e: java.lang.Exception) {}
        return numberFormater
    }

    companion object {
        /**
         * Shared across all instances; only fetchCurrentPaywallInfo writes it.
         */
        private var currentPaywallInfo: PaywallInfo? = null

        /**
         * Offering identifiers that getPackage compares against each package's presented offering
         * context.
         */
        private const val GIFT_OFFERING_TAG = "gift_offering_feb_2025"
        private const val WINBACK_OFFER_TAG = "winback_offer"
        private const val BEST_OFFERING_TAG = "android-28-mar-2024-best"
        private const val SPECIAL_OFFERING_TAG = "android-25-dec-2023-special"
        private const val FREE_TRIAL_OFFERING_TAG = "android-20-dec-2023"
    }
}
