/*
 * Drives a four-page estimated-results flow: initialize asks the presenter to show results for the
 * practice goal, and next and previous requests are passed on to the presenter. The current page
 * is known only through onPageSelected, so page changes must be reported for requestNext to detect
 * the last page. On the last page, requestNext sends an onboarding-finished analytics event on an
 * IO coroutine without waiting for it, then either shows a paywall or closes.
 */
package com.alralia.alralia.modules.estimatedresults.interactor

import com.alralia.alralia.modules.estimatedresults.presenter.EstimatedResultsPresenterInput
import com.alralia.alralia.modules.firstlaunch.model.PracticeGoal
import com.alralia.alralia.modules.paywall.model.PaywallType
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.paywall.PaywallServiceInput

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class EstimatedResultsInteractor(
    private val presenter: EstimatedResultsPresenterInput,
    private val localStorage: LocalStorageInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val internalAnalyticsV2: InternalAnalyticsV2Input,
    private val paywallService: PaywallServiceInput,
    private val practiceGoal: PracticeGoal,
    private val engagementRate: Float,
    private val age: String?,
    private val how: Int?,
    private val userLevel: String
) : EstimatedResultsInteractorInput,
        CoroutineScope by MainScope() {

    /**
     * Zero-based, so the last page is pagesCount - 1, which is index 3.
     */
    private var currentIndex: Int = 0
    private val pagesCount: Int = 4

    override fun initialize() {
        presenter.presentEstimatedResults(practiceGoal)
    }

    override fun requestNext() {
        // On the last page, finish onboarding instead of moving forward
        if (currentIndex == pagesCount - 1) {
            trackOnboardingFinishedEvent()

            // Runs right after launch returns, without waiting for the analytics event to be sent.
            checkPaywallAndClose()
        } else {
            presenter.presentNext()
        }
    }

    override fun requestPrevious() {
        presenter.presentPrevious()
    }

    override fun onPageSelected(position: Int) {
        currentIndex = position
    }

    private fun trackOnboardingFinishedEvent() {
        launch(Dispatchers.IO) {
            // Seconds since localStorage.lastLaunchTimeMillis, so a gap of 90,500 ms gives 90.5.
            val duration = (System.currentTimeMillis() -
                    localStorage.lastLaunchTimeMillis) / 1000.0f

            internalAnalyticsV2.onboardingFinished(
                duration,
                engagementRate,
                age,
                how,
                userLevel,
                practiceGoal.minutesPerDay,
                localStorage.notificationIsEnabled,
                localStorage.currentLanguage
            )
        }
    }

    private fun checkPaywallAndClose() {
        val currentPaywall = paywallService.currentPaywallInfo
        // Missing paywall info counts as PaywallType.NONE, so the flow closes directly.
        val paywallType = currentPaywall?.paywallType ?: PaywallType.NONE

        if (paywallType != PaywallType.NONE) {
            presenter.presentPaywall()
        } else {
            close()
        }
    }

    private fun close() {
        presenter.closeActivity()
    }
}
