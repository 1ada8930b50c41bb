/*
 * Called by the interactor to close the screen, toggle the loader, show purchases, and share an
 * activation code.
 */
package com.alralia.alralia.modules.giftpurchaselist.presenter

import com.alralia.alralia.networking.model.gift.GiftPurchase

interface GiftPurchaseListPresenterInput {
    //Internal
    fun close()

    //LoaderState
    fun presentLoaderState(visible: Boolean)

    //Content
    fun presentGiftPurchaseList(purchases: List<GiftPurchase>)
    fun presentActivationCodeShare(totalMonths: Int, code: String)
}
