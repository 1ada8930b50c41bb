/*
 * Runs the gift purchase flow. Initializing shows the formatted gift prices, or closes the screen
 * when no paywall info is loaded. Option taps change the selected duration. A payment buys the
 * matching consumable package, then asks the server for a gift code tied to the store order id.
 * The code and its month count are kept in fields so later copy and share requests reuse them. An
 * atomic flag ignores option changes and new payments while a purchase runs. Every screen update
 * goes through the presenter on the main thread.
 */
package com.alralia.alralia.modules.giftpurchase.interactor

import android.app.Activity
import com.alralia.alralia.modules.giftpurchase.networking.GiftPurchaseNetworkingInput
import com.alralia.alralia.modules.giftpurchase.presenter.GiftPurchasePresenterInput
import com.alralia.alralia.modules.paywall.model.OfferDuration
import com.alralia.alralia.networking.model.gift.GiftCodeGenerationParams
import com.alralia.alralia.networking.model.gift.GiftCodeGenerationResponse
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.paywall.PaywallServiceInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput
import com.revenuecat.purchases.Package
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GiftPurchaseInteractor(
    private val presenter: GiftPurchasePresenterInput,
    private val networking: GiftPurchaseNetworkingInput,
    private val paywallService: PaywallServiceInput,
    private val localStorage: LocalStorageInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val source: Source
) : GiftPurchaseInteractorInput, CoroutineScope by MainScope() {

    /**
     * The user id from this instance keys the promo-viewed flag in local storage.
     */
    private val user: UserInput = User()
    private val analyticsName = "GIFT"
    /**
     * Until a code is generated, copy and share requests pass 0 months and an empty code.
     */
    private var purchasedDuration = 0
    private var offerDuration = OfferDuration.ANNUAL
    private var generatedGiftCode = ""

    private var isPurchasing: AtomicBoolean = AtomicBoolean(false)

    override fun initialize() {
        mixpanelAnalytics.PAYWALL_VIEW(
            source,
            analyticsName,
            ""
        )

        val paywallInfo = paywallService.currentPaywallInfo
        if (paywallInfo != null) {
            val annualPrice = paywallInfo.prices.giftAnnualPrice
            val threeMonthPrice = paywallInfo.prices.giftThreeMonthPrice
            // Only the first promo is marked viewed. It is the same promo whose id is later sent
            // with the code request.
            paywallInfo.giftPromoList.firstOrNull()?.let { giftPromo ->
                localStorage.setGiftPromoViewed(user.id, giftPromo.id, true)
            }
            val formatter = paywallService.getPriceFormatter(localStorage.currentLanguage)
            val formattedAnnualPrice = formatter.format(annualPrice)
            val formattedThreeMonthPrice = formatter.format(threeMonthPrice)

            presenter.presentPriceData(
                annualPrice = formattedAnnualPrice,
                threeMonthPrice = formattedThreeMonthPrice
            )
        } else {
            // Without loaded paywall info there are no prices to show, so the screen closes at
            // once.
            close()
        }
    }

    override fun requestToClose() {
        // Only screens opened from the gift badge ask for confirmation before closing.
        if (source == Source.GIFT_BADGE) {
            presenter.presentCloseAlert()
        } else {
            close()
        }
    }

    override fun close() {
        presenter.close()
    }

    override fun requestOfferByDuration(offerDuration: OfferDuration) {
        if (isPurchasing.get()) return
        // Tapping the already selected duration triggers the repeat-tap feedback instead of an
        // animation.
        if (this.offerDuration == offerDuration) {
            presenter.presentRepeatTap()
        } else {
            this.offerDuration = offerDuration
            presenter.presentOptionsAnimation(offerDuration)
        }
    }

    override fun requestPayment(activity: Activity) {
        if (isPurchasing.get()) return
        val duration: Int = this.offerDuration.months

        // Any other duration leaves nothing to buy. The method then returns without showing
        // loading or setting the flag.
        val packageForPurchase: Package? = when (offerDuration) {
            OfferDuration.THREE_MONTH -> {
                paywallService.currentPaywallInfo?.products?.giftThreeMonthPackage
            }
            OfferDuration.ANNUAL -> {
                paywallService.currentPaywallInfo?.products?.giftAnnualPackage
            }
            else -> null
        }

        packageForPurchase?.let { aPackage ->
            isPurchasing.set(true)
            presenter.presentContinueButtonState(loading = true)

            // The purchase and network calls run on the IO dispatcher. Each presenter call
            // switches back to the main dispatcher.
            launch(Dispatchers.IO) {
                val result = paywallService.purchaseConsumable(activity, aPackage)

                // Both a successful result and a non-empty order id are required. Otherwise the
                // coroutine skips straight to resetting the button.
                if (result.success && !result.orderId.isNullOrEmpty()) {

                    val giftPromoId = paywallService.currentPaywallInfo?.giftPromoList?.firstOrNull()?.id
                    val response: GiftCodeGenerationResponse? = networking.generateGiftCode(
                        purchaseId = result.orderId,
                        params = GiftCodeGenerationParams(totalMonths = duration, promoId = giftPromoId)
                    )

                    // A null or empty code leaves the stored code and duration unchanged, so no
                    // completion screen is shown.
                    if (response != null && response.code.isNotEmpty()) {
                        purchasedDuration = duration
                        generatedGiftCode = response.code

                        withContext(Dispatchers.Main) {
                            presenter.presentPurchaseCompleted(
                                purchasedDuration = purchasedDuration,
                                generatedGiftCode = generatedGiftCode
                            )
                        }
                    }
                    // This is logged whenever the store purchase succeeded, even if code
                    // generation failed.
                    mixpanelAnalytics.PAYWALL_PURCHASE_COMPLETED(
                        source,
                        analyticsName,
                        offerDuration.getAnalyticsName
                    )
                }

                // The button's loading state is cleared first, then the flag, so a new payment is
                // accepted after the coroutine finishes.
                withContext(Dispatchers.Main) {
                    presenter.presentContinueButtonState(loading = false)
                }

                isPurchasing.set(false)
            }
        }
    }

    /**
     * Before a successful purchase this passes the empty initial code.
     */
    override fun requestActivationCodeCopy() {
        presenter.presentActivationCodeCopy(generatedGiftCode = generatedGiftCode)
    }
    override fun requestActivationCodeShare() {
        presenter.presentActivationCodeShare(purchasedDuration, generatedGiftCode)
    }
}
