/*
 * Wraps the API call that activates a gift code. Any exception from that call becomes a null
 * result, so callers treat failure as null.
 */
package com.alralia.alralia.modules.giftactivation.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.gift.GiftCodeActivationResponse

class GiftActivationNetworking(
    private val apiService: NetworkApiService,
) : GiftActivationNetworkingInput {

    override suspend fun activateGiftCode(code: String): GiftCodeActivationResponse? {
        return try {
            apiService.activateGiftCode(code)
        } catch (e: Exception) {
            null
        }
    }
}
