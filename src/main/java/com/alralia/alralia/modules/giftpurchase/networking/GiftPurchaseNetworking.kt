/*
 * Calls the API to generate a gift code for a purchase and turns every exception into a null
 * result.
 */
package com.alralia.alralia.modules.giftpurchase.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.gift.GiftCodeGenerationParams
import com.alralia.alralia.networking.model.gift.GiftCodeGenerationResponse

class GiftPurchaseNetworking(private val apiService: NetworkApiService) : GiftPurchaseNetworkingInput {

    override suspend fun generateGiftCode(purchaseId: String?, params: GiftCodeGenerationParams?): GiftCodeGenerationResponse? {
        return try {
            // Null arguments fail at !! before any request is sent, and land in the same catch.
            apiService.generateGiftCode(purchaseId!!, params!!)
        } catch (e: Exception) {
            null
        }
    }

}
