/*
 * Navigation contract for the cancel-subscription screen; its only operation closes the screen.
 */
package com.alralia.alralia.modules.cancelsubscription.router

interface CancelSubscriptionRouterInput {
    fun close()
}
