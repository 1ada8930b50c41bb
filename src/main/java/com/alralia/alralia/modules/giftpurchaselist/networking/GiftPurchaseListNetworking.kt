/*
 * Fetches the gift purchase list through the API service and turns any exception into a null
 * result, so callers only need a null check for failure.
 */
package com.alralia.alralia.modules.giftpurchaselist.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.gift.GiftPurchaseListResponse

class GiftPurchaseListNetworking(private val apiService: NetworkApiService) : GiftPurchaseListNetworkingInput {

    override suspend fun getGiftPurchaseList(): GiftPurchaseListResponse? {
        return try {
            apiService.getGiftPurchaseList()
        } catch (e: Exception) { null }
    }
}
