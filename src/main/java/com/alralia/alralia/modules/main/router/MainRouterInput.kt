/*
 * Lists every navigation action the main screen can trigger, so callers depend on this contract
 * rather than on MainRouter itself.
 */
package com.alralia.alralia.modules.main.router

import com.alralia.alralia.services.analytics.mixpanel.model.Source

interface MainRouterInput {
    fun openLanguageActivity()
    fun openOnboardingActivity()
    fun openPaywall(source: Source)
    fun openWinbackOffer(source: Source, isFirstOffer: Boolean)
    fun openGiftForYouModal(source: Source)
    fun openMyProgressStreak()
    fun restartMainActivity()
    fun openGiftPurchaseScreen()
}
