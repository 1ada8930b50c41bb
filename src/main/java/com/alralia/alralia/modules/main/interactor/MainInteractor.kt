/*
 * Runs the main screen's startup and paywall flow. It shows a loader with timed messages, fetches
 * remote config, then follows one of four startup paths (fresh onboarding, return from onboarding
 * languages, email-link sign-in or normal start). Each path signs the user in if needed and
 * prepares the network on the IO dispatcher, then hands off to a task object on the main thread.
 * Paywall display is deduplicated through `lastShownPaywall`, and the current tab decides the
 * paywall source. All coroutines run in this object's own `MainScope`.
 */
package com.alralia.alralia.modules.main.interactor

import android.net.Uri
import android.util.Log
import com.alralia.alralia.modules.dailywords.widget.DailyWordsWidget
import com.alralia.alralia.modules.main.model.TabItemState
import com.alralia.alralia.modules.main.networking.MainNetworkingInput
import com.alralia.alralia.modules.main.presenter.MainPresenterInput
import com.alralia.alralia.modules.paywall.model.PaywallType
import com.alralia.alralia.services.analytics.internal.InternalAnalyticsInput
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.analytics.mixpanel.model.WidgetAppOpenedSource
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.paywall.PaywallServiceInput
import com.alralia.alralia.services.remoteconfig.RemoteConfigServiceInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput
import io.sentry.Sentry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Being a `CoroutineScope` by `MainScope()` means a plain `launch` runs on Main, so loader
 * animation calls reach the presenter directly. `openJourneyTab` and `openWordsToLearn` are vars
 * because `firstLoadCompleted` consumes each of them once.
 */
