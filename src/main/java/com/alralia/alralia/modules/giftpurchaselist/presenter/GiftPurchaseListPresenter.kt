/*
 * Forwards interactor results to the activity through a weak reference, so the presenter never
 * keeps the activity alive. Once the activity has been collected, every call does nothing.
 */
package com.alralia.alralia.modules.giftpurchaselist.presenter

import com.alralia.alralia.modules.giftpurchaselist.activity.GiftPurchaseListActivityInput
import com.alralia.alralia.networking.model.gift.GiftPurchase

import java.lang.ref.WeakReference

class GiftPurchaseListPresenter(private val activity: WeakReference<GiftPurchaseListActivityInput>) : GiftPurchaseListPresenterInput {

    //Internal
    override fun close() = activity.get()?.close() ?: Unit

    //LoaderState
    override fun presentLoaderState(visible: Boolean) {
        activity.get()?.displayLoaderState(visible)
    }

    //Content
    override fun presentGiftPurchaseList(purchases: List<GiftPurchase>) {
        activity.get()?.displayGiftPurchaseList(purchases)
    }

    /**
     * Passes the purchase's month count and code through unchanged; no formatting happens here.
     */
    override fun presentActivationCodeShare(totalMonths: Int, code: String) {
        activity.get()?.displayActivationCodeShare(totalMonths, code)
    }

}
