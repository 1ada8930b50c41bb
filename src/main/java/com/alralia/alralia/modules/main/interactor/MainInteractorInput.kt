/*
 * Declares every request the main interactor accepts: startup and loader control, sign-in from an
 * email link, tab navigation, and opening the paywall, streak, words and gift screens. It also
 * covers update checks, paywall badge expiry and analytics for app opens from the widget or a
 * notification.
 */
package com.alralia.alralia.modules.main.interactor

import android.net.Uri
import com.alralia.alralia.modules.main.model.TabItemState
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.analytics.mixpanel.model.WidgetAppOpenedSource

interface MainInteractorInput {
    fun initialize()

    fun checkOnboardingOnNewIntent()

    fun hideLoader()

    fun stopLoaderAnimation()

    fun firstLoadCompleted()

    fun authorizeByEmailLink(emailLink: Uri)

    fun requestDailyWidgetUpdate()

    fun requestNavigationState(state: TabItemState)

    fun requestPaywall(source: Source)

    fun requestPaywallUpdate()

    fun requestMyProgressStreak()

    fun requestWordsToLearn()

    fun requestGiftPurchaseScreen()

    fun requestUpdate()

    fun updateStatusChecked()

    fun paywallBadgeTimeExpired()

    fun trackWidgetAppOpenedEvent(source: WidgetAppOpenedSource)

    fun trackApplicationOpenedFromNotificationEvent(notificationText: String)
}