class MainInteractor(
    internal val presenter: MainPresenterInput,
    private val networking: MainNetworkingInput,
    private val internalAnalytics: InternalAnalyticsInput,
    private val internalAnalyticsV2: InternalAnalyticsV2Input,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val paywallService: PaywallServiceInput,
    internal val remoteConfigService: RemoteConfigServiceInput,
    private val localStorage: LocalStorageInput,
    private val emailAuthLink: Uri?,
    private val openedFromOnboardingLanguages: Boolean,
    private var openJourneyTab: Boolean,
    private var openWordsToLearn: Boolean,
): MainInteractorInput, CoroutineScope by MainScope() {

    companion object {
        /**
         * Played in order with a 500 ms lead-in and 3000 ms per entry, so the 39 entries take
         * about 0.5 + 39 × 3 = 117.5 s before the message is cleared.
         */
        val loaderMessages = listOf(
            "Personalizing content...",
            "Downloading interactive videos...",
            "Preparing your pronunciation pack...",
            "Translating subtitles...",
            "Adding music...",
            "Preparing awards...",
            "Getting video tips for you...",
            "Finishing touches (hopefully)!",
            "You are a few seconds early!",
            "Still faster than a Windows update...",
            "Want a joke while you wait?",
            "Here is a joke for you:",
            "Why are spiders so smart?",
            "They can find everything on the web!",
            "Still waiting? Oh oh!",
            "Did anyone tell you,",
            "you are extremely patient...",
            "Ok, here is another joke:",
            "Knock, knock",
            "Who's there?",
            "Interrupting cow",
            "Interrupting what?!",
            "MOO!",
            "Still waiting?",
            "Our bad, we'll fix it",
            "Here is another joke:",
            "Why was the cat sitting",
            "on the computer?",
            "It wanted to keep an eye on the mouse!",
            "Another one? Here you go:",
            "A man walks into a bar",
            "with a piece of asphalt",
            "under his arm and says:",
            "One beer, please, and one for the road!",
            "Still waiting?",
            "I would close the app by now...",
            "Patience truly is a virtue!",
            "Perhaps download the",
            "latest update instead?"
            )
    }

    /**
     * Only read here, by `requestPaywallUpdate`, which does nothing while this is false.
     */
    internal var initializationComplete = false

    /**
     * Kept so a restarted animation or `stopLoaderAnimation` can cancel the running message loop.
     */
    private var loaderMessageJob: Job? = null

    private val user: UserInput = User()

    /**
     * Holds nullable types because `currentPaywallInfo?.paywallType` may be null. A type in this
     * set is never auto-shown again by `checkAndShowPaywall` for the life of this interactor.
     */
    private val lastShownPaywall: MutableSet<PaywallType?> = mutableSetOf()

    /**
     * Starts at `JOURNEY` and is only changed by `requestNavigationState`; `requestPaywallUpdate`
     * maps it to an analytics `Source`.
     */
    private var navigationState: TabItemState = TabItemState.JOURNEY

    override fun initialize() {
        // Onboarding users get "Welcome!" and returning users get "Welcome back!", both with
        // animated messages. Coming back from onboarding languages shows an empty title with the
        // flag set and no messages.
        if (openedFromOnboardingLanguages.not() && localStorage.onboardingIsNeeded()) {
            presenter.presentLoaderTitle("Welcome!", false)
            playLoaderMessageAnimation()
        } else if (openedFromOnboardingLanguages) {
            presenter.presentLoaderTitle("", true)
        } else {
            presenter.presentLoaderTitle("Welcome back!", false)
            playLoaderMessageAnimation()
        }

        // Runs in every branch, after the loader has been set up.
        checkSoftAndForceUpdate()
    }

    override fun checkOnboardingOnNewIntent() {
        if (localStorage.onboardingIsNeeded()) {
            presenter.showLoader()
            presenter.presentMainActivityRestart()
        }
    }
    private fun playLoaderMessageAnimation() {
        // Cancelling first stops two loops from interleaving their messages on the same loader.
        loaderMessageJob?.cancel()
        loaderMessageJob = launch {
            delay(500)
            loaderMessages.forEach { message ->
                presenter.presentLoaderMessage(message)
                delay(3000)
            }
            presenter.presentLoaderMessage("")
        }
    }

    private fun checkSoftAndForceUpdate() {
        launch(Dispatchers.IO) {
            // The fetch runs on IO and the check only starts once it returns, so the check sees
            // the fetched config.
            remoteConfigService.fetch()

            withContext(Dispatchers.Main) {
                SoftAndForceUpdateCheck(this@MainInteractor)()
            }
        }
    }

    override fun updateStatusChecked() {
        // Fresh onboarding path: sign in if needed, move the analytics user id, check health,
        // prepare, then show language selection. No paywall info is fetched here.
        if (openedFromOnboardingLanguages.not() && localStorage.onboardingIsNeeded()) {
            launch(Dispatchers.IO) {
                if (user.userHasAuthorized().not()) {
                    user.authorize()
                }

                changeUserIdForAnalytics()

                networking.healthCheck()

                networking.prepareUnspeakable()

                withContext(Dispatchers.Main) {
                    StopLoaderAndPresentLanguage(this@MainInteractor).execute()
                }
            }
        } else if (openedFromOnboardingLanguages) {
            launch(Dispatchers.IO) {
                if (user.userHasAuthorized().not()) {
                    user.authorize()
                }

                changeUserIdForAnalytics()

                networking.healthCheck()

                networking.prepareUnspeakable()

                paywallService.fetchCurrentPaywallInfo()
                // Marking the current type as shown stops the first load from popping the paywall
                // right after onboarding.
                lastShownPaywall.add(paywallService.currentPaywallInfo?.paywallType)

                withContext(Dispatchers.Main) {
                    InitializeTabsAndPresentOnboarding(this@MainInteractor).execute()
                }
            }
        } else if (emailAuthLink != null) {
            // A sign-in link overrides the normal start. Without one, the normal start runs as not
            // link-authorized.
            authorizeByEmailLink(emailAuthLink)
        } else {
            emailLinkAuthorizationComplete(false)
        }
    }

    override fun authorizeByEmailLink(emailLink: Uri) {
        // Needs the stored email-link value; if it is empty the link is ignored and normal startup
        // runs.
        if (localStorage.emailLinkAuthorization.isNotEmpty()) {
            launch(Dispatchers.IO) {
                // The token is taken before signing in so the analytics id can be moved to the new
                // user afterwards. A null token is stored as "", which `changeUserIdForAnalytics`
                // treats as nothing to do.
                val token = internalAnalytics.getTokenForUserIdChanging()

                localStorage.tokenForUserIdChanging = token ?: ""

                val authResult = user.authorize(emailLink, localStorage.emailLinkAuthorization)

                if (authResult.success) {
                    changeUserIdForAnalytics()

                    withContext(Dispatchers.Main) {
                        AuthorizeByEmailLinkSucceeded(this@MainInteractor)()
                    }

                    // The sign-in event is recorded only after the success task has run on Main.
                    internalAnalyticsV2.signIn(localStorage.emailLinkAuthorization)
                } else {
                    Log.e("user.authorize", authResult.error?.message ?: "")

                    withContext(Dispatchers.Main) {
                        AuthorizeByEmailLinkFailed(this@MainInteractor)()
                    }

                    // Failure still runs the failure task before the error, if any, is reported.
                    authResult.error?.let { Sentry.captureException(it) }
                }
            }
        } else {
            emailLinkAuthorizationComplete(false)
        }
    }

    private suspend fun changeUserIdForAnalytics() {
        // One-shot: clearing the token after use makes later calls on any startup path skip the id
        // change.
        if (localStorage.tokenForUserIdChanging.isNotEmpty()) {
            internalAnalytics.changeUserId(localStorage.tokenForUserIdChanging)
            localStorage.tokenForUserIdChanging = ""
        }
    }

    override fun hideLoader() {
        presenter.hideLoader()
    }

    internal fun initializeTabsUI() {
        presenter.presentTabs()
    }

    /**
     * Also used with false for a plain start. Unlike the onboarding-languages path, it adds
     * nothing to `lastShownPaywall`, so the first load may still auto-show a paywall.
     */
    internal fun emailLinkAuthorizationComplete(authorizedWithLink: Boolean) {
        if (authorizedWithLink) {
            presenter.presentAuthorizedWithLink(localStorage.emailLinkAuthorization)
        }

        launch(Dispatchers.IO) {
            if (user.userHasAuthorized().not()) {
                user.authorize()
            }

            networking.healthCheck()

            networking.prepareUnspeakable()

            paywallService.fetchCurrentPaywallInfo()

            withContext(Dispatchers.Main) {
                EmailLinkAuthorizationCompleteTask(this@MainInteractor)()
            }
        }
    }

    private suspend fun checkAndShowPaywall(source: Source) {
        // The winback offer takes priority and skips every later guard, including the dedupe set,
        // so it can appear on every check while the backend reports it.
        if (networking.getShowWinbackOffer()) {
            withContext(Dispatchers.Main) {
                WinbackOfferPaywallCheck(this@MainInteractor, source)()
            }

            return
        }
        val currentPaywallInfo = paywallService.currentPaywallInfo ?: return
        val type = currentPaywallInfo.paywallType ?: return

        // Suppressed when there is no info or type, the type is `NONE`, the user is subscribed, or
        // the type was already shown.
        if (type == PaywallType.NONE) return

        if (currentPaywallInfo.isSubscribed) return

        if (lastShownPaywall.contains(type)) return

        when (type) {
            PaywallType.BEST_OFFER -> {
                // Showing `BEST_OFFER` also marks `SPECIAL_OFFER`. For example, after the gift
                // screen a later check returning `SPECIAL_OFFER` returns early instead of showing
                // a second offer.
                lastShownPaywall.add(PaywallType.BEST_OFFER)
                lastShownPaywall.add(PaywallType.SPECIAL_OFFER)

                withContext(Dispatchers.Main) {
                    GiftForYouPaywallCheck(this@MainInteractor, source)()
                }
            }
            else -> {
                lastShownPaywall.add(type)

                withContext(Dispatchers.Main) {
                    RequestPaywallCheck(this@MainInteractor, source)()
                }
            }
        }
    }

    override fun requestUpdate() {
        presenter.presentUpdate()
    }

    override fun trackApplicationOpenedFromNotificationEvent(notificationText: String) {
        mixpanelAnalytics.APPLICATION_OPENED_NOTIFICATION(notificationText)
    }

    override fun stopLoaderAnimation() {
        loaderMessageJob?.cancel()
        presenter.presentLoaderTitle("", false)
        presenter.presentLoaderMessage("")
    }

    override fun requestPaywallUpdate() {
        // Ignored until initialization completes. After that it refreshes paywall info, updates
        // the UI on Main, then may auto-show a paywall tagged with the current tab.
        if (initializationComplete) {
            launch(Dispatchers.IO) {
                paywallService.fetchCurrentPaywallInfo()

                withContext(Dispatchers.Main) {
                    PaywallUpdateTask(this@MainInteractor)()
                }

                // The `when` covers every `TabItemState` one-to-one, so adding a tab requires a
                // matching `Source`.
                val source = when (navigationState) {
                    TabItemState.JOURNEY -> {
                        Source.JOURNEY
                    }
                    TabItemState.SPEAK -> {
                        Source.SPEAK
                    }
                    TabItemState.WORDS -> {
                        Source.WORDS
                    }
                    TabItemState.WATCH -> {
                        Source.WATCH
                    }
                }

                checkAndShowPaywall(source)
            }
        }
    }

    internal fun updateBottomBadges() {
        // Without fetched paywall info both badges are left as they are.
        val paywallInfo = paywallService.currentPaywallInfo ?: return

        if (paywallInfo.paywallType == PaywallType.NONE) {
            presenter.hidePaywallBadge()
        } else {
            presenter.showPaywallBadge(
                paywallInfo.paywallType,
                paywallInfo.freeTrial.isAvailable,
                paywallInfo.offerExpiresMillis,
                paywallInfo.currentDiscount
            )
        }

        // The gift badge needs a subscribed user and at least one promo. Only the first promo
        // counts, and its viewed flag is keyed by both user id and promo id, so another account
        // sees it again.
        if (paywallInfo.isSubscribed && paywallInfo.giftPromoList.isNotEmpty()) {
            val giftPromoInfo = paywallInfo.giftPromoList.first()

            if (localStorage.getGiftPromoViewed(user.id, giftPromoInfo.id).not()) {
                presenter.showGiftBadge(giftPromoInfo.image ?: "", giftPromoInfo.title)
            } else {
                presenter.hideGiftBadge()
            }
        } else {
            presenter.hideGiftBadge()
        }
    }

    override fun paywallBadgeTimeExpired() {
        launch(Dispatchers.IO) {
            paywallService.fetchCurrentPaywallInfo()

            withContext(Dispatchers.Main) {
                PaywallBadgeExpiredTask(this@MainInteractor)()
            }
        }
    }

    override fun requestPaywall(source: Source) {
        // User-initiated, so unlike `checkAndShowPaywall` it ignores the dedupe set and
        // subscription state. It opens only when the type is known and not `NONE`.
        val paywallType = paywallService.currentPaywallInfo?.paywallType ?: return

        if (paywallType != PaywallType.NONE) {
            when (paywallType) {
                PaywallType.WINBACK_OFFER -> {
                    presenter.presentWinbackOffer(source, false)
                }
                else -> {
                    presenter.presentPaywall(source)
                }
            }
        }
    }

    override fun firstLoadCompleted() {
        launch(Dispatchers.IO) {
            // Handles three cases: a widget streak open, a words-to-learn open, or a normal open
            // that may auto-show a paywall. The widget cases record the current type as shown, so
            // no paywall interrupts them.
            if (openWordsToLearn.not()) {
                if (openJourneyTab) {
                    // Resetting the flag makes any later call take the normal paywall path.
                    openJourneyTab = false
                    lastShownPaywall.add(paywallService.currentPaywallInfo?.paywallType)
                    trackWidgetAppOpenedEvent(WidgetAppOpenedSource.STREAK)
                } else {
                    checkAndShowPaywall(Source.START_APP)
                }
            } else {
                openWordsToLearn = false
                lastShownPaywall.add(paywallService.currentPaywallInfo?.paywallType)

                withContext(Dispatchers.Main) {
                    FirstLoadWordsTask(this@MainInteractor)()
                }

                trackWidgetAppOpenedEvent(WidgetAppOpenedSource.PRACTICE)
            }

            // Runs for all three cases, after any paywall or words task, and before the paywall
            // locale is reported.
            withContext(Dispatchers.Main) {
                FirstLoadCompletionTask(this@MainInteractor)()
            }

            internalAnalyticsV2.paywallLocale(paywallService.countryCode)
        }
    }

    override fun requestMyProgressStreak() {
        presenter.presentMyProgressStreak()
    }

    override fun requestWordsToLearn() {
        presenter.presentWordsToLearn()
    }

    override fun requestDailyWidgetUpdate() {
        launch(Dispatchers.IO) {
            // Widget data is written off the main thread before the UI task runs.
            DailyWordsWidget.updateWidgetsData(localStorage)

            withContext(Dispatchers.Main) {
                DailyWidgetUpdateTask(this@MainInteractor)()
            }
        }
    }

    override fun trackWidgetAppOpenedEvent(source: WidgetAppOpenedSource) {
        mixpanelAnalytics.WIDGET_APP_OPENED(source)
    }

    override fun requestGiftPurchaseScreen() {
        presenter.hideGiftBadge()
        presenter.presentGiftPurchaseScreen()
    }

    override fun requestNavigationState(state: TabItemState) {
        // Stored first so a paywall update after the switch is attributed to the new tab.
        navigationState = state
        presenter.presentNavigationState(state)
    }
}
