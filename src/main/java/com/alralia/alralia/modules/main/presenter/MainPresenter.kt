/*
 * Forwards each presentation request to the main activity by calling its matching display, show,
 * hide or open method, passing the arguments through unchanged. The activity is held through a
 * weak reference, so each call looks it up again and does nothing once it has been collected.
 * Apart from that reference no state is kept, and nothing is queued or replayed for a later
 * activity.
 */
package com.alralia.alralia.modules.main.presenter

import com.alralia.alralia.modules.main.activity.MainActivityInput
import com.alralia.alralia.modules.main.model.TabItemState
import com.alralia.alralia.modules.paywall.model.PaywallType
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

/**
 * Holding the activity weakly stops this presenter from keeping a destroyed activity in memory.
 * Any call made after that point is dropped without error.
 */
class MainPresenter(private val activity: WeakReference<MainActivityInput>) : MainPresenterInput {
    override fun presentNavigationState(state: TabItemState) {
        this.activity.get()?.displayNavigationState(state)
    }

    override fun presentAuthorizedWithLink(email: String) {
        this.activity.get()?.displayAuthorizedWithLink(email)
    }

    override fun presentLanguageActivity() {
        this.activity.get()?.displayLanguageActivity()
    }

    override fun presentOnboardingActivity() {
        this.activity.get()?.displayOnboardingActivity()
    }

    override fun showLoader() {
        this.activity.get()?.showLoader()
    }

    override fun hideLoader() {
        this.activity.get()?.hideLoader()
    }

    override fun presentPaywall(source: Source) {
        this.activity.get()?.displayPaywall(source)
    }

    override fun presentWinbackOffer(source: Source, isFirstOffer: Boolean) {
        this.activity.get()?.displayWinbackOffer(source, isFirstOffer)
    }

    override fun presentMinimalVersionAlert() {
        this.activity.get()?.showMinimalVersionAlert()
    }

    override fun presentNewestVersionAlert() {
        this.activity.get()?.showNewestVersionAlert()
    }

    /**
     * Turns the generic update request into the activity's call that opens the Google Play update
     * page.
     */
    override fun presentUpdate() {
        this.activity.get()?.openGooglePlayUpdatePage()
    }

    override fun presentTabs() {
        this.activity.get()?.displayTabs()
    }

    override fun presentLoaderTitle(title: String, showProgress: Boolean) {
        this.activity.get()?.displayLoaderTitle(title, showProgress)
    }

    override fun presentLoaderMessage(message: String) {
        this.activity.get()?.displayLoaderMessage(message)
    }

    override fun hidePaywallBadge() {
        this.activity.get()?.hidePaywallBadge()
    }

    /**
     * Expiration time and discount reach the activity as given; this class neither checks nor
     * converts them.
     */
    override fun showPaywallBadge(
        currentPaywallType: PaywallType,
        trialAvailable: Boolean,
        expirationMillis: Long,
        discount: Int
    ) {
        this.activity.get()?.showPaywallBadge(currentPaywallType, trialAvailable, expirationMillis, discount)
    }

    override fun hideGiftBadge() {
        this.activity.get()?.hideGiftBadge()
    }

    override fun showGiftBadge(image: String, text: String) {
        this.activity.get()?.showGiftBadge(image, text)
    }

    override fun presentGiftForYouModal(source: Source) {
        this.activity.get()?.displayGiftForYouModal(source)
    }

    override fun presentMyProgressStreak() {
        this.activity.get()?.displayMyProgressStreak()
    }

    /**
     * A restart request is lost, like every other call here, if the activity has already been
     * collected.
     */
    override fun presentMainActivityRestart() {
        this.activity.get()?.displayMainActivityRestart()
    }

    override fun presentWordsToLearn() {
        this.activity.get()?.displayWordsToLearn()
    }

    override fun presentDailyWidgetUpdate() {
        this.activity.get()?.displayDailyWidgetUpdate()
    }

    override fun presentGiftPurchaseScreen() {
        this.activity.get()?.displayGiftPurchaseScreen()
    }
}
