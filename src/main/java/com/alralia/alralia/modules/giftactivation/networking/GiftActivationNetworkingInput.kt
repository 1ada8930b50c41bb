/*
 * A suspend call that returns the activation response, or null.
 */
package com.alralia.alralia.modules.giftactivation.networking

import com.alralia.alralia.networking.model.gift.GiftCodeActivationResponse

interface GiftActivationNetworkingInput {
    suspend fun activateGiftCode(code: String): GiftCodeActivationResponse?
}
