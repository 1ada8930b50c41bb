/*
 * Defines the calls the main interactor uses to drive the screen. These cover navigation state,
 * the language and onboarding screens, loader visibility and text, paywall, winback and gift flows
 * with their badges, and version alerts and updates. MainPresenter implements each one by
 * forwarding it to the activity, so the interactor never touches the activity directly.
 */
package com.alralia.alralia.modules.main.presenter

import com.alralia.alralia.modules.main.model.TabItemState
import com.alralia.alralia.modules.paywall.model.PaywallType
import com.alralia.alralia.services.analytics.mixpanel.model.Source

interface MainPresenterInput {
    fun presentNavigationState(state: TabItemState)

    fun presentAuthorizedWithLink(email: String)

    fun presentLanguageActivity()

    fun presentOnboardingActivity()

    fun showLoader()

    fun hideLoader()

    fun presentPaywall(source: Source)

    fun presentWinbackOffer(source: Source, isFirstOffer: Boolean)

    fun presentMinimalVersionAlert()

    fun presentNewestVersionAlert()

    fun presentUpdate()

    fun presentTabs()

    fun presentLoaderTitle(title: String, showProgress: Boolean)

    fun presentLoaderMessage(message: String)

    fun hidePaywallBadge()

    /**
     * The paywall badge receives the paywall type, trial availability, an expiration time in
     * milliseconds and a discount in one call.
     */
    fun showPaywallBadge(currentPaywallType: PaywallType, trialAvailable: Boolean, expirationMillis: Long, discount: Int)

    fun hideGiftBadge()

    fun showGiftBadge(image: String, text: String)

    fun presentGiftForYouModal(source: Source)

    fun presentMyProgressStreak()

    fun presentMainActivityRestart()

    fun presentWordsToLearn()

    fun presentDailyWidgetUpdate()

    fun presentGiftPurchaseScreen()
}
