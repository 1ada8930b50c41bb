/*
 * Navigation actions for the gift purchase screen: close and share.
 */
package com.alralia.alralia.modules.giftpurchase.router

import android.net.Uri

interface GiftPurchaseRouterInput {
    fun close()
    fun openActivationCodeShare(imageUri: Uri, textToShare: String)
}
