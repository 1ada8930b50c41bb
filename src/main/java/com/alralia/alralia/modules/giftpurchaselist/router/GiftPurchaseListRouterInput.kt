/*
 * Declares the navigation actions that the gift purchase list logic can ask its router to perform.
 */
package com.alralia.alralia.modules.giftpurchaselist.router

import android.net.Uri

interface GiftPurchaseListRouterInput {

    fun close()

    fun openFutureContentHint()

    fun openActivationCodeShare(imageUri: Uri, textToShare: String)

}
