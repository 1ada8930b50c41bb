/*
 * Runs a paywall screen. On initialize it reads the current paywall info from the paywall service,
 * logs a view, and shows one of three offer screens or closes. It then formats that offer's prices
 * for the presenter. Later user actions reuse the same shared state: the selected duration, an
 * activity counter and a scroll flag. requestPayment maps the selected duration to a product, buys
 * it on the IO dispatcher and switches back to Main for the result UI, while the session id and
 * start time fixed at construction tie the analytics events together.
 */
package com.alralia.alralia.modules.paywall.interactor

import android.app.Activity

import com.alralia.alralia.modules.paywall.model.OfferDuration
import com.alralia.alralia.modules.paywall.model.PaywallType
import com.alralia.alralia.modules.paywall.presenter.PaywallPresenterInput
import com.alralia.alralia.services.analytics.internal.InternalAnalyticsInput
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.paywall.PaywallServiceInput
import com.alralia.alralia.services.remoteconfig.RemoteConfigServiceInput

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delegating CoroutineScope to MainScope makes each bare launch in this class run on the main
 * dispatcher unless a dispatcher is passed explicitly.
 */
class PaywallInteractor(
    val presenter: PaywallPresenterInput,
    val paywallService: PaywallServiceInput,
    val internalAnalytics: InternalAnalyticsInput,
    private val internalAnalyticsV2: InternalAnalyticsV2Input,
    val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val localStorage: LocalStorageInput,
    val remoteConfigService: RemoteConfigServiceInput,
    val activitySource: Source,
    private val episodeName: String
): PaywallInteractorInput, CoroutineScope by MainScope()  {

    /**
     * Counts user actions, namely each purchase attempt and each change to a different duration,
     * and is reported only with a successful subscription.
     */
    var paywallActivitiesCount = 0
    /**
     * Limits the scroll analytics event to once per interactor instance.
     */
    private var scrollEventTracked = false
    /**
     * A random id created per instance that links the v2 open and close events and is passed into
     * the purchase call.
     */
    val paywallSessionId: String = UUID.randomUUID().toString()
    /**
     * Starts at ANNUAL and is what requestPayment maps to a product; resetOfferDuration puts it
     * back to ANNUAL.
     */
    var offerDuration: OfferDuration = OfferDuration.ANNUAL
    /**
     * Captured at construction, so both time-in-paywall figures measure from object creation
     * rather than from initialize.
     */
    val startTimeMillis: Long = System.currentTimeMillis()

    override fun initialize() {
        // The loader is hidden only at the end of processSubscriptionData, so any path that closes
        // the screen leaves it showing.
        presenter.presentLoaderState(true)

        val paywallInfo = paywallService.currentPaywallInfo
        // Missing paywall info falls back to NONE, which reaches the else branch and closes the
        // screen.
        val paywallType = paywallInfo?.paywallType ?: PaywallType.NONE
        val isFreeTrialAvailable = paywallInfo?.freeTrial?.isAvailable ?: false

        // Track paywall view events
        launch(Dispatchers.IO) {
            mixpanelAnalytics.PAYWALL_VIEW(activitySource, paywallType.analyticsName, episodeName)
            internalAnalyticsV2.paywallOpen(paywallSessionId, paywallType.analyticsName)
        }

        when(paywallType) {
            PaywallType.FREE_TRIAL -> {
                presenter.presentFullPriceOfferScreen(isFreeTrialAvailable)
            }
            PaywallType.SPECIAL_OFFER -> {
                presenter.presentSpecialOfferScreen()

                // A missing or non-positive expiry shows no countdown; only a value above zero
                // starts the timer.
                val offerExpiresMillis = paywallInfo?.offerExpiresMillis ?: 0L
                if (offerExpiresMillis > 0L) {
                    presenter.presentOfferTimer(offerExpiresMillis)
                }
            }
            PaywallType.BEST_OFFER -> {
                // The personal offer is cancelled in the background without waiting, and the best
                // offer screen is presented at once.
                launch(Dispatchers.IO) {
                    paywallService.cancelPersonalOffer()
                }
                presenter.presentBestOfferScreen()
            }
            else -> {
                close()
                // Returning here keeps processSubscriptionData from formatting prices for an
                // unsupported paywall type.
                return
            }
        }

        processSubscriptionData()
    }

    private fun processSubscriptionData() {
        // Reads the info again instead of taking it from initialize; if it is now null the screen
        // closes.
        val paywallInfo = paywallService.currentPaywallInfo
        if (paywallInfo != null) {
            val currentLanguage = localStorage.currentLanguage
            val priceFormatter = paywallService.getPriceFormatter(currentLanguage)

            // Despite its name, this holds the three-month price only for FREE_TRIAL; other types
            // get the base monthly price, which the special offer shows as its short offer.
            val threeMonthPrice = if (paywallInfo.paywallType == PaywallType.FREE_TRIAL) {
                paywallInfo.prices.baseThreeMonthPrice
            } else {
                paywallInfo.prices.baseMonthlyPrice
            }
            val threeMonthPriceString = priceFormatter.format(threeMonthPrice)

            val annualTotalPrice = when(paywallInfo.paywallType) {
                PaywallType.FREE_TRIAL -> paywallInfo.prices.baseAnnualPrice
                PaywallType.SPECIAL_OFFER -> paywallInfo.prices.specialOfferPrice
                PaywallType.BEST_OFFER -> paywallInfo.prices.bestOfferPrice
                else -> 0f
            }
            val annualTotalPriceString = priceFormatter.format(annualTotalPrice)

            val monthsCount = 12
            // Float division gives the per-month equivalent of the yearly total, e.g. 60.0 / 12 =
            // 5.0 before formatting.
            val annualMonthlyPrice = annualTotalPrice/monthsCount
            val annualMonthlyPriceString = priceFormatter.format(annualMonthlyPrice)

            // Always uses the base annual price, so special and best offers can show it beside
            // their discounted annual price.
            val originalAnnualTotalPriceString = priceFormatter.format(paywallInfo.prices.baseAnnualPrice)

            if (paywallInfo.paywallType == PaywallType.FREE_TRIAL) {
                // Spreads the three-month price per month, e.g. 29.97 / 3 = 9.99.
                val threeMonthPriceMonthly = threeMonthPrice / 3
                val threeMonthPriceMonthlyString = priceFormatter.format(threeMonthPriceMonthly)

                // The leading 3 is the short plan's length in months.
                presenter.presentFullPriceOfferData(
                    3,
                    threeMonthPriceString,
                    threeMonthPriceMonthlyString,
                    annualTotalPriceString,
                    annualMonthlyPriceString,
                    paywallInfo.freeTrial.days,
                    remoteConfigService.showLongSubscribeButtonText()
                )

                // The trial button takes the trial length in days; without an available trial the
                // plain continue button is shown.
                if (paywallInfo.freeTrial.isAvailable) {
                    presenter.presentFreeTrialContinueButton(
                        paywallInfo.freeTrial.days,
                        remoteConfigService.showLongSubscribeButtonText()
                    )
                } else {
                    presenter.presentNormalContinueButton()
                }
            } else if (paywallInfo.paywallType == PaywallType.SPECIAL_OFFER) {
                // Falls back to 0 if the info or its discount is missing.
                val discount = paywallService.currentPaywallInfo?.currentDiscount ?: 0
                presenter.presentDiscountAnimation(discount)

                presenter.presentSpecialOfferData(
                    shortOfferPrice = threeMonthPriceString,
                    longOfferPrice = annualTotalPriceString,
                    longOfferBasePrice = originalAnnualTotalPriceString,
                    longOfferPricePerMonth = annualMonthlyPriceString
                )
            } else if (paywallInfo.paywallType == PaywallType.BEST_OFFER) {
                val discount = paywallService.currentPaywallInfo?.currentDiscount ?: 0
                presenter.presentDiscountAnimation(discount)

                presenter.presentBestOfferData(
                    longOfferPrice = annualTotalPriceString,
                    longOfferBasePrice = originalAnnualTotalPriceString
                )
            }

            presenter.presentLoaderState(false)
        } else {
            close()
        }
    }

    override fun requestPayment(activity: Activity) {
        // Counted before the product is resolved, so attempts that find no product are counted
        // too.
        paywallActivitiesCount++

        val paywallInfo = paywallService.currentPaywallInfo
        // One- and three-month choices always use base packages, while the annual choice depends
        // on the paywall type; a null product makes the tap do nothing, with no analytics.
        val product = when(offerDuration) {
            OfferDuration.ONE_MONTH -> paywallInfo?.products?.baseMonthlyPackage
            OfferDuration.THREE_MONTH -> paywallInfo?.products?.baseThreeMonthPackage
            OfferDuration.ANNUAL -> when(paywallInfo?.paywallType) {
                PaywallType.FREE_TRIAL -> paywallInfo?.products?.baseAnnualPackage
                PaywallType.SPECIAL_OFFER -> paywallInfo?.products?.specialOfferPackage
                PaywallType.BEST_OFFER -> paywallInfo?.products?.bestOfferPackage
                else -> null
            }
        }
        if (product != null) {
            val paywallType = paywallInfo?.paywallType ?: PaywallType.NONE
            val purchaseDuration = offerDuration.getAnalyticsName

            mixpanelAnalytics.PAYWALL_PRESS_PURCHASE(activitySource, paywallType.analyticsName, purchaseDuration)

            launch(Dispatchers.IO) {
                val isTrial = paywallInfo?.freeTrial?.isAvailable ?: false
                // Counts as a trial start only on a FREE_TRIAL paywall whose trial is available;
                // this flag also decides the cancel handling below.
                val startTrialClicked = paywallType == PaywallType.FREE_TRIAL && isTrial

                val completionResult = paywallService.purchaseSubscription(
                    activity,
                    product,
                    startTrialClicked,
                    paywallSessionId
                )

                if (completionResult.success) {
                    // Reads offerDuration again when the purchase finishes rather than using the
                    // purchaseDuration captured at tap time.
                    mixpanelAnalytics.PAYWALL_PURCHASE_COMPLETED(activitySource, paywallType.analyticsName, offerDuration.getAnalyticsName)

                    // Presenter calls change UI, so this block hops to Main; notifying and
                    // analytics then continue on IO.
                    withContext(Dispatchers.Main) {
                        presenter.setActivityResult(Activity.RESULT_OK)
                        presenter.hidePaywallOptions()
                        presenter.presentLoaderState(true)

                        val paywallCongratulationUrl = remoteConfigService.getPaywallCongratulationUrl()
                        presenter.presentSuccessScreen(paywallCongratulationUrl)
                    }

                    paywallService.notifyWasSubscribed()

                    // paywallTime is in milliseconds since construction.
                    internalAnalytics.eventSubscriptionSuccessful(
                        paywallTime = System.currentTimeMillis() - startTimeMillis,
                        paywallActivitiesCount = paywallActivitiesCount,
                        paywallSource = activitySource.toString()
                    )
                } else {
                    // Only a user cancellation of a trial start on the first-launch paywall
                    // changes the UI; other failures leave the screen as it was.
                    if (completionResult.userCancelled &&
                        startTrialClicked &&
                        activitySource == Source.FIRST_LAUNCH) {
                        withContext(Dispatchers.Main) {
                            presenter.presentNormalCloseButtons()
                        }
                    }
                }
            }
        }
    }

    override fun requestPaywallOptionsModal() {
        presenter.presentPaywallOptionsModal()
    }

    override fun requestOfferByDuration(offerDuration: OfferDuration) {
        val isRepeatTap = this.offerDuration == offerDuration
        val paywallType = paywallService.currentPaywallInfo?.paywallType ?: PaywallType.NONE

        // Logs the previously selected duration, not the tapped one; e.g. with ANNUAL selected,
        // tapping THREE_MONTH sends ANNUAL's name with isRepeatTap false.
        mixpanelAnalytics.PAYWALL_TAPPED_OPTION(
            activitySource,
            paywallType.analyticsName,
            episodeName,
            this.offerDuration.getAnalyticsName,
            isRepeatTap
        )

        // A tap on the already selected option neither counts as an activity nor changes the
        // selection.
        if (!isRepeatTap) {
            paywallActivitiesCount++
            this.offerDuration = offerDuration
        } else {
            presenter.presentRepeatTap()
        }
    }

    override fun resetOfferDuration() {
        offerDuration = OfferDuration.ANNUAL
    }

    override fun requestPrivacyPolicy() {
        presenter.presentPrivacyPolicy()
    }

    override fun requestTermsAndConditions() {
        presenter.presentTermsAndConditions()
    }

    override fun closeButtonClick() {
        mixpanelAnalytics.PAYWALL_CLOSE()

        val paywallInfo = paywallService.currentPaywallInfo
        // A best offer paywall shows a confirmation alert instead of closing immediately.
        if (paywallInfo?.paywallType == PaywallType.BEST_OFFER) {
            presenter.presentConfirmationAlert()
        } else {
            close()
        }
    }

    override fun close() {
        // The close event is queued on IO before the close itself, and its duration is measured
        // when that coroutine runs.
        trackCloseEvent()
        launch(Dispatchers.Main) {
            // The first-paywall broadcast goes out only for the first-launch source, and before
            // the activity closes.
            if (activitySource == Source.FIRST_LAUNCH) {
                presenter.presentFirstPaywallClosedBroadcast()
            }
            presenter.closeActivity()
        }
    }

    private fun trackCloseEvent() {
        launch(Dispatchers.IO) {
            // Milliseconds become fractional seconds, e.g. 2500 ms gives 2.5.
            val timeInPaywallSeconds = (System.currentTimeMillis() - startTimeMillis) / 1000f
            internalAnalyticsV2.paywallClose(paywallSessionId, timeInPaywallSeconds)
        }
    }

    override fun onScroll() {
        if (!scrollEventTracked) {
            scrollEventTracked = true
            mixpanelAnalytics.PAYWALL_SCROLL()
        }
    }
}
