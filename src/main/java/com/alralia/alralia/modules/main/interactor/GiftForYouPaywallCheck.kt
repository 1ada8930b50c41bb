/*
 * Keeps the source it was built with and, on each call, has the presenter show the gift-for-you
 * modal tagged with that source.
 */
package com.alralia.alralia.modules.main.interactor

import com.alralia.alralia.services.analytics.mixpanel.model.Source

internal class GiftForYouPaywallCheck(
    private val interactor: MainInteractor,
    private val source: Source
) {
    operator fun invoke() {
        interactor.presenter.presentGiftForYouModal(source)
    }
}
