/*
 * Handles requests from the gift-code activation screen. It runs the code request on the IO
 * dispatcher, then goes back to the main dispatcher so the presenter can show a result dialog. The
 * isLoading flag is set before the request and cleared after it, and new activations are turned
 * away while it is set.
 */
package com.alralia.alralia.modules.giftactivation.interactor

import com.alralia.alralia.modules.giftactivation.networking.GiftActivationNetworkingInput
import com.alralia.alralia.modules.giftactivation.presenter.GiftActivationPresenterInput
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.remoteconfig.RemoteConfigServiceInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

class GiftActivationInteractor(
    private val presenter: GiftActivationPresenterInput,
    private val networking: GiftActivationNetworkingInput,
    private val remoteConfigService: RemoteConfigServiceInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
) : GiftActivationInteractorInput, CoroutineScope by MainScope() {

    private var isLoading = AtomicBoolean(false)

    override fun close() {
        presenter.close()
    }

    override fun requestCodeActivation(code: String) {
        // Taps made while a request runs are ignored, so each request gives one network call and
        // one dialog.
        if (isLoading.get()) return
        isLoading.set(true)
        presenter.presentApplyButtonState(true)

        launch(Dispatchers.IO) {
            val response = networking.activateGiftCode(code)

            withContext(Dispatchers.Main) {
                // A null response, which the networking layer returns when the call throws, is
                // shown as a failure, like a false result.
                if (response != null && response.result) {
                    presenter.presentSuccessDialog(response.totalMonths)
                } else {
                    presenter.presentFailedDialog()
                }
                presenter.presentApplyButtonState(false)
            }

            // The flag is cleared only after the dialog and the button reset have run.
            isLoading.set(false)
        }
    }

    override fun requestSuccessScreen() {
        val url = remoteConfigService.getPaywallCongratulationUrl()
        presenter.presentSuccessScreen(url)
    }

    override fun requestJourneyScreen() {
        presenter.presentJourneyScreen()
    }
}
