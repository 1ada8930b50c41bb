/*
 * Suspending source for the gift purchase list; null means no response was obtained.
 */
package com.alralia.alralia.modules.giftpurchaselist.networking

import com.alralia.alralia.networking.model.gift.GiftPurchaseListResponse

interface GiftPurchaseListNetworkingInput {
    suspend fun getGiftPurchaseList(): GiftPurchaseListResponse?
}
