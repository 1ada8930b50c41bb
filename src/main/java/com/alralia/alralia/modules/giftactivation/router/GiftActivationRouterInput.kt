/*
 * Navigation contract for the gift activation screen: close it, or restart at the app's main
 * screen.
 */
package com.alralia.alralia.modules.giftactivation.router

interface GiftActivationRouterInput {
    fun close()
    fun openMainActivity()
}
