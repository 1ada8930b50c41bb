/*
 * Contract the activity implements so the module can close it, toggle the loader, show purchases
 * and start an activation code share.
 */
package com.alralia.alralia.modules.giftpurchaselist.activity

import com.alralia.alralia.networking.model.gift.GiftPurchase

interface GiftPurchaseListActivityInput {
  fun close()
  fun displayLoaderState(visible: Boolean)
  fun displayGiftPurchaseList(purchases: List<GiftPurchase>)
  fun displayActivationCodeShare(totalMonths: Int, code: String)
}
