/*
 * Suspending contract for generating a gift code from a purchase id and parameters, with a
 * nullable response.
 */
package com.alralia.alralia.modules.giftpurchase.networking

import com.alralia.alralia.networking.model.gift.GiftCodeGenerationParams
import com.alralia.alralia.networking.model.gift.GiftCodeGenerationResponse

interface GiftPurchaseNetworkingInput {
    suspend fun generateGiftCode(purchaseId: String?, params: GiftCodeGenerationParams?): GiftCodeGenerationResponse?
}
