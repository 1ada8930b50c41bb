/*
 * Interactor contract: load the list, close, and share one purchase's activation code.
 */
package com.alralia.alralia.modules.giftpurchaselist.interactor

import com.alralia.alralia.networking.model.gift.GiftPurchase

interface GiftPurchaseListInteractorInput {
    fun initialize()
    fun close()
    fun requestActivationCodeShare(item: GiftPurchase)
}
