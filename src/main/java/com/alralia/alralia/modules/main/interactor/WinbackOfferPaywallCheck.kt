/*
 * Keeps the source it was built with and, on each call, has the presenter show the winback offer
 * for it with the flag set to true.
 */
package com.alralia.alralia.modules.main.interactor

import com.alralia.alralia.services.analytics.mixpanel.model.Source

internal class WinbackOfferPaywallCheck(
    private val interactor: MainInteractor,
    private val source: Source,
) {
    operator fun invoke() {
        interactor.presenter.presentWinbackOffer(source, true)
    }
}
