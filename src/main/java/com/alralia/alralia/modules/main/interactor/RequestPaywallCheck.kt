/*
 * Keeps the source it was built with and passes it to the interactor's paywall request on every
 * call.
 */
package com.alralia.alralia.modules.main.interactor

import com.alralia.alralia.services.analytics.mixpanel.model.Source

internal class RequestPaywallCheck(
    private val interactor: MainInteractor,
    private val source: Source
) {
    operator fun invoke() {
        interactor.requestPaywall(source)
    }
}
