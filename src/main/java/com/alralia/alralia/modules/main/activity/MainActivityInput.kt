/*
 * Lists the commands the main screen accepts from other code, so screen logic can drive it without
 * referring to the activity class. The calls cover navigation to other screens, paywall, win-back
 * and gift offers, loader text, version alerts and badge visibility.
 */
package com.alralia.alralia.modules.main.activity

import com.alralia.alralia.modules.main.model.TabItemState
import com.alralia.alralia.modules.paywall.model.PaywallType
import com.alralia.alralia.services.analytics.mixpanel.model.Source

interface MainActivityInput {

    fun displayOnboardingActivity()

    fun displayLanguageActivity()

    fun displayMainActivityRestart()

    fun displayPaywall(
        source: Source
    )

    fun displayMyProgressStreak()

    fun displayTabs()

    fun displayNavigationState(state: TabItemState)

    fun displayDailyWidgetUpdate()

    fun displayWordsToLearn()

    /**
     * isFirstOffer lets the activity tell the first win-back offer apart from later ones.
     */
    fun displayWinbackOffer(
        source: Source,
        isFirstOffer: Boolean
    )

    /**
     * The badge receives the paywall type, trial availability, expiry time in milliseconds and a
     * discount value to render.
     */
    fun showPaywallBadge(
        currentPaywallType: PaywallType,
        trialAvailable: Boolean,
        expirationMillis: Long,
        discount: Int
    )

    fun hidePaywallBadge()

    fun showLoader()

    fun hideLoader()

    fun showNewestVersionAlert()

    fun showMinimalVersionAlert()

    fun displayLoaderTitle(title: String, showProgress: Boolean)

    fun displayLoaderMessage(message: String)

    fun displayAuthorizedWithLink(email: String)

    fun displayGiftPurchaseScreen()

    fun displayGiftForYouModal(source: Source)

    fun showGiftBadge(
        image: String,
        text: String
    )

    fun hideGiftBadge()

    fun paywallRequestedFromChildFragment(source: Source)

    fun firstLoadCompleted()

    fun openGooglePlayUpdatePage()
}
