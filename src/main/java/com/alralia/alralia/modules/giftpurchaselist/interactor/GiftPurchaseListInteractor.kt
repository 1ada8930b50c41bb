/*
 * Loads the gift purchase list in the background and passes it to the presenter, or closes the
 * screen when nothing comes back. Coroutines start in the class's own main-thread scope. The fetch
 * runs on the IO dispatcher, and results switch back to Main before any presenter call.
 */
package com.alralia.alralia.modules.giftpurchaselist.interactor

import com.alralia.alralia.modules.giftpurchaselist.networking.GiftPurchaseListNetworkingInput
import com.alralia.alralia.modules.giftpurchaselist.presenter.GiftPurchaseListPresenterInput
import com.alralia.alralia.networking.model.gift.GiftPurchase
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GiftPurchaseListInteractor(
    private val presenter: GiftPurchaseListPresenterInput,
    private val networking: GiftPurchaseListNetworkingInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput
) : GiftPurchaseListInteractorInput,
    CoroutineScope by MainScope() {

    override fun initialize() {
        launch(Dispatchers.IO) {
            val response = networking.getGiftPurchaseList()
            // A null response means the request threw, because the networking layer turns
            // exceptions into null. In that case the screen closes instead of showing an empty
            // list.
            if (response != null) {
                withContext(Dispatchers.Main) {
                    presenter.presentGiftPurchaseList(response.purchases)
                    // The loader is hidden only after the list has been delivered.
                    presenter.presentLoaderState(false)
                }
            } else close()
        }
    }

    override fun close() = presenter.close()

    override fun requestActivationCodeShare(item: GiftPurchase) {
        presenter.presentActivationCodeShare(item.totalMonths, item.code)
    }

}
