/*
 * Runs the winback offer screen: on a first offer it collects cancellation reasons and feedback
 * text before revealing a discounted offer, and otherwise it shows the offer straight away.
 * Prices, discount and expiry come from the paywall service, and every screen change goes out
 * through the presenter. One interactor keeps the selected reasons, the free text, a tap counter,
 * a start time and a session id, and these feed its analytics events. Work runs on a main-thread
 * scope, and network, analytics and purchase calls move to the IO dispatcher.
 */
package com.alralia.alralia.modules.winbackoffer.interactor

import android.app.Activity
import android.os.Build
import com.alralia.alralia.modules.paywall.model.PaywallType
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReason
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem
import com.alralia.alralia.modules.winbackoffer.networking.WinbackOfferNetworkingInput
import com.alralia.alralia.modules.winbackoffer.presenter.WinbackOfferPresenterInput
import com.alralia.alralia.networking.model.cancelsubscription.CancelSubscriptionFeedbackData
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
 * Delegating to MainScope makes a plain launch run on the main thread, so every background call
 * here names Dispatchers.IO explicitly.
 */
class WinbackOfferInteractor(
    private val presenter: WinbackOfferPresenterInput,
    private val networking: WinbackOfferNetworkingInput,
    private val paywallService: PaywallServiceInput,
    private val internalAnalytics: InternalAnalyticsInput,
    private val internalAnalyticsV2: InternalAnalyticsV2Input,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val localStorage: LocalStorageInput,
    private val remoteConfigService: RemoteConfigServiceInput,
    private var activitySource: Source,
    private val episodeName: String,
    private val isFirstOffer: Boolean,
) : WinbackOfferInteractorInput, CoroutineScope by MainScope() {
    /**
     * Whitespace-only text counts as empty when deciding whether the continue button is enabled.
     */
    private var reasonText: String = ""

    /**
     * All five reasons start unselected; it is a var because reasonSelected swaps in a copied
     * list.
     */
    private var cancellationReasons: List<UserComplaintReasonItem> = listOf(
        UserComplaintReason.TOO_DIFFICULT,
        UserComplaintReason.DID_NOT_LIKE_THE_QUALITY,
        UserComplaintReason.TOO_EXPENSIVE,
        UserComplaintReason.NOT_READY_TO_SUBSCRIBE,
        UserComplaintReason.TECHNICAL_ISSUES,
    ).map { UserComplaintReasonItem(reason = it, isSelected = false) }

    private var paywallActivitiesCount = 0
    /**
     * Reset when the offer is revealed after feedback, so on the first-offer path timing starts at
     * the offer rather than at the reasons screen.
     */
    private var startTimeMillis: Long = System.currentTimeMillis()
    /**
     * Created once per interactor, so the open, purchase and close events of one screen share the
     * same id.
     */
    private val paywallSessionId: String = UUID.randomUUID().toString()

    override fun initialize() {
        // The first-offer path tracks no open event here; that happens in
        // requestSubscriptionScreen once the offer is actually shown.
        if (isFirstOffer) {
            activitySource = Source.WINBACK
            presenter.presentCancellationReasons(cancellationReasons)
        } else {
            presenter.presentLoaderState(true)
            presenter.presentOnlyOffer()
            presenter.presentOfferTimer(
                expiresMillis = paywallService.currentPaywallInfo?.offerExpiresMillis ?: 0,
            )
            trackPaywallOpenEvent()
        }
        // Runs on both paths; when paywall info is missing it closes the screen instead of
        // presenting prices.
        processSubscriptionData()
    }

    private fun trackPaywallOpenEvent() = launch(Dispatchers.IO) {
        mixpanelAnalytics.PAYWALL_VIEW(
            activitySource,
            PaywallType.WINBACK_OFFER.analyticsName,
            episodeName,
        )
        internalAnalyticsV2.paywallOpen(
            paywallSessionId = paywallSessionId,
            paywallType = PaywallType.WINBACK_OFFER.analyticsName,
        )
    }

    private fun processSubscriptionData() {
        val paywallInfo = paywallService.currentPaywallInfo
        // Going through close() also records the internal paywall close event.
        if (paywallInfo == null) close()
        else {
            val currentLanguage = localStorage.getCurrentLanguage()
            val priceFormatter = paywallService.getPriceFormatter(currentLanguage)

            val price = priceFormatter.format(paywallInfo.prices.winbackOfferPrice)
            // The weekly figure is the offer price divided by 13, so a price of 26.0 shows 2.0 per
            // week.
            val pricePerWeek =
                priceFormatter.format(paywallInfo.prices.winbackOfferPrice.toFloat() / 13)
            presenter.presentDiscountImage(discount = paywallInfo.currentDiscount)
            // On the first-offer path the animation plays later, in requestSubscriptionScreen.
            if (!isFirstOffer) presenter.presentDiscountImageAnimation()

            presenter.presentFullPrice(price = price)
            presenter.presentPricePerWeek(pricePerWeek = pricePerWeek)

            // Hides the loader turned on in initialize on the non-first path.
            presenter.presentLoaderState(visible = false)
        }
    }

    override fun requestFeedbackScreen() = presenter.presentFeedbackScreen()

    override fun reasonTextChanged(text: String) {
        reasonText = text
        checkContinueButton()
    }

    override fun reasonSelected(model: UserComplaintReasonItem) {
        // Items have a mutable isSelected, so copying first leaves the items of the list already
        // given to the presenter unchanged.
        cancellationReasons = cancellationReasons.map { it.copy() }
        // The new state is the inverse of the tapped model's flag, applied to the first item with
        // the same reason.
        cancellationReasons.firstOrNull { it.reason == model.reason }
            ?.let { it.isSelected = !model.isSelected }
        presenter.presentCancellationReasons(cancellationReasons)
        checkContinueButton()
    }

    override fun requestSubscriptionScreen() {
        launch(Dispatchers.IO) {
            val reasons = cancellationReasons.filter { it.isSelected }.map { it.reason.toString() }
            val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"
            val version = Build.VERSION.RELEASE
            val app = "10.5.0"
            val source = Source.WINBACK.toString()
            val dataModel = CancelSubscriptionFeedbackData(
                reasons = reasons,
                text = reasonText,
                osVersion = version,
                appVersion = app,
                deviceModel = deviceName,
                source = source,
            )
            // Sent in the background, and its result does not affect what the screen shows next.
            networking.sendSubscriptionCancellationFeedback(data = dataModel)
        }

        // Started in its own coroutine and not awaited, so the offer appears without waiting for
        // it.
        launch(Dispatchers.IO) { paywallService.startWinbackTimer() }

        startTimeMillis = System.currentTimeMillis()
        trackPaywallOpenEvent()
        // Offer timer runs for four hours
        presenter.presentOfferTimer(expiresMillis = System.currentTimeMillis() + 14_400_000L)
        presenter.presentSubscriptionScreen()
        presenter.presentDiscountImageAnimation()
        presenter.presentGratitudeBanner()
    }

    override fun requestPrivacyPolicy() = presenter.presentPrivacyPolicy()

    override fun requestTermsAndConditions() = presenter.presentTermsAndConditions()

    override fun requestPayment(activity: Activity) {
        // Counts every tap, even when no winback product is available, and is reported as
        // paywallActivitiesCount on success.
        paywallActivitiesCount++
        paywallService.currentPaywallInfo?.products?.winbackOfferPackage
            ?.let { product ->
                mixpanelAnalytics.PAYWALL_PRESS_PURCHASE(
                    activitySource,
                    PaywallType.WINBACK_OFFER.analyticsName,
                    "",
                )
                // The purchase runs on IO, and presenter calls switch back to Main through
                // withContext.
                launch(Dispatchers.IO) {
                    val result = paywallService.purchaseSubscription(
                        activity = activity,
                        aPackage = product,
                        notificationRequired = false,
                        paywallSessionId = paywallSessionId,
                    )
                    // On failure nothing is presented and the loader state stays as it was.
                    if (result.success) {
                        mixpanelAnalytics.PAYWALL_PURCHASE_COMPLETED(
                            activitySource,
                            PaywallType.WINBACK_OFFER.analyticsName,
                            "",
                        )

                        // The loader stays visible while notifyWasSubscribed runs, and the success
                        // screen then replaces the view without hiding it.
                        withContext(Dispatchers.Main) {
                            presenter.presentLoaderState(visible = true)
                        }
                        paywallService.notifyWasSubscribed()

                        withContext(Dispatchers.Main) {
                            presenter.presentSuccessScreen(successVideoUrl = remoteConfigService.getPaywallCongratulationUrl())
                        }

                        // paywallTime is in milliseconds since startTimeMillis, and the counter
                        // includes taps made while no product was available.
                        internalAnalytics.eventSubscriptionSuccessful(
                            paywallTime = System.currentTimeMillis() - startTimeMillis,
                            paywallActivitiesCount = paywallActivitiesCount,
                            paywallSource = activitySource.toString(),
                        )
                    }
                }
            }
    }

    /**
     * Only the Mixpanel close event is sent here, while the internal v2 close event is sent from
     * close().
     */
    override fun trackCloseEvent() = mixpanelAnalytics.PAYWALL_CLOSE()

    private fun checkContinueButton() {
        // The button is enabled by non-blank text or by at least one selected reason, so text "  "
        // with nothing selected leaves it disabled.
        val enabled: Boolean = if (reasonText.trim().isEmpty()) {
            cancellationReasons.any {
                it.isSelected
            }
        } else {
            true
        }
        presenter.presentFeedbackNextButtonState(enabled = enabled)
    }

    override fun close() {
        launch(Dispatchers.IO) {
            // Converted to fractional seconds, so 90500 ms becomes 90.5.
            val sessionDurationSeconds =
                (System.currentTimeMillis() - startTimeMillis) / 1000.0f
            internalAnalyticsV2.paywallClose(
                paywallSessionId = paywallSessionId,
                paywallTotalTimeSeconds = sessionDurationSeconds
            )
        }
        // The presenter closes at once, without waiting for the analytics coroutine.
        presenter.close()
    }
}
